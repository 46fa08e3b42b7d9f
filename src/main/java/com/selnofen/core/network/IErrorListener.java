/*
 * Contract for receiving an INetworkError while also exposing the underlying listener of type T.
 */
package com.selnofen.core.network;

public interface IErrorListener<T> {

    void onErrorResponse(INetworkError error);

    public T getListener();
}
