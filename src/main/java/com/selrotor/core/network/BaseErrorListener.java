/*
 * Empty abstract base that subclasses extend to act as a Response.ErrorListener.
 */
package com.selrotor.core.network;

import com.selrotor.core.volley.Response;

public abstract class BaseErrorListener implements Response.ErrorListener {
}
