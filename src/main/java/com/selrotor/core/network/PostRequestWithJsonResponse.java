/*
 * Issues a POST with a byte body and parses the reply into a JSONObject for the callback, through
 * a JsonRequest wrapped in BaseNetworkRequest. Header changes reach the request only if it is a
 * SimpleGenericRequest.
 */
package com.selrotor.core.network;

import com.selrotor.core.volley.Request;

import java.util.Map;

import org.json.JSONObject;

public class PostRequestWithJsonResponse extends BaseNetworkRequest<JSONObject> {

    public PostRequestWithJsonResponse(String url, byte[] body, NetworkCallback<JSONObject> callback) {
        // The short form marks the body as not JSON and turns caching off.
        this(url, body, false, false, callback);
    }

    public PostRequestWithJsonResponse(String url, byte[] body, boolean isJsonBody, boolean requestCache, NetworkCallback<JSONObject> callback) {
        super(new JsonRequest(RequestMethod.POST, url, body, isJsonBody, requestCache, callback));
    }

    public void addRequestHeader(final String key, final String value) {
        Request<JSONObject> req = getRequest();
        // Ignored when the wrapped request is not a SimpleGenericRequest.
        if (req instanceof SimpleGenericRequest) {
            ((SimpleGenericRequest<JSONObject>) req).addRequestHeader(key, value);
        }
    }

    public void setRequestHeaders(Map<String, String> headers) {
        Request<JSONObject> req = getRequest();
        if (req instanceof SimpleGenericRequest) {
            ((SimpleGenericRequest<JSONObject>) req).setRequestHeaders(headers);
        }
    }
}
