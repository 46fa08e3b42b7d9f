/*
 * Abstract base that adds nothing to the volley Response.ErrorListener contract it implements.
 */
package com.selnofen.core.network;

import com.selnofen.core.volley.Response;

public abstract class BaseErrorListener implements Response.ErrorListener {

}
