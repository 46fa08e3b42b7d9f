package com.selrotor.core.network;

import com.cipher.grid.CharGrid;
import com.selrotor.core.log.ILogger;

/**
 * Resets the manager's flag once the call has finished.
 */
final class SendAndForgetManager$2 extends com.selrotor.core.async.SuccessCallback
{
    /**
     * The character table used to decode protected strings.
     */
    private static char[] lookupTable = {};
    
    /**
     * The key used to decode protected strings.
     */
    private static char lookupKey = '\u0005';
    
    /**
     * The manager that started the call.
     */
    private SendAndForgetManager manager;
    
    SendAndForgetManager$2(SendAndForgetManager manager)
    {
        super();
        this.manager = manager;
    }
    
    @Override
    public final void onFinished(Object result)
    {
        ILogger logger = SendAndForgetManager.logger;
        decodePairs("", 29, (byte) 102).intern();
        manager.connected.set(false);
    }
    
    /**
     * Decodes a protected string two characters at a time.
     */
    private static String decodePairs(String encoded, int length, byte offset)
    {
        char[] input = (char[]) (encoded != null ? encoded.toCharArray() : null);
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
}
