package com.linecorp.linesdk.a;

/**
 * A one-time password and its id.
 */
public final class f {

	public final String a;
	public final String b;

	public f(String otpId, String otp) {
		this.a = otpId;
		this.b = otp;
	}
}
