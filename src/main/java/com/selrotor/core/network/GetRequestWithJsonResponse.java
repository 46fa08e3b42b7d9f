/*
 * Issues a GET that parses the reply into a JSONObject for the callback, built as a JsonRequest
 * with a null body. Header changes apply only when that request is a SimpleGenericRequest.
 */
package com.selrotor.core.network;

import com.selrotor.core.volley.Request;

import java.util.Map;

import org.json.JSONObject;

public class GetRequestWithJsonResponse extends BaseNetworkRequest<JSONObject> {
    public GetRequestWithJsonResponse(String url, NetworkCallback<JSONObject> callback) {
        // The short form passes false for requestCache.
        this(url, callback, false);
    }
    public GetRequestWithJsonResponse(String url, NetworkCallback<JSONObject> callback, boolean requestCache) {
        super(new JsonRequest(RequestMethod.GET, url, null, requestCache, false, callback));
    }

    public void addRequestHeader(final String key, final String value) {
        Request<JSONObject> req = getRequest();
        // When the request is not a SimpleGenericRequest, the header is ignored and nothing
        // signals it.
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
