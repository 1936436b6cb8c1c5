// Stand-in for the Mason device OS's privileged framework (masonamerica.platform), part of the
// device's OS and not rebuilt here. It keeps the airplane mode it is told.
package masonamerica.platform;

public class ConnectivityManagerPrivileged {
    public boolean airplaneMode;

    public void setAirplaneMode(boolean enabled) {
        airplaneMode = enabled;
    }
}
