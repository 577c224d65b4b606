/*
 * Unchecked exception with an optional message and cause, so callers need not declare it.
 */
package com.cyvatro.android.core.exception;

public class SpUnexpectedStateException extends RuntimeException {

	public SpUnexpectedStateException() {
	}

	public SpUnexpectedStateException(String message) {
		super(message);
	}

	public SpUnexpectedStateException(String message, Throwable cause) {
		super(message, cause);
	}

}
