package com.linecorp.linesdk.a.a;

import java.io.InputStream;

/**
 * Parser for a response that carries no data.
 */
public final class c implements com.linecorp.linesdk.a.a.a.c<Object> {

	@Override
	public Object a(InputStream body) {
		return null;
	}
}
