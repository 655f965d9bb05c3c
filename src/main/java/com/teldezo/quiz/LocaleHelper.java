/*
 * Applies the language saved in shared preferences to a context's resources, and falls back to a
 * per-package code when nothing is saved. wrapContext looks up the package's supported-language
 * array, reads the saved code through getSavedLanguage and passes it to updateResources.
 * updateResources sets the JVM default locale, then builds a new configuration context on API 24
 * and later or updates the existing resources in place on older releases. Each step logs any
 * exception and returns the context unchanged. The two setBaseLayoutDirectionLTR overloads force
 * left-to-right layout on a window's decor view when the saved language is "ar".
 */
package com.teldezo.quiz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.common.log.ErrorLogger;

import java.util.HashMap;
import java.util.Locale;

public class LocaleHelper {

    private static final String logTag = LocaleHelper.class.getSimpleName();
    private static SharedPreferences prefs = null;
    /**
     * Set by wrapContext to the supported-language array of the current package, or to null when
     * the package has no entry.
     */
    public static String[] currentLanguage = null;
    public static HashMap<String, String> defaultLanguages = null;
    private static HashMap<String, String[]> supportedLanguages = null;
    static {
        defaultLanguages = new HashMap<>();
        defaultLanguages.put("com.teldezo.quiz", "vi");

        supportedLanguages = new HashMap<>();
        // The array alternates a display name with its language code, so index 1 holds the first
        // code and is the fallback that wrapContext uses.
        supportedLanguages.put("com.teldezo.quiz", new String[]{"English", "en", "Vi\u1ec7t Nam", "vi"});
    }

    /**
     * Returns a context whose resources use the saved language, or the code at index 1 when
     * nothing or an empty string is saved. A package with no supported-language entry, or any
     * exception, gives back the original context unchanged.
     */
    public static Context wrapContext(Context context) {
        try{
            String pkgName = context.getPackageName();
            currentLanguage = supportedLanguages.get(pkgName);
            if (currentLanguage != null) {
                String language = getSavedLanguage(context);
                if ((language == null) || (language.length() == 0)) {
                    language = currentLanguage[1];
                }
                return updateResources(context, language);
            }
        } catch (Exception ex) {
            ErrorLogger.log(logTag, "getBaseContext", ex);
        }
        return context;
    }

    private static Context updateResources(Context context, String language) {
        try{
            Locale locale = new Locale(language);
            // Changes the JVM-wide default locale as well, so locale-sensitive formatting
            // elsewhere in the process follows the chosen language, not only resource lookups.
            Locale.setDefault(locale);
            Context ret = context;
            // From API 24 the locale is applied through a new context. Older releases change the
            // existing Resources in place and return the same context.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ret = createLocaleContext(context, locale);
            }
            else{
                ret = updateResourcesLegacy(context, locale);
            }
            return ret;
        } catch (Exception ex) {
            ErrorLogger.log(logTag, "updateResources", ex);
        }
        return context;
    }

    /**
     * Sets the locale on the current configuration and builds a separate context from it, so the
     * new locale takes effect only through the returned context.
     */
    private static Context createLocaleContext(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Acts only on API 17 and later, and only when the saved language is exactly "ar". It then
     * forces the activity window's layout direction to left-to-right; in every other case nothing
     * changes, and any exception is logged and swallowed.
     */
    public static void setBaseLayoutDirectionLTR(Activity context) {
        try {
            String language = getSavedLanguage(context);
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (language != null && language.equals("ar")) {
                    context.getWindow().getDecorView().setLayoutDirection(android.util.LayoutDirection.LTR);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(logTag, "setBaseLayoutDirectionLTR", ex);
        }
    }

    /**
     * Makes the same check as the Activity overload, but reads preferences through the dialog's
     * context and applies the change to the dialog's window.
     */
    public static void setBaseLayoutDirectionLTR(Dialog dialog) {
        try {
            String language = getSavedLanguage(dialog.getContext());
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (language != null && language.equals("ar")) {
                    dialog.getWindow().getDecorView().setLayoutDirection(android.util.LayoutDirection.LTR);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(logTag, "setBaseLayoutDirectionLTR", ex);
        }
    }

    /**
     * This is the pre-API-24 path: it writes the deprecated locale field and pushes the
     * configuration into the existing Resources, so the context passed in is returned as is.
     */
    @SuppressWarnings("deprecation")
    private static Context updateResourcesLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    /**
     * Reads the saved language code from the private preferences file, and returns null when none
     * is stored or reading fails. Each call also stores the preferences instance in the static
     * field.
     */
    public static String getSavedLanguage(Context context) {
        String ret = null;
        try {
            prefs = context.getSharedPreferences("MAIN_APPLICATION", Context.MODE_PRIVATE);
            ret = prefs.getString("CHOOSE_LANGUAGE", null);
        } catch (Exception e) {
            ErrorLogger.log(logTag, "getChooseLanguage", e);
        }
        return ret;
    }
}
