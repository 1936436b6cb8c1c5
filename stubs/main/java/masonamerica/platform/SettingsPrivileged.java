// Stand-in for the Mason device OS's privileged framework (masonamerica.platform), part of the
// device's OS and not rebuilt here. It keeps the default keyboard, the locale, and whether the
// default APN was restored.
package masonamerica.platform;

import java.util.Locale;

public class SettingsPrivileged {
    public String defaultKeyboard;
    public boolean apnRestored;
    public Locale locale;

    public void setDefaultKeyboard(String keyboard) {
        defaultKeyboard = keyboard;
    }

    public void restoreDefaultApn() {
        apnRestored = true;
    }

    public void setLocale(String language, String country) {
        locale = new Locale(language, country);
    }
}
