// Stand-in for the billing SDK (a billing service, not rebuilt here): the shop's channels and items,
// read from catalogue.json beside this file, on the SDK's background thread.
package com.beetalk.sdk.networking.service;

import android.content.Context;

import com.beetalk.sdk.networking.CommonEventLoop;
import com.beetalk.sdk.networking.model.ChannelsResp;
import com.garena.pay.android.GGPayRequest;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import bolts.Task;

public class BillingService {

    public static Task<ChannelsResp> getProductItems(Context context, GGPayRequest request, Map<String, String> params) {
        return Task.call(new Callable<ChannelsResp>() {
            @Override
            public ChannelsResp call() throws Exception {
                try (InputStreamReader catalogue = new InputStreamReader(BillingService.class.getResourceAsStream("catalogue.json"), "UTF-8")) {
                    return new Gson().fromJson(catalogue, ChannelsResp.class);
                }
            }
        }, new Executor() {
            @Override
            public void execute(Runnable runnable) {
                CommonEventLoop.getInstance().post(runnable);
            }
        });
    }
}
