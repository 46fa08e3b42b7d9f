package com.selrotor.core.network;

/**
 * Wraps a platform error listener of type T and receives INetworkError failures.
 */
public interface IErrorListener<T> {
    T getListener();
    void onErrorResponse(INetworkError error);
}
