/*
 * Adapts a JsonObjectRequest to the IRequest interface, so callers reach body, headers, cache
 * settings, tags, sequence, retry policy and cancellation without the library Request type. Almost
 * every method forwards one call to the wrapped request, and the setters return this for chaining.
 * An AuthFailureError from getBody or getHeaders is reported to CaughtExceptionManager and
 * replaced by null. Construction rejects a null or empty URL.
 */
package com.selnofen.core.network;

import com.selnofen.core.Exceptions.CaughtExceptionManager;
import com.selnofen.core.async.ICallback;
import com.selnofen.core.volley.AuthFailureError;
import com.selnofen.core.volley.Request;

import java.util.Map;

 class RequestWrapper<T> implements IRequest<T, Request<T>> {

    /**
     * Delta table read by decode to build the constructor's exception messages.
     */
    private static final byte[] ENCODED = {38, 80, -118, -36, 32, -3, -73, 70, 1, 16, -68, 80, -81, 69, 6, -66, 81, 10, -6, 3,
            0, -3, -41, 70, 1, 16, 3, 4, 8, -81, 69, 6, -66, 72, 11, 6, 7, 8};

    private final JsonObjectRequest request;

    /**
     * A null request fails at getUrl with a NullPointerException. Because the constructor throws
     * before returning, no wrapper with a bad URL is ever handed out.
     */
    RequestWrapper(JsonObjectRequest request) throws NullPointerException {
        this.request = request;
        if (request.getUrl() == null) {
            throw new NullPointerException(decode(ENCODED[20], ENCODED[8], ENCODED[8]).intern());
        }
        if (request.getUrl().length() == 0) {
            throw new IllegalArgumentException(decode(ENCODED[20], ENCODED[20], ENCODED[20]).intern());
        }
    }

    @Override
    public Request<T> getRequest() {
        return (Request<T>) request;
    }

    @Override
    public byte[] getRequestBody() {
        byte[] bytes = null;
        try {
            // If the body read fails, the failure is reported and null is returned instead of
            // propagating.
            bytes = request.getBody();
        } catch (AuthFailureError authFailureError) {
            CaughtExceptionManager.handleException(authFailureError);
        }
        return bytes;
    }

    @Override
    public IRetryPolicy getRetryPolicy() {
        // Each call builds a new wrapper around whatever policy the request holds at that moment.
        return new RetryPolicyWrapper<>(request.getRetryPolicy());
    }

    @Override
    public String getRequestBodyContentType() {
        return request.getBodyContentType();
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        Map<String, String> headers = null;
        try {
            // Returns the headers from BaseCallbackRequest, or null if the read failed and was
            // reported.
            headers = request.getHeaders();
        } catch (AuthFailureError authFailureError) {
            CaughtExceptionManager.handleException(authFailureError);
        }
        return headers;
    }

    @Override
    public boolean isRequestCanceled() {
        return request.isCanceled();
    }

    @Override
    public void cancelRequest() {
        request.cancel();
    }

    @Override
    public String getRequestCacheKey() {
        return request.getCacheKey();
    }

    @Override
    public int getRequestSequence() {
        return request.getSequence();
    }

    @Override
    public IRequest<?, ?> setRequestSequence(int sequence) {
        request.setSequence(sequence);
        return this;
    }

    @Override
    public int getRequestTrafficStatsTag() {
        return request.getTrafficStatsTag();
    }

    @Override
    public Object getRequestTag() {
        return request.getTag();
    }

    @Override
    public IRequest<?, ?> setRequestTag(Object object) {
        request.setTag(object);
        return this;
    }

    @Override
    public IRequest<?, ?> setRequestRetryPolicy(IRetryPolicy iRetryPolicy) {
        // The wrapper is unwrapped back to the library policy, so a null iRetryPolicy throws a
        // NullPointerException here.
        request.setRetryPolicy(iRetryPolicy.getPolicy());
        return this;
    }

    @Override
    public IRequest<?, ?> setRequestShouldCache(boolean shouldCache) {
        request.setShouldCache(shouldCache);
        return this;
    }

    @Override
    public boolean shouldCache() {
        return request.shouldCache();
    }

    @Override
    public void setErrorCallback(ICallback<Exception> errorCallback) {
        // The field's type extends BaseCallbackRequest, so the callback is always installed. It
        // then receives each VolleyError during parseNetworkError.
        if (request instanceof BaseCallbackRequest) {
            ((BaseCallbackRequest) request).setErrorCallback(errorCallback);
        }
    }

    @Override
    public int getTimeoutMs() {
        return request.getTimeoutMs();
    }

    // Builds a string from the ENCODED table, starting at the given offset.
    private static String decode(short start, int offset, byte size) {
        // The output length is 19 - size * 2, reading starts just after index 19 - offset * 16,
        // and the first byte is 85 - start * 2. Each later byte is the previous value plus the
        // next table entry minus 3.
        int length = 19 - size * 2;
        byte[] data = ENCODED;
        byte[] out = new byte[length];
        int last = length - 1;
        int index = 19 - (offset << 4);
        int value = 85 - start * 2;
        int pos = 0;
        while (true) {
            out[pos] = (byte) value;
            if (pos == last) {
                // Bytes become chars 0 to 255 with a high byte of 0; the callers intern the
                // result.
                return new String(out, 0);
            }
            index++;
            value = data[index] + value - 3;
            pos++;
        }
    }
}
