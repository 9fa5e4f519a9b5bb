// Stand-in for the billing SDK (a billing service, not rebuilt here): a request to the shop.
package com.garena.pay.android;

import com.garena.pay.android.data.GGPayment;

public class GGPayRequest {

    private GGPayment clientPaymentRequest;

    public GGPayment getClientPaymentRequest() { return clientPaymentRequest; }

    public void setClientPaymentRequest(GGPayment payment) { clientPaymentRequest = payment; }
}
