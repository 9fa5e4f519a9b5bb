// Stand-in for the billing SDK (a billing service, not rebuilt here): one payment.
package com.garena.pay.android.data;

public class TransactionInfo {

    private final String transactionId;
    private final Integer appPoints;

    public TransactionInfo(String transactionId, Integer appPoints) {
        this.transactionId = transactionId;
        this.appPoints = appPoints;
    }

    public String getTransactionId() { return transactionId; }

    public Integer getAppPoints() { return appPoints; }
}
