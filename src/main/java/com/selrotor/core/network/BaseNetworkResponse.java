package com.selrotor.core.network;

import com.selrotor.core.volley.NetworkResponse;

import java.util.Map;

public class BaseNetworkResponse implements INetworkResponse {
    private final NetworkResponse nr;

    public BaseNetworkResponse(NetworkResponse nr) {
        this.nr = nr;
    }

    @Override
    public int getStatusCode() {
        return nr.statusCode;
    }
    @Override
    public byte[] getData() {
        return nr.data;
    }

    @Override
    public Map<String, String> getHeaders() {
        return nr.headers;
    }

    @Override
    public boolean isNotModified() {
        return nr.notModified;
    }

    @Override
    public long getNetworkResponseTimeMs() {
        return nr.networkTimeMs;
    }
}
