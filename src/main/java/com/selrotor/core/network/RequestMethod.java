package com.selrotor.core.network;

import com.selrotor.core.volley.Request;

/**
 * Integer codes for HTTP verbs, from GET as 0 through PATCH as 7, passed to JsonRequest as its
 * method argument.
 */
public interface RequestMethod extends Request.Method {
    int GET = 0;
    int POST = 1;
    int PUT = 2;
    int DELETE = 3;
    int HEAD = 4;
    int OPTIONS = 5;
    int TRACE = 6;
    int PATCH = 7;
}
