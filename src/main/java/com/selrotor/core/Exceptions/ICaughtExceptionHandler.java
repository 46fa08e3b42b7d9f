package com.selrotor.core.Exceptions;

/**
 * Interface for handling Exceptions
 */
public interface ICaughtExceptionHandler {
	
	/**
	 * Handles Exceptions that have been caught by an exception handler that has
	 * been installed with {@link CaughtExceptionManager#setCaughtExceptionHandler}.
	 * 
	 * @param t
	 *            the caught Exception.
	 */
	public abstract void handleException(Throwable t);
	
}
