package com.selnofen.core.network;

import com.selnofen.core.async.ICallback;

import java.util.Map;

public interface IRequest<T, V> {

    /**
     * @return The wrapped request.
     */
    public V getRequest();

    /**
     * @return The cache key of this request.
     */
    public String getRequestCacheKey();

    /**
     * @return The content type of the request body.
     */
    public String getRequestBodyContentType();

    /**
     * @return The body of this request.
     */
    public byte[] getRequestBody();

    /**
     * Mark this request as canceled.
     */
    public void cancelRequest();

    /**
     * Returns true if this request has been canceled.
     */
    public boolean isRequestCanceled();

    /**
     * Returns a list of extra HTTP headers to go along with this request.
     */
    public Map<String, String> getRequestHeaders();

    /**
     * Returns the timeout associated with this request in milliseconds.
     */
    public int getTimeoutMs();

    public void setErrorCallback(ICallback<Exception> error);

    /**
     * @return The traffic stats tag of this request.
     */
    public int getRequestTrafficStatsTag();

    /**
     * Set the associated tag with this request
     *
     * @param tag
     */
    public IRequest<?, ?> setRequestTag(Object tag);

    /**
     * Returns the associated tag
     */
    public Object getRequestTag();

    /**
     * Set the retry policy for this request.
     */
    public IRequest<?, ?> setRequestRetryPolicy(IRetryPolicy policy);

    /**
     * @return The {@link IRetryPolicy} to use.
     */
    public IRetryPolicy getRetryPolicy();

    /**
     * Set the sequence number of this request.
     */
    public IRequest<?, ?> setRequestSequence(int sequence);

    /**
     * @return The sequence number of this request.
     */
    public int getRequestSequence();

    /**
     * Returns true if responses to this request should be cached.
     */
    public boolean shouldCache();

    /**
     * Set whether or not responses to this request should be cached.
     */
    public IRequest<?, ?> setRequestShouldCache(boolean shouldCache);

}
