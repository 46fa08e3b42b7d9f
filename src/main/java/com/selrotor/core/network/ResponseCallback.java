package com.selrotor.core.network;

/**
 * Implementation whose result getter and error getter both return null.
 */
public class ResponseCallback<T> implements IResponseCallback<T> {
    @Override
    public T getResult() {
        return null;
    }

    @Override
    public INetworkError getError() {
        return null;
    }
}
