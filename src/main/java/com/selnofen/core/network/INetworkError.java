/*
 * Contract for a network failure carrying an error payload of type T and the network time in
 * milliseconds.
 */
package com.selnofen.core.network;

public interface INetworkError<T> {

    public T getError();

    public long getNetworkTimeMs();
}
