// Stand-in for the Mason device OS's privileged framework (masonamerica.platform), part of the
// device's OS and not rebuilt here. It keeps the forced display density and whether global actions
// were shown.
package masonamerica.platform;

public class WindowManagerPrivileged {
    public int forcedDisplayDensity;
    public boolean globalActionsShown;

    public void setForcedDisplayDensity(int density) {
        forcedDisplayDensity = density;
    }

    public void showGlobalActions() {
        globalActionsShown = true;
    }
}
