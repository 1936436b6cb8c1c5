/*
 * Checks that MasonFrameworkWrapper passes each call to the manager that MasonFramework.get
 * returns for the same context, by reading that manager's public fields afterwards. One test makes
 * every call and then inspects each manager in turn; the other checks that a missing package or
 * key throws ConfigurationNotFoundException to the caller.
 */
package com.torlelin.masonframeworkwrapper;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Build;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import masonamerica.platform.*;
import masonamerica.platform.configurations.*;

@RunWith(RobolectricTestRunner.class)
public class MasonFrameworkWrapperTest {
    /**
     * The wrapper calls and get both use this one context object, so each assertion reads the
     * manager looked up for the same context as the call.
     */
    private final Context ctx = new ContextWrapper(RuntimeEnvironment.getApplication());
    private final MasonFrameworkWrapper w = new MasonFrameworkWrapper();

    private <T> T get(Class<T> type) {
        // type.cast raises ClassCastException if MasonFramework.get returns some other type.
        return type.cast(MasonFramework.get(ctx, type));
    }

    @Test
    public void eachCallReachesItsManagerForThatContext() throws Exception {
        w.setAirplaneMode(ctx, true);
        // Called on the class, not on w.
        MasonFrameworkWrapper.setForcedDisplayDensity(ctx, 320);
        w.showGlobalActions(ctx);
        w.setTime(ctx, 12);
        w.setTimeZone(ctx, "UTC");
        w.installPackage(ctx, Uri.parse("a.apk"));
        w.uninstallPackage(ctx, "b");
        w.grantRuntimePermission(ctx, "a", "CAMERA");
        w.grantRuntimePermission(ctx, "a", "SMS");
        w.revokeRuntimePermission(ctx, "a", "CAMERA");
        w.setDefaultKeyboard(ctx, "kb");
        w.restoreDefaultApn(ctx);
        w.setLocale(ctx, "nb", "NO");
        w.requestInstall(ctx, "u");
        w.setNavigationBarEnabled(ctx, false);
        w.setStatusBarEnabled(ctx, false);
        assertTrue(get(ConnectivityManagerPrivileged.class).airplaneMode);
        WindowManagerPrivileged wm = get(WindowManagerPrivileged.class);
        assertTrue(wm.forcedDisplayDensity == 320 && wm.globalActionsShown);
        AlarmManagerPrivileged am = get(AlarmManagerPrivileged.class);
        assertTrue(am.time == 12 && am.timeZone.equals("UTC"));
        PackageManagerPrivileged pm = get(PackageManagerPrivileged.class);
        assertEquals(List.of(Uri.parse("a.apk")), pm.installed);
        assertEquals(List.of("b"), pm.uninstalled);
        // CAMERA is granted and then revoked while SMS stays granted, so package a keeps only SMS.
        assertEquals(Set.of("SMS"), pm.granted.get("a"));
        SettingsPrivileged s = get(SettingsPrivileged.class);
        assertTrue(s.defaultKeyboard.equals("kb") && s.apnRestored);
        assertEquals(new Locale("nb", "NO"), s.locale);
        assertEquals("u", get(FotaManagerPrivileged.class).installUrl);
        BarsManagerPrivileged bm = get(BarsManagerPrivileged.class);
        assertFalse(bm.navigationBarEnabled || bm.statusBarEnabled);

        // Fetched once; lastRequest is replaced on each call, holding the request name followed by
        // its arguments in order.
        PowerManagerPrivileged p = get(PowerManagerPrivileged.class);
        w.reboot(ctx, true, "r", false);
        assertEquals(Arrays.asList("reboot", true, "r", false), p.lastRequest);
        w.shutdown(ctx, false, null, true);
        assertEquals(Arrays.asList("shutdown", false, null, true), p.lastRequest);
        w.sleep(ctx);
        assertEquals(List.of("sleep"), p.lastRequest);

        // connect gives null until the service is started; a second start or stop of the same name
        // returns false.
        assertNull(w.connect(ctx, "x"));
        assertTrue(w.startService(ctx, "x"));
        assertFalse(w.startService(ctx, "x"));
        assertNotNull(w.connect(ctx, "x"));
        assertTrue(w.stopService(ctx, "x"));
        assertFalse(w.stopService(ctx, "x"));

        // False before anything is put; true once a Configuration and an Application are.
        assertFalse(w.isConfigured(ctx));
        Configuration c = new Configuration("a", "k", "v");
        Application app = new Application("a");
        get(ConfigurationManager.class).put(c);
        get(ConfigurationManager.class).put(app);
        assertTrue(w.isConfigured(ctx));
        assertEquals(Build.DISPLAY, w.getOsName(ctx));
        assertEquals(Build.VERSION.SDK_INT, w.getOsVersion(ctx));
        assertEquals(List.of("a"), w.getConfigurationPackages(ctx));
        assertEquals(List.of(c), w.getConfigurationsForPackage(ctx, "a"));
        // assertSame: the lookup must return the very instance that was put, not an equal copy.
        assertSame(c, w.getConfiguration(ctx, "a", "k"));
        assertEquals(List.of(app), w.getApplications(ctx));
    }

    @Test
    public void missingConfigurationReachesTheCaller() {
        get(ConfigurationManager.class).put(new Configuration("a", "k", "v"));
        Class<ConfigurationNotFoundException> e = ConfigurationNotFoundException.class;
        // Package b has no configuration, and package a has no key x, so both lookups throw.
        assertThrows(e, () -> w.getConfigurationsForPackage(ctx, "b"));
        assertThrows(e, () -> w.getConfiguration(ctx, "a", "x"));
    }
}
