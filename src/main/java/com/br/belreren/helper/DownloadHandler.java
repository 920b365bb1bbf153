package com.br.belreren.helper;

import android.content.Context;

import com.br.belreren.Config;

/**
 * Reads and writes values of the "appPreferences" file, as Config does; MainActivity keeps the
 * installation id ("newInstallation") through it.
 */
public class DownloadHandler {

    /**
     * Straight delegate to Config: same file and keys, so values written through either class are
     * read by both.
     */
    public static String getPreferencesString(String key, Context context) {
        return Config.getPreferencesString(key, context);
    }

    public static void savePreferencesString(String key, String value, Context context) {
        Config.savePreferencesString(key, value, context);
    }
}
