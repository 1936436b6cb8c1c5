// Stand-in for the Mason device OS's privileged framework (masonamerica.platform.configurations),
// part of the device's OS and not rebuilt here. A configuration: a package's value for a key.
package masonamerica.platform.configurations;

public class Configuration {
    public final String packageName;
    public final String key;
    public final String value;

    public Configuration(String packageName, String key, String value) {
        this.packageName = packageName;
        this.key = key;
        this.value = value;
    }
}
