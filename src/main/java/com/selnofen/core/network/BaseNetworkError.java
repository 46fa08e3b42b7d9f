/*
 * Wraps a VolleyError behind INetworkError, so callers get the raw error and its network time
 * without depending on volley types directly.
 */
package com.selnofen.core.network;

import com.selnofen.core.volley.ParseError;
import com.selnofen.core.volley.VolleyError;

public class BaseNetworkError implements INetworkError<VolleyError> {

    private final VolleyError error;

    /**
     * Returns a wrapper around a new ParseError; the raw INetworkError return type drops the
     * VolleyError type argument.
     */
    public static INetworkError createParseError() {
        return new BaseNetworkError(new ParseError());
    }

    public BaseNetworkError(VolleyError error) {
        this.error = error;
    }

    @Override
    public VolleyError getError() {
        return error;
    }

    @Override
    public long getNetworkTimeMs() {
        // A null error given to the constructor is not checked, so this call would throw
        // NullPointerException.
        return error.getNetworkTimeMs();
    }
}
