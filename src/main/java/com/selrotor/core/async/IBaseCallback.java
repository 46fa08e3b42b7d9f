package com.selrotor.core.async;

/**
 * <p>
 * An interface with basic methods to be implemented by object that works as
 * callback.
 * </p>
 * 
 * <ul>
 * <li>The supposed flow is -> Function -> onFinished(result) -> Function ->
 * onError(error) -> Function</li>
 * </ul>
 * 
 * 
 * @param <T>
 *            Arbitrary object that will be the result of the function
 * @param <E>
 *            Type of the error reported to the callback
 */
public interface IBaseCallback<T, E> {
	/**
	 * Callback called to report the result of function.
	 * 
	 * @param result
	 *            the result.
	 */
	public void onFinished(T result);

	/**
	 * Callback called when an error occurred.
	 * 
	 * @param error
	 *            the error that occurred.
	 */
	public void onError(E error);
}
