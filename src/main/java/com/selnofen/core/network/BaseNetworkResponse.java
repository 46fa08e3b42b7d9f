package com.selnofen.core.network;

import com.selnofen.core.volley.NetworkResponse;

import java.util.Map;

public class BaseNetworkResponse implements INetworkResponse {

    @Override
    public int getStatusCode() {
        return ((NetworkResponse) null).statusCode;
    }

    @Override
    public byte[] getData() {
        return ((NetworkResponse) null).data;
    }

    @Override
    public Map<String, String> getHeaders() {
        return ((NetworkResponse) null).headers;
    }

    @Override
    public boolean isNotModified() {
        return ((NetworkResponse) null).notModified;
    }

    @Override
    public long getNetworkResponseTimeMs() {
        return ((NetworkResponse) null).networkTimeMs;
    }
}
