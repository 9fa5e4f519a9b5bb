// Stand-in for the billing SDK (a billing service, not rebuilt here). The shop's channels come from
// BillingService's catalogue; a payment opens the channel's payment screen, and whatever that screen
// answers, the stand-in takes no payment: CLOSED_WITH_ERROR.
package com.garena.pay.android;

import android.app.Activity;
import android.content.Intent;

import com.beetalk.sdk.SDKConstants;
import com.beetalk.sdk.networking.model.ChannelsResp;
import com.beetalk.sdk.networking.service.BillingService;
import com.garena.pay.android.data.GGPayment;
import com.garena.pay.android.data.TransactionInfo;
import com.garena.pay.android.data.TransactionStatus;

import java.util.List;
import java.util.UUID;

import bolts.Continuation;
import bolts.Task;

public class GGAndroidPaymentPlatform {

    public interface GGPaymentOptionsCallback {
        void onResultObtained(List<GGPayment.PaymentChannel> channelList, Exception error);
    }

    private static SDKConstants.GGEnvironment environment = SDKConstants.GGEnvironment.PRODUCTION;
    private static GGPayResponseCallback pendingCallback;
    private static TransactionInfo pendingTransaction;

    public static void GGSetEnvironment(SDKConstants.GGEnvironment env) { environment = env; }

    /** Answers on the main thread. */
    public static void getPaymentChannelList(Activity activity, GGPayment payment, final GGPaymentOptionsCallback callback) {
        BillingService.getProductItems(activity, null, null).continueWith(new Continuation<ChannelsResp, Void>() {
            @Override
            public Void then(Task<ChannelsResp> task) {
                callback.onResultObtained(task.isFaulted() ? null : task.getResult().getChannels(), task.getError());
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    public static void processPaymentWithChannelItem(Activity activity, GGPayment payment, GGPayResponseCallback callback,
                                                     GGPayment.Denomination item, String channelId, int requestCode) {
        pendingCallback = callback;
        pendingTransaction = new TransactionInfo(UUID.randomUUID().toString(), item.getAppPoints());
        activity.startActivityForResult(new Intent("com.garena.pay.android.PAY")
                .putExtra("channel_id", channelId)
                .putExtra("item_id", item.getItemId())
                .putExtra("buyer_id", payment.buyerId)
                .putExtra("environment", environment.name()), requestCode);
    }

    public static void onActivityResult(Intent data) {
        GGPayResponseCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) {
            callback.onPaymentProcessed(TransactionStatus.CLOSED_WITH_ERROR, new Exception("unpaid"), pendingTransaction);
        }
    }
}
