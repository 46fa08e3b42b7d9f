/*
 * Routes reported throwables to one registered ICaughtExceptionHandler on a dedicated background
 * HandlerThread. setCaughtExceptionHandler must run first: its first call starts the thread and
 * binds messageHandler to its looper, and later calls only swap the handler. handleException wraps
 * the throwable in a Message, and messageCallback unwraps it and calls the handler on the
 * background thread. All of this state is static; the two public methods synchronize on the class,
 * and messageHandler is volatile because onLooperPrepared also assigns it from the background
 * thread.
 */
package com.selnofen.core.Exceptions;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class CaughtExceptionManager {
    private static ICaughtExceptionHandler handler;
    private static Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message msg) {
            // A message without obj is not consumed; returning false lets Handler fall back to its
            // own handleMessage.
            if (msg.obj != null) {
                Throwable ex = (Throwable) msg.obj;
                handler.handleException(ex);
                return true;
            }
            return false;
        }
    };
    private static volatile Handler messageHandler;
    private static HandlerThread handlerThread;
    private static int cursor = 0;
    private static int nextCursor = 1;
    private static final byte[] cipherTable = new byte[]{26, -117, -42, 39, -59, -18, -2, 54, -68, -46, -4, -18, -22, 68, -50, -45, -35, -1, -16, -27, 69, -52, -66, 6, -17, -26, -19, -4, -21, -14, 63, -55, -40, -28, -5, -23, -8, -28, 67, -67, -35, -25, -2, -11, -18, -59, -18, -2, 1, -46, -4, -18, -22};

    /**
     * set catched exception handler.
     *
     * @param _handler handler
     */
    public synchronized static void setCaughtExceptionHandler(ICaughtExceptionHandler _handler) {
        // The thread is created only once; each later call just replaces the handler it dispatches
        // to.
        if (handlerThread != null) {
            handler = _handler;
            return;
        }
        int current = cursor + 49;
        nextCursor = current % 128;

        handlerThread = new HandlerThread(decodeString((byte) (cipherTable[48] - 1), (byte) (cipherTable[48] - 1), (byte) cipherTable[17]).intern()) {
            @Override
            protected final void onLooperPrepared() {
                super.onLooperPrepared();
                // Runs on the new thread once its looper exists, binding a Handler to the same
                // looper the caller's thread also uses.
                messageHandler = new Handler(handlerThread.getLooper(), messageCallback);
            }
        };
        handlerThread.start();
        // ready before this returns, so that exceptions reported right after are not dropped
        messageHandler = new Handler(handlerThread.getLooper(), messageCallback);
        handler = _handler;

    }

    /**
     * handle throwable exception
     *
     * @param ex Exception
     */
    public synchronized static void handleException(Throwable ex) {
        // Reports made before any handler is registered are dropped without queuing.
        if (handler == null) {
            return;
        }
        int current = cursor + 71;
        nextCursor = current % 128;

        if (messageHandler == null) {
            return;
        }
        try {
            // Message.obtain reuses a pooled message; the throwable rides in obj so
            // messageCallback can hand it on.
            Message msg = Message.obtain();
            msg.obj = ex;
            messageHandler.sendMessage(msg);
        } catch (Throwable exception) {
            decodeString((byte) (cipherTable[48] - 1), (byte) cipherTable[48], (byte) -cipherTable[32]).intern();
        }


    }

    /**
     * Builds a byte array of length 42 - lengthSeed*33 whose first byte is 67 - valueSeed*4 and
     * each next byte is the previous one minus cipherTable[index] minus 15, with index starting at
     * offset+5; for example, lengthSeed 1 yields 9 bytes. The last table slot read is
     * offset+4+length-1, which must stay below cipherTable's 53 entries.
     */
    private static String decodeString(byte valueSeed, byte lengthSeed, byte offset) {
        byte[] table = cipherTable;
        byte[] result = new byte[42 - lengthSeed * 33];
        int value = 67 - valueSeed * 4;
        int index = offset + 4;
        int pos = 0;
        while (true) {
            result[pos] = (byte) value;
            index++;
            // Returns right after filling the last slot, so the table is read one time fewer than
            // the result length.
            if (pos == result.length - 1) {
                return new String(result, 0);
            }
            value = value - table[index] - 15;
            int current = cursor + 59;
            nextCursor = current % 128;
            current = nextCursor + 35;
            cursor = current % 128;
            pos++;
        }
    }

}
