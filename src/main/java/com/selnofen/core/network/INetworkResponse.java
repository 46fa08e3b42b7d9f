/*
 * Read-only view of an HTTP response: status code, body bytes, headers, a not-modified flag and
 * network time in milliseconds.
 */
package com.selnofen.core.network;

import java.util.Map;

public interface INetworkResponse {

    int getStatusCode();

    public byte[] getData();

    public Map<String, String> getHeaders();

    public boolean isNotModified();

    public long getNetworkResponseTimeMs();


}
