package com.linecorp.linesdk;

/**
 * The answer of an API call: the parsed data on success, else the HTTP status (-1 for a network
 * error) and the error's text (the server's body or the exception's message).
 */
public class LineApiResponse<R> {

	private final R responseData;
	private final int statusCode;
	private final String errorData;

	public LineApiResponse(R responseData, int statusCode, String errorData) {
		this.responseData = responseData;
		this.statusCode = statusCode;
		this.errorData = errorData;
	}

	public boolean isSuccess() { return errorData == null; }

	public R getResponseData() { return responseData; }

	public int getStatusCode() { return statusCode; }

	public String getErrorData() { return errorData; }
}
