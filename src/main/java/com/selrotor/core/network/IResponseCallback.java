package com.selrotor.core.network;

/**
 * Exposes the result of type T and the INetworkError of a finished request.
 */
public interface IResponseCallback<T> {
    T getResult();
    INetworkError getError();
}
