/*
 * Stand-in for the Baidu TTS SDK's preference helper (com.baidu.tts.tools.SharedPreferencesUtils):
 * strings kept in the app's SharedPreferences.
 */
package com.baidu.tts.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

    private static final String NAME = "com.baidu.tts";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return preferences(context).getString(key, defValue);
    }
}
