package example;

import android.app.Application;

import com.torlelin.masonframeworkwrapper.MasonFrameworkWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import masonamerica.platform.ConfigurationManager;
import masonamerica.platform.ConnectivityManagerPrivileged;
import masonamerica.platform.MasonFramework;
import masonamerica.platform.SettingsPrivileged;
import masonamerica.platform.configurations.Configuration;

/**
 * The host app's part, once through each SDK, printing what comes back. Robolectric is the Android
 * host here; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        platform();
        framework();
        patient();
        spirobank();
        peers();
    }

    private void platform() throws Exception {
    }

    private void framework() throws Exception {
        MasonFrameworkWrapper wrapper = new MasonFrameworkWrapper();
        wrapper.setAirplaneMode(app, true);
        wrapper.setDefaultKeyboard(app, "com.example.keyboard/.Ime");
        wrapper.setLocale(app, "en", "US");
        ConnectivityManagerPrivileged connectivity = (ConnectivityManagerPrivileged)
                MasonFramework.get(app, ConnectivityManagerPrivileged.class);
        SettingsPrivileged settings =
                (SettingsPrivileged) MasonFramework.get(app, SettingsPrivileged.class);
        System.out.println("framework: airplane mode " + connectivity.airplaneMode + ", keyboard "
                + settings.defaultKeyboard + ", locale " + settings.locale);
        // The device's configuration, as the OS would hold it.
        String pkg = app.getPackageName();
        ((ConfigurationManager) MasonFramework.get(app, ConfigurationManager.class))
                .put(new Configuration(pkg, "site", "Oslo"));
        Configuration site = wrapper.getConfiguration(app, pkg, "site");
        System.out.println("framework: " + wrapper.getOsName(app) + " (SDK "
                + wrapper.getOsVersion(app) + "), configured " + wrapper.isConfigured(app) + ", "
                + site.key + " = " + site.value);
    }

    private void patient() {
    }

    private void spirobank() throws Exception {
    }

    private void peers() {
    }
}
