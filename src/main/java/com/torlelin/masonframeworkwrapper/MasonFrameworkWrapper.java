/*
 * Thin layer over the device platform's privileged managers. Every method passes its Context to
 * the framework's get(context, class) lookup for one manager type, casts the result to that type,
 * and forwards its remaining arguments, returning whatever the manager returns. The class has no
 * fields, so instances are interchangeable. Each call repeats the lookup, and no method depends on
 * another having run first.
 */
package com.torlelin.masonframeworkwrapper;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.util.List;

import masonamerica.platform.AlarmManagerPrivileged;
import masonamerica.platform.BarsManagerPrivileged;
import masonamerica.platform.ConfigurationManager;
import masonamerica.platform.ConnectivityManagerPrivileged;
import masonamerica.platform.FotaManagerPrivileged;
import masonamerica.platform.MasonFramework;
import masonamerica.platform.PackageManagerPrivileged;
import masonamerica.platform.PowerManagerPrivileged;
import masonamerica.platform.SettingsPrivileged;
import masonamerica.platform.WindowManagerPrivileged;
import masonamerica.platform.XRayManager;
import masonamerica.platform.configurations.Application;
import masonamerica.platform.configurations.Configuration;
import masonamerica.platform.configurations.ConfigurationNotFoundException;

public class MasonFrameworkWrapper {
	public void setAirplaneMode(Context context, boolean enabled) {
		((ConnectivityManagerPrivileged) MasonFramework.get(context, ConnectivityManagerPrivileged.class)).setAirplaneMode(enabled);
	}

	/**
	 * Unlike the other methods this one is static, so it can be called without creating a wrapper.
	 * It otherwise follows the same lookup, cast and forward pattern.
	 */
	public static void setForcedDisplayDensity(Context context, int density) {
		((WindowManagerPrivileged) MasonFramework.get(context, WindowManagerPrivileged.class)).setForcedDisplayDensity(density);
	}

	public void showGlobalActions(Context context) {
		((WindowManagerPrivileged) MasonFramework.get(context, WindowManagerPrivileged.class)).showGlobalActions();
	}

	public void setTime(Context context, long value) {
		((AlarmManagerPrivileged) MasonFramework.get(context, AlarmManagerPrivileged.class)).setTime(value);
	}

	/**
	 * zoneId goes to the alarm manager exactly as given. Nothing here checks its format, so a
	 * malformed ID is handled only by the manager.
	 */
	public void setTimeZone(Context context, String zoneId) {
		((AlarmManagerPrivileged) MasonFramework.get(context, AlarmManagerPrivileged.class)).setTimeZone(zoneId);
	}

	public void installPackage(Context context, Uri pkgUri) {
		((PackageManagerPrivileged) MasonFramework.get(context, PackageManagerPrivileged.class)).installPackage(pkgUri);
	}

	public void uninstallPackage(Context context, String packageName) {
		((PackageManagerPrivileged) MasonFramework.get(context, PackageManagerPrivileged.class)).uninstallPackage(packageName);
	}

	/**
	 * Grant and revoke take the same packageName and permission pair and differ only in the
	 * package manager method they call.
	 */
	public void grantRuntimePermission(Context context, String packageName, String permission) {
		((PackageManagerPrivileged) MasonFramework.get(context, PackageManagerPrivileged.class)).grantRuntimePermission(packageName, permission);
	}

	public void revokeRuntimePermission(Context context, String packageName, String permission) {
		((PackageManagerPrivileged) MasonFramework.get(context, PackageManagerPrivileged.class)).revokeRuntimePermission(packageName, permission);
	}

	/**
	 * reboot and shutdown take identical argument lists and pass confirm, reason and wait in the
	 * same order. Only the power manager method differs, so check the name when editing either
	 * one.
	 */
	public void reboot(Context context, boolean confirm, String reason, boolean wait) {
		((PowerManagerPrivileged) MasonFramework.get(context, PowerManagerPrivileged.class)).reboot(confirm, reason, wait);
	}

	public void shutdown(Context context, boolean confirm, String reason, boolean wait) {
		((PowerManagerPrivileged) MasonFramework.get(context, PowerManagerPrivileged.class)).shutdown(confirm, reason, wait);
	}

	public void sleep(Context context) {
		((PowerManagerPrivileged) MasonFramework.get(context, PowerManagerPrivileged.class)).sleep();
	}

	/**
	 * The boolean comes straight from the service manager. No retry or error mapping is added
	 * here, so a false result reaches the caller unchanged.
	 */
	public boolean startService(Context context, String service) {
		return ((XRayManager) MasonFramework.get(context, XRayManager.class)).startService(service);
	}

	public boolean stopService(Context context, String service) {
		return ((XRayManager) MasonFramework.get(context, XRayManager.class)).stopService(service);
	}

	/**
	 * The returned descriptor is neither kept nor closed here, so closing it falls to the caller.
	 */
	public ParcelFileDescriptor connect(Context context, String service) {
		return ((XRayManager) MasonFramework.get(context, XRayManager.class)).connect(service);
	}

	public void setDefaultKeyboard(Context context, String keyboard) {
		((SettingsPrivileged) MasonFramework.get(context, SettingsPrivileged.class)).setDefaultKeyboard(keyboard);
	}

	public void restoreDefaultApn(Context context) {
		((SettingsPrivileged) MasonFramework.get(context, SettingsPrivileged.class)).restoreDefaultApn();
	}

	public void setLocale(Context context, String language, String country) {
		((SettingsPrivileged) MasonFramework.get(context, SettingsPrivileged.class)).setLocale(language, country);
	}

	public void requestInstall(Context context, String url) {
		((FotaManagerPrivileged) MasonFramework.get(context, FotaManagerPrivileged.class)).requestInstall(url);
	}

	public void setNavigationBarEnabled(Context context, boolean enabled) {
		((BarsManagerPrivileged) MasonFramework.get(context, BarsManagerPrivileged.class)).setNavigationBarEnabled(enabled);
	}

	public void setStatusBarEnabled(Context context, boolean enabled) {
		((BarsManagerPrivileged) MasonFramework.get(context, BarsManagerPrivileged.class)).setStatusBarEnabled(enabled);
	}

	/**
	 * This and the configuration getters below fetch a fresh configuration manager on every call.
	 * Reading several values therefore performs one lookup per value.
	 */
	public boolean isConfigured(Context context) {
		return ((ConfigurationManager) MasonFramework.get(context, ConfigurationManager.class)).isConfigured();
	}

	public String getOsName(Context context) {
		return ((ConfigurationManager) MasonFramework.get(context, ConfigurationManager.class)).getOsName();
	}

	public int getOsVersion(Context context) {
		return ((ConfigurationManager) MasonFramework.get(context, ConfigurationManager.class)).getOsVersion();
	}

	public List<String> getConfigurationPackages(Context context) {
		return ((ConfigurationManager) MasonFramework.get(context, ConfigurationManager.class)).getConfigurationPackages();
	}

	/**
	 * A ConfigurationNotFoundException from the manager propagates as is. Nothing here catches it
	 * or substitutes an empty list.
	 */
	public List<Configuration> getConfigurationsForPackage(Context context, String packageName) throws ConfigurationNotFoundException {
		return ((ConfigurationManager) MasonFramework.get(context, ConfigurationManager.class)).getConfigurationsForPackage(packageName);
	}

	public Configuration getConfiguration(Context context, String packageName, String key) throws ConfigurationNotFoundException {
		// Any ConfigurationNotFoundException for this packageName and key pair reaches the caller
		// unchanged, as in the list variant above.
		return ((ConfigurationManager) MasonFramework.get(context, ConfigurationManager.class)).getConfiguration(packageName, key);
	}

	public List<Application> getApplications(Context context) {
		return ((ConfigurationManager) MasonFramework.get(context, ConfigurationManager.class)).getApplications();
	}
}
