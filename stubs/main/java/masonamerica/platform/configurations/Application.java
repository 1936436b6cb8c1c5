// Stand-in for the Mason device OS's privileged framework (masonamerica.platform.configurations),
// part of the device's OS and not rebuilt here. An application the device's configuration names, by
// package name.
package masonamerica.platform.configurations;

public class Application {
    public final String packageName;

    public Application(String packageName) {
        this.packageName = packageName;
    }
}
