package com.selrotor.core.network;

import com.cipher.grid.CharGrid;
import com.selrotor.core.async.ICallback;
import com.selrotor.core.volley.AuthFailureError;
import com.selrotor.core.volley.Request;
import com.selrotor.core.volley.Response;
import com.selrotor.core.volley.VolleyError;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A request with a raw body, custom headers and error reporting.
 * 
 * 
 * @param <T>
 *            the generic type
 */
public abstract class SimpleGenericRequest<T> extends Request<T>
{
    /**
     * The character table used to decode protected strings.
     */
    private static char[] lookupTable = {};
    
    /**
     * The key used to decode protected strings.
     */
    private static char lookupKey = '\u0003';
    
    /**
     * A simple request that carries no data to the server.
     * 
     * @param method
     *            the method
     * @param url
     *            the url
     * @param requestBody
     *            the request body
     */
    SimpleGenericRequest(int method, String url, byte[] requestBody, NetworkCallback<T> listener)
    {
        this(method, url, requestBody, listener, (byte) 0);
    }
    
    /**
     * Instantiates a new simple generic request.
     * 
     * @param method
     *            The HTTP request method.
     * @param url
     *            HTTP request url.
     * @param requestBody
     * 
     *            Post data.
     * @param listener
     *            The callback that allows results/failure to be communicated asynchronously.
     * @param ignored
     *            Unused.
     */
    private SimpleGenericRequest(int method, String url, byte[] requestBody, final NetworkCallback<T> listener, byte ignored)
    {
        // Report network errors to the listener.
        super(method, url, new Response.ErrorListener()
        {
            @Override
            public final void onErrorResponse(VolleyError error)
            {
                if (listener != null)
                {
                    listener.onError(new BaseNetworkError(error));
                }
            }
        });
        
        this.requestBody = requestBody;
    }
    
    /**
     * The global error reporting callback for request errors.
     */
    private ICallback<Exception> errorCallback;
    
    /**
     * The value of the content-type header.
     */
    private String contentTypeOverride;
    
    /**
     * The set of additional headers.
     */
    private Map<String, String> headers;
    
    /**
     * The data payload to set.
     */
    private final byte[] requestBody;
    
    protected void setErrorCallback(ICallback<Exception> errorCallback)
    {
        this.errorCallback = errorCallback;
    }
    
    /**
     * Adds the request header.
     * 
     * @param name
     *            the name
     * @param value
     *            the value
     */
    public void addRequestHeader(String name, String value)
    {
        headers = getHeaders();
        headers.put(name, value);
        moveContentTypeHeader();
    }
    
    /**
     * Sets the request headers.
     * 
     * @param requestHeaders
     *            the new request headers
     */
    public void setRequestHeaders(Map<String, String> requestHeaders)
    {
        headers = getHeaders();
        headers.putAll(requestHeaders);
        moveContentTypeHeader();
    }
    
    /**
     * Removes the content type header to its own storage area.
     */
    private void moveContentTypeHeader()
    {
        if (headers == null)
        {
            return;
        }
        
        if (headers.containsKey(decodePairs("", 12, (byte) 76).intern()))
        {
            contentTypeOverride = headers.get(decodePairs("", 12, (byte) 76).intern());
            headers.remove(decodePairs("", 12, (byte) 76).intern());
        }
    }
    
    /**
     * Returns a mutable copy of the default headers, created on first use.
     * 
     * @return headers the set of default headers amended to have our own
     *         allowed values
     */
    @Override
    public Map<String, String> getHeaders()
    {
        if (headers == null)
        {
            try
            {
                Map<String, String> defaultHeaders = super.getHeaders();
                
                headers = new HashMap<String, String>();
                headers.putAll(defaultHeaders);
            }
            catch (AuthFailureError e)
            {
                return Collections.emptyMap();
            }
        }
        
        return headers;
    }
    
    /**
     * Gets the request's content-type header or the custom value if set.
     */
    @Override
    public String getBodyContentType()
    {
        String type = null;
        
        if (contentTypeOverride == null)
        {
            type = super.getBodyContentType();
        }
        else
        {
            type = contentTypeOverride;
        }
        
        return type;
    }
    
    /**
     * Reports the error to the error callback before the default parsing.
     */
    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError)
    {
        if (errorCallback != null)
        {
            errorCallback.onFinished(volleyError);
        }
        
        return super.parseNetworkError(volleyError);
    }
    
    /**
     * Hands the response to {@link #onResponse(Object)}.
     * 
     * @param response
     *            the response
     */
    @Override
    protected final void deliverResponse(T response)
    {
        onResponse(response);
    }
    
    /**
     * Returns the request body.
     */
    @Override
    public byte[] getBody()
    {
        return requestBody;
    }
    
    /**
     * Decodes a protected string two characters at a time.
     */
    private static String decodePairs(String encoded, int length, byte offset)
    {
        char[] input = encoded != null ? encoded.toCharArray() : null;
        char[] table = lookupTable;
        char key = lookupKey;
        char[] output = new char[length];
        
        // An odd trailing character is only shifted.
        if (length % 2 != 0)
        {
            length--;
            output[length] = (char) (input[length] - offset);
        }
        
        if (length > 1)
        {
            for (int index = 0; index < length; index += 2)
            {
                char first = input[index];
                char second = input[index + 1];
                
                if (first == second)
                {
                    output[index] = (char) (first - offset);
                    output[index + 1] = (char) (second - offset);
                }
                else
                {
                    int firstRow = CharGrid.row(first, key);
                    int firstColumn = CharGrid.column(first, key);
                    int secondRow = CharGrid.row(second, key);
                    int secondColumn = CharGrid.column(second, key);
                    
                    if (firstColumn == secondColumn)
                    {
                        int nextFirstRow = CharGrid.next(firstRow, key);
                        int nextSecondRow = CharGrid.next(secondRow, key);
                        int firstIndex = CharGrid.index(nextFirstRow, firstColumn, key);
                        int secondIndex = CharGrid.index(nextSecondRow, secondColumn, key);
                        output[index] = table[firstIndex];
                        output[index + 1] = table[secondIndex];
                    }
                    else if (firstRow == secondRow)
                    {
                        int nextFirstColumn = CharGrid.next(firstColumn, key);
                        int nextSecondColumn = CharGrid.next(secondColumn, key);
                        int firstIndex = CharGrid.index(firstRow, nextFirstColumn, key);
                        int secondIndex = CharGrid.index(secondRow, nextSecondColumn, key);
                        output[index] = table[firstIndex];
                        output[index + 1] = table[secondIndex];
                    }
                    else
                    {
                        int firstIndex = CharGrid.index(firstRow, secondColumn, key);
                        int secondIndex = CharGrid.index(secondRow, firstColumn, key);
                        output[index] = table[firstIndex];
                        output[index + 1] = table[secondIndex];
                    }
                }
            }
        }
        
        return new String(output);
    }
    
    abstract void onResponse(T response);
}
