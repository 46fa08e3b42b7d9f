/*
 * Callback base whose empty onError ignores failures, leaving subclasses only success handling.
 */
package com.selnofen.core.async;

public abstract class SuccessCallback<T> implements ICallback<T> {

    public void onError(Throwable throwable) { }

}
