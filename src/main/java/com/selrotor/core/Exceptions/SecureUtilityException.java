/*
 * Unchecked exception that wraps either a cause or a plain message.
 */
package com.selrotor.core.Exceptions;

public class SecureUtilityException extends RuntimeException {
	public SecureUtilityException(Throwable throwable) {
		super(throwable);
	}

	public SecureUtilityException(String detailMessage) {
		super(detailMessage);
	}
}
