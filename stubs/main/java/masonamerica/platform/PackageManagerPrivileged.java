// Stand-in for the Mason device OS's privileged framework (masonamerica.platform), part of the
// device's OS and not rebuilt here. It keeps the packages installed and uninstalled, and each
// package's granted permissions.
package masonamerica.platform;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PackageManagerPrivileged {
    public final List<Uri> installed = new ArrayList<>();
    public final List<String> uninstalled = new ArrayList<>();
    /** Package name → permissions granted and not revoked since. */
    public final Map<String, Set<String>> granted = new HashMap<>();

    public void installPackage(Uri pkgUri) {
        installed.add(pkgUri);
    }

    public void uninstallPackage(String packageName) {
        uninstalled.add(packageName);
    }

    public void grantRuntimePermission(String packageName, String permission) {
        granted.computeIfAbsent(packageName, p -> new HashSet<>()).add(permission);
    }

    public void revokeRuntimePermission(String packageName, String permission) {
        granted.computeIfAbsent(packageName, p -> new HashSet<>()).remove(permission);
    }
}
