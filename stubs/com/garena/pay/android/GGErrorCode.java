// Stand-in for the sign-in and billing SDK (services not rebuilt here): the error codes of a
// closed session.
package com.garena.pay.android;

public enum GGErrorCode {
    UNKNOWN_ERROR(-1), USER_CANCELLED(1);

    private final int code;

    GGErrorCode(int code) { this.code = code; }

    public int getCode() { return code; }

    public String getStringValue() { return name(); }

    public static GGErrorCode getErrorFromCode(int code) {
        for (GGErrorCode error : values()) {
            if (error.code == code) return error;
        }
        return UNKNOWN_ERROR;
    }
}
