// Stand-in for the billing SDK (a billing service, not rebuilt here): a shop request's parameters.
package com.beetalk.sdk.networking.model;

import android.content.Context;

import com.garena.pay.android.GGPayRequest;
import com.garena.pay.android.data.GGPayment;

import java.util.HashMap;
import java.util.Map;

public class ChannelsReq {

    public static Map<String, String> toParams(Context context, GGPayRequest request) {
        GGPayment payment = request.getClientPaymentRequest();
        Map<String, String> params = new HashMap<>();
        params.put("app_id", payment.appId);
        params.put("buyer_id", payment.buyerId);
        params.put("access_token", payment.token);
        params.put("platform", String.valueOf(payment.platform));
        params.put("server_id", String.valueOf(payment.serverId));
        params.put("role_id", String.valueOf(payment.roleId));
        if (payment.locale != null) params.put("locale", payment.locale.toString());
        return params;
    }
}
