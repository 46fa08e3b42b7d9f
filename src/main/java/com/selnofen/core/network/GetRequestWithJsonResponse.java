/*
 * Builds a GET request whose response is a JSON object by wrapping a JsonResponseRequest in
 * RequestWrapper.
 */
package com.selnofen.core.network;

import com.selnofen.core.async.ICallback;
import com.selnofen.core.volley.Request;

import org.json.JSONObject;

public class GetRequestWithJsonResponse extends RequestWrapper<JSONObject> {

    public GetRequestWithJsonResponse(String url, ICallback<JSONObject> callback) {
        // Leaves caching off unless the three-argument constructor is used.
        this(url, callback, false);
    }

    public GetRequestWithJsonResponse(String url, ICallback<JSONObject> callback, boolean shouldCache) {
        // Passes null as JsonResponseRequest's fourth argument, with the callback and cache flag
        // passed through unchanged.
        super(new JsonResponseRequest(Request.Method.GET, url, null, callback, shouldCache));
    }
}
