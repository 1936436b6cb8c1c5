// Stand-in for the Mason device OS's privileged framework (masonamerica.platform), part of the
// device's OS and not rebuilt here. It keeps the last reboot, shutdown or sleep request with its
// arguments.
package masonamerica.platform;

import java.util.Arrays;
import java.util.List;

public class PowerManagerPrivileged {
    /** The last request: its name, then its arguments. */
    public List<Object> lastRequest;

    public void reboot(boolean confirm, String reason, boolean wait) {
        lastRequest = Arrays.asList("reboot", confirm, reason, wait);
    }

    public void shutdown(boolean confirm, String reason, boolean wait) {
        lastRequest = Arrays.asList("shutdown", confirm, reason, wait);
    }

    public void sleep() {
        lastRequest = Arrays.asList("sleep");
    }
}
