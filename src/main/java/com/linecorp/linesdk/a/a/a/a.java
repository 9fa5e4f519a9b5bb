package com.linecorp.linesdk.a.a.a;

import android.content.Context;
import android.net.Uri;

import com.linecorp.linesdk.LineApiResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The API client.
 */
public class a {

	private final String a;

	public a(Context context, String sdkVersion) {
		this.a = "LINE SDK Android v" + sdkVersion;
	}

	/**
	 * GETs uri with the parameters as its query: the parsed body for a 2xx answer, else an error
	 * response with the status and body; a network error (status -1) when the request fails.
	 */
	public final <T> LineApiResponse<T> b(Uri uri, Map<String, String> headers, Map<String, String> parameters, c<T> parser) {
		Uri.Builder builder = uri.buildUpon();
		for (Map.Entry<String, String> parameter : parameters.entrySet()) {
			builder.appendQueryParameter(parameter.getKey(), parameter.getValue());
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
			connection.setRequestProperty("User-Agent", a);
			for (Map.Entry<String, String> header : headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			int status = connection.getResponseCode();
			if (status / 100 == 2) {
				return new LineApiResponse<>(parser.a(connection.getInputStream()), status, null);
			}
			InputStream error = connection.getErrorStream();
			return new LineApiResponse<>(null, status,
					error == null ? "" : new String(error.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			return new LineApiResponse<>(null, -1, String.valueOf(e.getMessage()));
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
