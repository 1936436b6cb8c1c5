// Stand-in for the Mason device OS's privileged framework (masonamerica.platform), part of the
// device's OS and not rebuilt here. It keeps the URL of the last FOTA install request.
package masonamerica.platform;

public class FotaManagerPrivileged {
    public String installUrl;

    public void requestInstall(String url) {
        installUrl = url;
    }
}
