package com.linecorp.linesdk.a;

/**
 * An access token: its value, lifetime in milliseconds, the local clock when it was issued, and
 * its refresh token.
 */
public final class d {

	public final String a;
	public final long b;
	public final long c;
	public final String d;

	public d(String accessToken, long expiresInMillis, long issuedClockMillis, String refreshToken) {
		this.a = accessToken;
		this.b = expiresInMillis;
		this.c = issuedClockMillis;
		this.d = refreshToken;
	}
}
