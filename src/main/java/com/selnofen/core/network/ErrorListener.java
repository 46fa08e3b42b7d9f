/*
 * Adapts a volley Response.ErrorListener to IErrorListener, forwarding INetworkError reports to it
 * and exposing the wrapped listener through getListener.
 */
package com.selnofen.core.network;

import com.selnofen.core.volley.Response;
import com.selnofen.core.volley.VolleyError;

public class ErrorListener implements IErrorListener<Response.ErrorListener> {

    private final Response.ErrorListener listener;

    public ErrorListener(Response.ErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public Response.ErrorListener getListener() {
        return listener;
    }

    @Override
    public void onErrorResponse(INetworkError error) {
        // The cast assumes getError() returns a VolleyError, as BaseNetworkError does; any other
        // payload throws ClassCastException.
        listener.onErrorResponse((VolleyError) error.getError());
    }

}
