// Stand-in for the Mason device OS's privileged framework (masonamerica.platform), part of the
// device's OS and not rebuilt here. It answers from the configurations and applications put in with
// put; OS name and version come from android.os.Build.
package masonamerica.platform;

import android.os.Build;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import masonamerica.platform.configurations.Application;
import masonamerica.platform.configurations.Configuration;
import masonamerica.platform.configurations.ConfigurationNotFoundException;

public class ConfigurationManager {
    /** Package name → key → configuration. */
    private final Map<String, Map<String, Configuration>> configurations = new LinkedHashMap<>();
    private final List<Application> applications = new ArrayList<>();

    /** Holds the configuration, in place of any with the same package and key. */
    public void put(Configuration configuration) {
        configurations.computeIfAbsent(configuration.packageName, p -> new LinkedHashMap<>())
                .put(configuration.key, configuration);
    }

    public void put(Application application) {
        applications.add(application);
    }

    public boolean isConfigured() {
        return !configurations.isEmpty();
    }

    public String getOsName() {
        return Build.DISPLAY;
    }

    public int getOsVersion() {
        return Build.VERSION.SDK_INT;
    }

    public List<String> getConfigurationPackages() {
        return new ArrayList<>(configurations.keySet());
    }

    public List<Configuration> getConfigurationsForPackage(String packageName)
            throws ConfigurationNotFoundException {
        Map<String, Configuration> forPackage = configurations.get(packageName);
        if (forPackage == null) {
            throw new ConfigurationNotFoundException(packageName);
        }
        return new ArrayList<>(forPackage.values());
    }

    public Configuration getConfiguration(String packageName, String key)
            throws ConfigurationNotFoundException {
        Configuration configuration = configurations.getOrDefault(packageName, Map.of()).get(key);
        if (configuration == null) {
            throw new ConfigurationNotFoundException(packageName + " " + key);
        }
        return configuration;
    }

    public List<Application> getApplications() {
        return new ArrayList<>(applications);
    }
}
