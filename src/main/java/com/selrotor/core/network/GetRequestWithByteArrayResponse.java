/*
 * Issues a GET whose reply body reaches the callback as a ByteArrayWrapper, by wrapping a
 * ByteArrayRequest in BaseNetworkRequest. The header methods reach the underlying request only
 * when it is a SimpleGenericRequest.
 */
package com.selrotor.core.network;

import com.selrotor.core.util.ByteArrayWrapper;
import com.selrotor.core.volley.Request;

import java.util.Map;

public class GetRequestWithByteArrayResponse extends BaseNetworkRequest<ByteArrayWrapper> {

    public GetRequestWithByteArrayResponse(String url, NetworkCallback<ByteArrayWrapper> callback) {
        // The short form turns off request caching.
        this(url, callback, false);
    }

    public GetRequestWithByteArrayResponse(String url, NetworkCallback<ByteArrayWrapper> callback, boolean requestCache) {
        super(new ByteArrayRequest(url, requestCache, callback));
    }

    public void addRequestHeader(final String key, final String value) {
        Request<ByteArrayWrapper> req = getRequest();
        // If the wrapped request is not a SimpleGenericRequest, the header is dropped without any
        // error.
        if (req instanceof SimpleGenericRequest) {
            ((SimpleGenericRequest<ByteArrayWrapper>) req).addRequestHeader(key, value);
        }
    }

    public void setRequestHeaders(Map<String, String> headers) {
        Request<ByteArrayWrapper> req = getRequest();
        if (req instanceof SimpleGenericRequest) {
            ((SimpleGenericRequest<ByteArrayWrapper>) req).setRequestHeaders(headers);
        }
    }
}
