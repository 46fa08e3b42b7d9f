/*
 * Contract for an outcome exposing a result of type T and an INetworkError.
 */
package com.selnofen.core.network;

public interface IResponseCallback<T> {

    public T getResult();

    public INetworkError getError();
}
