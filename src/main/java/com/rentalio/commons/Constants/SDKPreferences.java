/*
 * Lazily creates one instance around a private preferences file and gives that instance to every
 * caller. The first caller's context opens the file, and contexts passed later are ignored. A
 * missing key reads as null, and apply writes to disk in the background while the in-memory value
 * changes at once.
 */
package com.rentalio.commons.Constants;

import android.content.Context;
import android.content.SharedPreferences;

/** String preferences of the SDK (user id, user token), kept in the app's shared preferences. */
public class SDKPreferences {
    private static SDKPreferences instance;
    private final SharedPreferences preferences;

    private SDKPreferences(Context context) {
        preferences = context.getSharedPreferences("SDKPreferences", Context.MODE_PRIVATE);
    }

    public static SDKPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new SDKPreferences(context);
        }
        return instance;
    }

    public String getPreferences(String key) {
        return preferences.getString(key, null);
    }

    public void savePreferences(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
