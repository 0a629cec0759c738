/*
 * Keeps purchase tokens as a string set in the private "preferences_local" file, reached through
 * the MyApplication singleton.
 */
package com.teldaria.national.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Preferences
 */
public class Preferences {

    public static void savePurchaseToken(String token){
        // Tokens form a set, so saving the same token twice stores it once.
        Set<String> tokens = getLocalPreferences().getStringSet("tokens", null);
        if(tokens == null){
            tokens = new HashSet<>();
        } else {
            // the stored set must not be modified in place, or the change is not persisted
            tokens = new HashSet<>(tokens);
        }
        tokens.add(token);
        // apply writes asynchronously; a read that follows sees the new set through the in-memory
        // preferences.
        getLocalPreferences().edit().putStringSet("tokens", tokens).apply();
    }

    private static SharedPreferences getLocalPreferences(){
        return MyApplication.getInstance().getSharedPreferences("preferences_local", Context.MODE_PRIVATE);
    }

    public static List<String> getPurchaseTokens(){
        Set<String> tokens = getLocalPreferences().getStringSet("tokens", null);
        // Set order is not kept in the returned list; with nothing stored, an immutable empty list
        // is returned.
        return tokens == null ? Collections.<String>emptyList() : new ArrayList<String>(tokens);
    }
}
