/*
 * Wraps a VolleyError as an INetworkError and reads the status code, body and headers from its
 * networkResponse. Those three accessors return -1 or null when the error or its response is
 * missing, so callers can query errors raised before any reply arrived. ErrorListener later
 * unwraps the original error through getException.
 */
package com.selrotor.core.network;

import com.strings.cipher.CipherUtil;
import com.selrotor.core.log.Logger;
import com.selrotor.core.volley.ParseError;
import com.selrotor.core.volley.VolleyError;

import java.util.Map;

public class BaseNetworkError implements INetworkError<VolleyError> {
    private final VolleyError error;

    @Override
    public long getNetworkTimeMs() {
        // Reads the time straight from the error with no null check, so the wrapped error must be
        // non-null here.
        return error.getNetworkTimeMs();
    }

    @Override
    public int getStatusCode() {
        return error != null && error.networkResponse != null ? error.networkResponse.statusCode : -1;
    }

    @Override
    public byte[] getResponseBody() {
        return error != null && error.networkResponse != null ? error.networkResponse.data : null;
    }

    @Override
    public Map<String, String> getResponseHeaders() {
        return error != null && error.networkResponse != null ? error.networkResponse.headers : null;
    }

    public Exception getException() {
        return error;
    }

    /**
     * Builds a wrapper around a new ParseError, for callers whose reply could not be parsed.
     */
    public static INetworkError createParseError() {
        return new BaseNetworkError(new ParseError());
    }

    public BaseNetworkError(VolleyError error) {
        this.error = error;
    }

    private static final long cipherKey = 3325097921498464568L;

    static {
        new Logger();
    }

    private static String decodeString(String input) {
        char[] data = (input != null) ? input.toCharArray() : null;
        char[] decoded = CipherUtil.decode(cipherKey, data);
        // the first four chars act as the key for the rest
        for (int i = 4; i < decoded.length; i++) {
            decoded[i] = (char) (decoded[i] ^ decoded[i % 4] ^ (i - 4) * cipherKey);
        }
        return new String(decoded, 4, decoded.length - 4);
    }
}
