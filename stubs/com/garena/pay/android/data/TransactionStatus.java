// Stand-in for the billing SDK (a billing service, not rebuilt here): how a payment ended; every
// value from CLOSED_WITH_ERROR up is a failure.
package com.garena.pay.android.data;

public enum TransactionStatus {
    COMPLETED(0), CLOSED_WITH_ERROR(1);

    private final int value;

    TransactionStatus(int value) { this.value = value; }

    public int getValue() { return value; }
}
