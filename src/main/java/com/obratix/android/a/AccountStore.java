/*
 * Keeps the saved account as string values in the private "obratix_account" preferences, where an
 * unset key reads as null.
 */
package com.obratix.android.a;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The saved account, as string values in the SDK's SharedPreferences.
 */
public class AccountStore {

    private final SharedPreferences prefs;

    public AccountStore(Context context) {
        prefs = context.getSharedPreferences("obratix_account", Context.MODE_PRIVATE);
    }

    public String get(String key) {
        return prefs.getString(key, null);
    }

    public void put(String key, String value) {
        // apply writes to disk in the background, but a get made right afterwards already sees the
        // new value.
        prefs.edit().putString(key, value).apply();
    }

    /**
     * Removes every saved key at once.
     */
    public void clear() {
        prefs.edit().clear().apply();
    }
}
