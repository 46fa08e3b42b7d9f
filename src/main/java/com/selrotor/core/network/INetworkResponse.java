package com.selrotor.core.network;

import java.util.Map;

/**
 * Read view of an HTTP reply: status, body bytes, headers, not-modified flag and timing.
 */
public interface INetworkResponse {
    int getStatusCode();
    byte[] getData();
    Map<String, String> getHeaders();
    boolean isNotModified();
    long getNetworkResponseTimeMs();
}
