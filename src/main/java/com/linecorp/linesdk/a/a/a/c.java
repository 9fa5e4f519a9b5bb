package com.linecorp.linesdk.a.a.a;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parses a response body.
 */
public interface c<T> {

	T a(InputStream body) throws IOException;
}
