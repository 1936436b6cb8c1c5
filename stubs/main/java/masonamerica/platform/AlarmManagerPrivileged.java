// Stand-in for the Mason device OS's privileged framework (masonamerica.platform), part of the
// device's OS and not rebuilt here. It keeps the time and time zone it is told.
package masonamerica.platform;

public class AlarmManagerPrivileged {
    public long time;
    public String timeZone;

    public void setTime(long value) {
        time = value;
    }

    public void setTimeZone(String zoneId) {
        timeZone = zoneId;
    }
}
