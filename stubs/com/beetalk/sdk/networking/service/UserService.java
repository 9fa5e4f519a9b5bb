// Stand-in for the sign-in SDK's user service (a service not rebuilt here): the billing stand-in
// never takes a payment, so every player's point balance is 0.
package com.beetalk.sdk.networking.service;

import org.json.JSONObject;

import java.util.Collections;

public class UserService {

    public static JSONObject getPointBalanceSync(String token) {
        return new JSONObject(Collections.singletonMap("point", 0));
    }
}
