package com.selnofen.core.network;

import com.selnofen.core.volley.RetryPolicy;

public interface IRetryPolicy<T extends RetryPolicy> {

    /**
     * @return The current timeout in ms.
     */
    public int getCurrentTimeout();

    /**
     * @return The current retry count.
     */
    public int getCurrentRetryCount();

    /**
     * @return The underlying retry policy object.
     */
    public T getPolicy();
}
