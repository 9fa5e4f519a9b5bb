/*
 * Builds objects from the JSON of token responses. It holds a base Uri and a client created from a
 * Context and a fixed version string. It also exposes shared static instances of its nested
 * classes. Each nested class overrides a(JSONObject) and reads required keys with getString or
 * getLong, which throw JSONException when a key is missing. Scope and refresh_token are read with
 * optString, which falls back instead of throwing.
 */
package com.linecorp.linesdk.a.a;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.linecorp.linesdk.a.e;
import com.linecorp.linesdk.a.f;
import com.linecorp.linesdk.a.g;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public final class b {

	/**
	 * Fields a to d each hold one instance of a nested class, created once and shared by every b
	 * object.
	 */
	public static final com.linecorp.linesdk.a.a.a.c<f> a = new b_2();
	public static final com.linecorp.linesdk.a.a.a.c<e> b = new a();
	public static final com.linecorp.linesdk.a.a.a.c<com.linecorp.linesdk.a.b> c = new d();
	public static final com.linecorp.linesdk.a.a.a.c<g> d = new c();
	public static final com.linecorp.linesdk.a.a.a.c<?> e = new com.linecorp.linesdk.a.a.c();

	public final Uri f;

	public final com.linecorp.linesdk.a.a.a.a g;

	public b(Context context, Uri baseUri) {
		// The public constructor creates its own client with a fixed version string, and the
		// private one only stores both values.
		this(baseUri, new com.linecorp.linesdk.a.a.a.a(context, "4.0.6"));
	}

	private b(Uri baseUri, com.linecorp.linesdk.a.a.a.a apiClient) {
		this.f = baseUri;
		this.g = apiClient;
	}

	// Parses a one-time password response (otpId, otp).
	private final static class b_2 extends a_2 {
		@Override
		final Object a(JSONObject response) throws JSONException {
			return new f(
					response.getString("otpId"),
					response.getString("otp")
			);
		}
	}

	// Parses an issued access token together with its refresh token and scopes.
	private final static class a extends a_2 {
		@Override
		final Object a(JSONObject response) throws JSONException {
			String tokenType = response.getString("token_type");
			// This runs before any token field is read, so a token_type other than Bearer fails
			// the whole parse.
			if (!"Bearer".equals(tokenType)) {
				throw new JSONException("Illegal token type. token_type=" + tokenType);
			}

			String scope = response.optString("scope");

			// expires_in is multiplied by 1000, so 3600 becomes 3600000. The current clock time is
			// captured at the moment of parsing. A scope of "profile openid" splits into two
			// entries, and a missing or empty scope gives an empty list.
			return new e(
					new com.linecorp.linesdk.a.d(
							response.getString("access_token"),
							response.getLong("expires_in") * 1000L,
							System.currentTimeMillis(),
							response.getString("refresh_token")
					),
					TextUtils.isEmpty(scope) ?
							Collections.<String>emptyList() :
							Arrays.asList(scope.split(" "))
			);
		}
	}

	// Parses token verification info (client id, expiry, scopes).
	private final static class d extends a_2 {
		@Override
		final Object a(JSONObject response) throws JSONException {
			String scope = response.optString("scope");
			return new com.linecorp.linesdk.a.b(
					response.getString("client_id"),
					response.getLong("expires_in") * 1000L,
					TextUtils.isEmpty(scope) ?
							Collections.<String>emptyList() :
							Arrays.asList(scope.split(" "))
			);
		}
	}

	// Parses a refreshed access token.
	private final static class c extends a_2 {
		@Override
		final Object a(JSONObject response) throws JSONException {
			String tokenType = response.getString("token_type");
			if (!"Bearer".equals(tokenType)) {
				throw new JSONException("Illegal token type. token_type=" + tokenType);
			}

			// optString returns an empty string when refresh_token is absent, so this parse does
			// not fail without one.
			return new g(
					response.getString("access_token"),
					response.getLong("expires_in") * 1000L,
					response.optString("refresh_token")
			);
		}
	}
}
