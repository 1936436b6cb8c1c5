// Stand-in for the Mason device OS's privileged framework (masonamerica.platform.configurations),
// part of the device's OS and not rebuilt here. Thrown for a package or key that the configuration
// does not hold.
package masonamerica.platform.configurations;

public class ConfigurationNotFoundException extends Exception {
    public ConfigurationNotFoundException(String message) {
        super(message);
    }
}
