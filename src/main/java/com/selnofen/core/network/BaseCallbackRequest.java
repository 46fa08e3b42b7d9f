/*
 * Adapts the library Request so that results and failures reach an ICallback. Both constructors
 * install an error listener that wraps the VolleyError's localized message in a plain Exception
 * and passes it to the callback's onError. Successful results go through deliverResponse to the
 * subclass's deliverCallback. Headers and body are held in fields, and an optional errorCallback
 * also receives the raw VolleyError from parseNetworkError.
 */
package com.selnofen.core.network;

import com.selnofen.core.async.ICallback;
import com.selnofen.core.volley.AuthFailureError;
import com.selnofen.core.volley.Request;
import com.selnofen.core.volley.Response;
import com.selnofen.core.volley.VolleyError;

import java.util.Collections;
import java.util.Map;

abstract class BaseCallbackRequest<T> extends Request<T> {

    private Map<String, String> headers;

    private final byte[] body;

    private ICallback<Exception> errorCallback;

    /**
     * The JSON text is turned into bytes with the platform default charset; a null jsonRequest
     * leaves the body null.
     */
    BaseCallbackRequest(int requestType, String url, String jsonRequest, final ICallback<T> callback) {
        super(requestType, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onError(new Exception(error.getLocalizedMessage()));
                }
            }
        });
        if (jsonRequest != null) {
            this.body = jsonRequest.getBytes();
        } else {
            this.body = null;
        }
    }

    /**
     * The method is always POST, and the given array reference is kept as the body, so later
     * changes by the caller show up in getBody.
     */
    BaseCallbackRequest(String url, byte[] body, final ICallback<T> callback) {
        super(Request.Method.POST, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onError(new Exception(error.getLocalizedMessage()));
                }
            }
        });
        this.body = body;
    }


    protected final void setErrorCallback(ICallback<Exception> errorCallback) {
        this.errorCallback = errorCallback;
    }

    protected final void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() {
        // A map set through setHeaders wins whenever it is non-null, even if it is empty.
        // Otherwise the superclass headers are used, and an AuthFailureError from them becomes an
        // empty map, so this method never throws it.
        if (headers != null) {
            return headers;
        } else {
            try {
                return super.getHeaders();
            } catch (AuthFailureError e) {
                return Collections.emptyMap();
            }
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // The errorCallback receives the VolleyError through onFinished, not onError, and the
        // error is still passed on unchanged to the superclass.
        if (errorCallback != null) {
            errorCallback.onFinished(volleyError);
        }
        return super.parseNetworkError(volleyError);
    }

    @Override
    protected final void deliverResponse(T response) {
        deliverCallback(response);
    }

    @Override
    public byte[] getBody() {
        return body;
    }

    abstract void deliverCallback(T response);
}
