package com.linecorp.linesdk.a;

import java.util.List;

/**
 * Access token verification: client id, expiry in milliseconds, scopes.
 */
public final class b {

	public final String a;
	public final long b;
	public final List<String> c;

	public b(String clientId, long expiresInMillis, List<String> scopes) {
		this.a = clientId;
		this.b = expiresInMillis;
		this.c = scopes;
	}
}
