/*
 * Unchecked exception that wraps either a cause or a plain message.
 */
package com.selrotor.core.Exceptions;

public class SecurePreferencesException extends RuntimeException {
	public SecurePreferencesException(Throwable throwable) {
		super(throwable);
	}

	public SecurePreferencesException(String detailMessage) {
		super(detailMessage);
	}
}
