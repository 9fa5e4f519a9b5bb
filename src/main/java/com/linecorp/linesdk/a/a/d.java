/*
 * Fetches the user profile. It appends "profile" to the base Uri, adds a Bearer header and hands
 * both, with the nested profile class, to the client's b method. The nested class turns the JSON
 * reply into a LineProfile, where picture and status may be null.
 */
package com.linecorp.linesdk.a.a;

import android.content.Context;
import android.net.Uri;

import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineProfile;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class d {

	private static final com.linecorp.linesdk.a.a.a.c<LineProfile> a = new a();

	private final Uri b;
	private final com.linecorp.linesdk.a.a.a.a c;

	public d(Context context, Uri baseUri) {
		this(baseUri, new com.linecorp.linesdk.a.a.a.a(context, "4.0.6"));
	}

	private d(Uri baseUri, com.linecorp.linesdk.a.a.a.a apiClient) {
		this.b = baseUri;
		this.c = apiClient;
	}

	public final LineApiResponse<LineProfile> a(com.linecorp.linesdk.a.d accessToken) {
		Uri uri = b.buildUpon()
				.appendPath("profile")
				.build();

		Map<String, String> headers = new HashMap<>(1);
		headers.put("Authorization", "Bearer " + accessToken.a);

		return c.b(uri, headers, Collections.<String, String>emptyMap(), a);
	}

	// Parses the user profile response.
	static final class a extends a_2 {
		@Override
		final Object a(JSONObject response) throws JSONException {
			// Passing null as the fallback keeps a missing pictureUrl null, so Uri.parse is
			// skipped and no empty Uri is built.
			String pictureUrl = response.optString("pictureUrl", null);
			return new LineProfile(
					response.getString("userId"),
					response.getString("displayName"),
					pictureUrl != null ? Uri.parse(pictureUrl) : null,
					response.optString("statusMessage", null)
			);
		}
	}
}
