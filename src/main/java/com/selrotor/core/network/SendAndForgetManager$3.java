package com.selrotor.core.network;

import com.selrotor.core.io.JsonRequestItem;
import com.selrotor.core.log.ILogger;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Callback for a queued request sent by the manager.
 */
final class SendAndForgetManager$3 implements NetworkCallback
{
    /**
     * The character table used to decode protected strings.
     */
    private static char[] lookupTable = {};
    
    /**
     * The async manager instance.
     */
    private final SendAndForgetManager this$0;
    
    /**
     * The request item.
     */
    private JsonRequestItem requestItem;
    
    /**
     * The key of the request in the manager's pending requests.
     */
    private String requestKey;
    
    /**
     * Instantiates a new send and forget manager$3.
     */
    SendAndForgetManager$3(SendAndForgetManager this$0, String requestKey, JsonRequestItem requestItem)
    {
        super();
        
        this.this$0 = this$0;
        this.requestKey = requestKey;
        this.requestItem = requestItem;
    }
    
    @Override
    public final void onError(Object _t)
    {
        BaseNetworkError error = (BaseNetworkError) _t;
        String message = null;
        ILogger logger = SendAndForgetManager.logger;
        message = decodeSegments(new int[]
        {}, "", false);
        message.intern();
        
        error.toString();
        
        try
        {
            if (!this$0.connected.get())
            {
                this$0.sending.set(false);
                return;
            }
        }
        catch (Throwable ex)
        {
            logger = SendAndForgetManager.logger;
            message = decodeSegments(new int[]
            {}, "", true);
            message.intern();
            return;
        }
        
        try
        {
            this$0.markForRetry(requestKey, requestItem);
            this$0.scheduleSendDelayed(TimeUnit.SECONDS);
        }
        catch (Throwable ex)
        {
            logger = SendAndForgetManager.logger;
            message = decodeSegments(new int[]
            {}, "", true);
            message.intern();
        }
    }
    
    @Override
    public final void onFinished(Object _t)
    {
        String message = null;
        ILogger logger = SendAndForgetManager.logger;
        message = decodeSegments(new int[]
        {}, "", true);
        message.intern();
        
        this$0.requestQueue.remove(requestKey);
        
        this$0.sending.set(false);
        this$0.scheduleSend();
    }
    
    /**
     * Decodes a protected string from a slice of the lookup table.
     */
    private static String decodeSegments(int[] indexes, String encoded, boolean fromInt)
    {
        try
        {
            byte[] bytes = null;
            
            if (encoded != null)
            {
                bytes = encoded.getBytes("");
            }
            
            int off = indexes[0];
            int messageLength = indexes[1];
            int multiplyShift = indexes[2];
        
            int forward = indexes[3];
            char[] arrbyte = null;
            
            char[] table = lookupTable;
            char[] output = new char[messageLength];
            
            System.arraycopy(table, off, output, 0, messageLength);
            
            if (bytes != null)
            {
                arrbyte = new char[messageLength];
                int previousValue = 0;
                for (int counter = 0; counter < messageLength; counter++)
                {
                    if (bytes[counter] == 1)
                    {
                        arrbyte[counter] = (char) ((output[counter] << 1) + 1 - previousValue);
                    }
                    else
                    {
                        arrbyte[counter] = (char) ((output[counter] << 1) - previousValue);
                    }
                        
                    previousValue = arrbyte[counter];
                }
            }
            else {
                arrbyte = output;
            }
        
            // Rotate the characters left by the given amount.
            if (forward > 0)
            {
            char[] copy = new char[messageLength];
            System.arraycopy(arrbyte, 0, copy, 0, messageLength);
            System.arraycopy(copy, 0, arrbyte, (messageLength - forward), forward);
            System.arraycopy(copy, forward, arrbyte, 0, (messageLength - forward));
    }
            
            if (fromInt)
        {
            output = new char[messageLength];
            for (int counter = 0; counter < messageLength; counter++)
            {
                output[counter] = arrbyte[messageLength - counter - 1];
            }
            arrbyte = output;
        }
                
                if (multiplyShift > 0)
        {
            for (int counter = 0; counter < messageLength; counter++)
            {
                arrbyte[counter] -= indexes[2];
            }
            }
    
            return new String(arrbyte);
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }
    
    @Override
    public final void onHeaders(Map responseHeaders)
    {
        // Headers not read.
    }
    
    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
