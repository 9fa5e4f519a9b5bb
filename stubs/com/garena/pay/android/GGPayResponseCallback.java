// Stand-in for the billing SDK (a billing service, not rebuilt here): the answer of a payment.
package com.garena.pay.android;

import com.garena.pay.android.data.TransactionInfo;
import com.garena.pay.android.data.TransactionStatus;

public interface GGPayResponseCallback {
    void onPaymentProcessed(TransactionStatus status, Exception error, TransactionInfo transactionInfo);
}
