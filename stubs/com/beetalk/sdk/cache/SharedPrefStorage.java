// Stand-in for the sign-in SDK (a sign-in service, not rebuilt here): the token of the last
// sign-in, and the guest account's token, kept in SharedPreferences.
package com.beetalk.sdk.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.beetalk.sdk.data.AuthToken;
import com.google.gson.Gson;

public class SharedPrefStorage {

    private final SharedPreferences prefs;

    public SharedPrefStorage(Context context) {
        prefs = context.getSharedPreferences("beetalk-sdk", Context.MODE_PRIVATE);
    }

    public AuthToken getToken() { return get("token"); }

    public void putToken(AuthToken token) { put("token", token); }

    public AuthToken getGuestToken() { return get("guest_token"); }

    public void putGuestToken(AuthToken token) { put("guest_token", token); }

    private AuthToken get(String key) {
        return new Gson().fromJson(prefs.getString(key, null), AuthToken.class);
    }

    private void put(String key, AuthToken token) {
        prefs.edit().putString(key, token == null ? null : new Gson().toJson(token)).apply();
    }
}
