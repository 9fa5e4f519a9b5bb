package com.linecorp.linesdk.a.a;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the JSON parsers: reads the body as one JSON object and hands it to a(JSONObject).
 */
abstract class a_2<T> implements com.linecorp.linesdk.a.a.a.c<T> {

	@Override
	@SuppressWarnings("unchecked")
	public final T a(InputStream body) throws IOException {
		try {
			return (T) a(new JSONObject(new String(body.readAllBytes(), StandardCharsets.UTF_8)));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	abstract Object a(JSONObject response) throws JSONException;
}
