/*
 * Turns an HTTP response into a JSONObject and hands it to the callback's onFinished. One
 * constructor sends a prepared POST body with explicit headers. The other takes a method and a
 * JSON string, plus a flag stored as noFallback. parseNetworkResponse parses the body only when a
 * callback exists and noFallback is false. The other paths, including an empty body, report
 * success with a null JSONObject. Charset and JSON failures are passed to CaughtExceptionManager
 * and become ParseError results.
 */
package com.selnofen.core.network;

import com.selnofen.core.Exceptions.CaughtExceptionManager;
import com.selnofen.core.async.ICallback;
import com.selnofen.core.log.Logger;
import com.selnofen.core.volley.NetworkResponse;
import com.selnofen.core.volley.ParseError;
import com.selnofen.core.volley.Response;
import com.selnofen.core.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class JsonObjectRequest extends BaseCallbackRequest<JSONObject> {

    /**
     * Table of signed deltas read by decode, where each entry is added to a running byte value.
     */
    private static final byte[] ENCODED = {55, 83, -10, -42, -15, 17, 1, -14, -23, 23, 15, 3, -8, 3, -7, -25, 19, 14, -3, -1,
            -1, 5, -14, -61, 1, -9, 13, -13, 83, -11, 7, 6, -9, -8, -68, 73, -2, 7, 1, 3, -13, -69, 82, -13, 14, -3, -1,
            -1, 5, -14, -15, 17, 1, -14, -23, 23, 15, 3, -8, 3, -7, -25, 19, 14, -3, -1, -1, 5, -14, -61, 1, -9, 13,
            -13, 80, -15, 17, 1, -10, 5, -7, -71, 69, 13, 0, -3, 3, -68, -14, 35, 37, -7, 17, 1, -14, 15, -84, 5, 78,
            -71, -12, 83, 1, -2, -9, 5, -7, -45, -26, 5, 78, -15, 17, 1, -14, -23, 23, 15, 3, -8, 3, -7, -25, 19, 14,
            -3, -1, -1, 5, -14, -61, 1, -9, 13, -13, 80, -15, 17, 1, -10, 5, -7, -71, 69, 13, 0, -3, 3, -74, 77, -7, 5,
            2, -5, 0, -1, 3, 2, -15, -1, -68, 69, 9, -11, 12, -11, 5, 5, -7, -45, -26, 5, 78, -74, 15, -13, -4, 19, -15,
            -69, 42, 41, -4, -1, -78, 82, -13, 12, 4, -16, 14, 1, -70, -14, 85, -3, -6, -50, -21, 78, -15, 17, 1, -14,
            -23, 23, 15, 3, -8, 3, -7, -25, 19, 14, -3, -1, -1, 5, -14, -61, 1, -9, 13, -13, 74, 9, -4, -1, -52, -21,
            78, -15, 17, 1, -14, -23, 23, 15, 3, -8, 3, -7, -25, 19, 14, -3, -1, -1, 5, -14, -61, 1, -9, 13, -13, 83, 1,
            -19, 17, 2, -15, 17, 1, -14, -23, 23, 15, 3, -8, 3, -7, -25, 19, 14, -3, -1, -1, 5, -14, -61, 1, -9, 13,
            -13, 78, 1, -79, 67, -2, 11, 0, -10, -1, 2, 8};

    private final ICallback<JSONObject> callback;

    /**
     * When true, parseNetworkResponse skips reading the body and succeeds with null.
     */
    private boolean noFallback;

    static {
        new Logger();
    }

    /**
     * Null headers leave getHeaders falling back to the base request's headers. noFallback is
     * false here, so responses are parsed.
     */
    JsonObjectRequest(String url, byte[] body, Map<String, String> headers, ICallback<JSONObject> callback) {
        super(url, body, callback);
        decode(170, ENCODED[6], ENCODED[84]);
        this.callback = callback;
        noFallback = false;
        setHeaders(headers);
    }

    @Override
    final void deliverCallback(JSONObject response) {
        if (callback != null) {
            callback.onFinished(response);
        }
    }

    /**
     * The retry argument is stored directly as noFallback, so passing true turns off body parsing.
     * No custom headers are set here.
     */
    JsonObjectRequest(int method, String url, String jsonRequest,
                      ICallback<JSONObject> callback, boolean retry) {
        super(method, url, jsonRequest, callback);
        decode(170, ENCODED[6], ENCODED[84]);
        this.callback = callback;
        this.noFallback = retry;
    }

    @Override
    protected final Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Stays null on every path that does not parse, so those paths deliver null to the
            // callback.
            JSONObject jsonObject = null;
            decode(227, ENCODED[84], ENCODED[11]);
            if (callback != null) {
                if (!noFallback) {
                    // The charset comes from the response headers; an unknown charset name raises
                    // UnsupportedEncodingException, which is handled below.
                    String jsonString = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
                    // An empty body is not given to JSONObject, which would throw, and falls
                    // through to a null success. For example, a zero-length response yields
                    // success(null).
                    if (!jsonString.equals("")) {
                        decode(196, ENCODED[84], ENCODED[21]);
                        // A non-empty body that is not a JSON object throws JSONException and ends
                        // as a ParseError.
                        return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
                    }
                    decode(227, ENCODED[84], ENCODED[11]);
                } else {
                    decode(ENCODED[84], ENCODED[84], ENCODED[84] | 0x14);
                }
            } else {
                decode(256, ENCODED[84], ENCODED[162]);
            }
            // No cache entry is attached to these null results.
            return Response.success(jsonObject, null);
        } catch (UnsupportedEncodingException e) {
            CaughtExceptionManager.handleException(e);
            decode(107, ENCODED[84], ENCODED[90]);
            return Response.error(new ParseError(response));
        } catch (JSONException e) {
            CaughtExceptionManager.handleException(e);
            decode(46, ENCODED[84], ENCODED[89]);
            return Response.error(new ParseError(response));
        }
    }

    // Builds an interned string from the ENCODED table, starting at the given offset.
    private static String decode(int start, byte seed, int extra) {
        // The output has extra + 27 bytes. The first byte is 112 - seed * 13, and each later byte
        // adds the next table entry, read from start + 4 onward. The table must hold length - 1
        // entries from that point, or an ArrayIndexOutOfBoundsException is thrown.
        int length = extra + 27;
        byte[] data = ENCODED;
        byte[] out = new byte[length];
        int last = length - 1;
        int index = start + 4;
        int value = 112 - seed * 13;
        int pos = 0;
        out[pos] = (byte) value;
        while (pos != last) {
            pos++;
            value += data[index];
            index++;
            out[pos] = (byte) value;
        }
        // With a high byte of 0, each byte maps to a char from 0 to 255, and negative bytes map to
        // 128 to 255.
        return new String(out, 0).intern();
    }
}
