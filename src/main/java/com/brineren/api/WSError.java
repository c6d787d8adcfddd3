package com.brineren.api;

/**
 * Error of the Get2Api web-service layer; declared next to JSONException by every Get2Api call. A Throwable, not an
 * Exception: callers catch it after catch (Exception e).
 */
public class WSError extends Throwable {

	private static final long serialVersionUID = 1L;
}
