package com.selrotor.core.network;

import com.selrotor.core.async.ICallback;

import java.util.Map;

/**
 * Describes a request with result type T around a native request R, covering its identity,
 * caching, retry, body, headers and cancellation. The setters return IRequest so calls can be
 * chained, and getRequest returns the wrapped request.
 */
public interface IRequest<T, R> {
    int getRequestSequence();
    Object getRequestTag();
    String getRequestCacheKey();
    int getRequestTrafficStatsTag();
    IRetryPolicy getRetryPolicy();
    byte[] getRequestBody();
    Map<String, String> getRequestHeaders();
    String getRequestBodyContentType();
    int getTimeoutMs();
    boolean shouldCache();
    void cancelRequest();
    boolean isRequestCanceled();
    IRequest<?, ?> setRequestSequence(int sequence);
    IRequest<?, ?> setRequestRetryPolicy(IRetryPolicy retryPolicy);
    IRequest<?, ?> setRequestTag(Object tag);
    IRequest<?, ?> setRequestShouldCache(boolean shouldCache);
    R getRequest();
    void setErrorCallback(ICallback<Exception> callback);
}
