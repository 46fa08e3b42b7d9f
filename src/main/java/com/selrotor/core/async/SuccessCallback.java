package com.selrotor.core.async;

/**
 * <p>
 * A class that implements IBaseCallback and provides an empty implementation
 * of the onError event.
 * </p>
 * 
 */
public abstract class SuccessCallback<T> extends ICallback<T> {

	@Override
	public void onError(Throwable e) {
	}
}
