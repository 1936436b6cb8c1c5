// Stand-in for the Mason device OS's privileged framework (masonamerica.platform), part of the
// device's OS and not rebuilt here. It keeps whether the navigation and status bars are enabled
// (both are, at first).
package masonamerica.platform;

public class BarsManagerPrivileged {
    public boolean navigationBarEnabled = true;
    public boolean statusBarEnabled = true;

    public void setNavigationBarEnabled(boolean enabled) {
        navigationBarEnabled = enabled;
    }

    public void setStatusBarEnabled(boolean enabled) {
        statusBarEnabled = enabled;
    }
}
