package com.linecorp.linesdk.a;

import java.util.List;

/**
 * An issued access token and its scopes.
 */
public final class e {

	public final d a;
	public final List<String> b;

	public e(d accessToken, List<String> scopes) {
		this.a = accessToken;
		this.b = scopes;
	}
}
