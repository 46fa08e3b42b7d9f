/*
 * Adapts a volley Response.ErrorListener to IErrorListener by forwarding errors to it.
 */
package com.selrotor.core.network;

import com.selrotor.core.volley.Response;
import com.selrotor.core.volley.VolleyError;

public class ErrorListener implements IErrorListener<Response.ErrorListener> {
    private final Response.ErrorListener listener;

    public ErrorListener(Response.ErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public Response.ErrorListener getListener() {
        return this.listener;
    }

    @Override
    public void onErrorResponse(INetworkError error) {
        // Assumes the error is a BaseNetworkError that holds a VolleyError; any other
        // INetworkError type fails the cast with a ClassCastException.
        listener.onErrorResponse((VolleyError) ((BaseNetworkError) error).getException());
    }
}
