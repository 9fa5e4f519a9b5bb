package com.linecorp.linesdk.a;

/**
 * A refreshed access token: its value, lifetime in milliseconds and refresh token ("" when none
 * was sent).
 */
public final class g {

	public final String a;
	public final long b;
	public final String c;

	public g(String accessToken, long expiresInMillis, String refreshToken) {
		this.a = accessToken;
		this.b = expiresInMillis;
		this.c = refreshToken;
	}
}
