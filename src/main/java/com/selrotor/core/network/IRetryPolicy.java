package com.selrotor.core.network;

import com.selrotor.core.volley.RetryPolicy;

/**
 * Reports the current timeout and retry count, and exposes the wrapped volley RetryPolicy.
 */
public interface IRetryPolicy<T extends RetryPolicy> {
    int getCurrentTimeout();
    int getCurrentRetryCount();
    T getPolicy();
}
