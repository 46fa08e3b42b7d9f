/*
 * Contract for a manager that is started with an Android Context, queues IRequest objects with or
 * without a tag, cancels pending requests by tag, and is stopped.
 */
package com.selnofen.core.network;

import android.content.Context;

import com.selnofen.core.volley.Request;

public interface INetworkManager {

    public void start(Context context) throws NullPointerException;

    public void stop();

    public <T, P extends Request<T>> void addToRequestQueue(IRequest<T, P> req);

    public <T, P extends Request<T>> void addToRequestQueue(IRequest<T, P> req, String tag);

    public void cancelPendingRequests(String tag);
}
