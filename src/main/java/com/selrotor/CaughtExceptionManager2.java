/*
 * Passes caught throwables to one registered ICaughtExceptionHandler2 on a dedicated background
 * HandlerThread. setCaughtExceptionHandler creates and starts that thread only the first time,
 * binds a Handler to its looper and stores the handler. handleException wraps each throwable in a
 * Message, and messageCallback passes it to the stored handler. Throwables reported before
 * registration are dropped.
 */
package com.selrotor;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class CaughtExceptionManager2
{
    private static int stateA = 0;
    private static int stateB = 1;

    /**
     * Replaced on every registration and read at delivery time, so messages still queued go to the
     * latest handler.
     */
    private static ICaughtExceptionHandler2 handler2;
    /**
     * Volatile because onLooperPrepared writes it on the background thread while callers read it.
     */
    private static volatile Handler handler;
    private static HandlerThread thread;
    /**
     * Mixed into every character by decodeString, and the result is cut down to a char.
     */
    private static long decodeKey = 3617581220371790731L;

    /**
     * Returns false for a message whose obj is null, so that message is not consumed; otherwise
     * obj is cast to Throwable.
     */
    private static Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message message) {
            if (message.obj == null) {
                return false;
            }
            handler2.handleException((Throwable) message.obj);
            return true;
        }
    };

    static {
        int step = stateA + 33;
        stateB = step % 128;
        if (step % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Later calls only swap the stored handler; the thread and its looper are reused.
     */
    public synchronized static void setCaughtExceptionHandler(ICaughtExceptionHandler2 iCaughtExceptionHandler2) {
        int step = stateA + 17;
        stateB = step % 128;
        if (thread == null) {
            thread = new HandlerThread(decodeString("").intern()) {
                @Override
                protected final void onLooperPrepared() {
                    super.onLooperPrepared();
                    // Runs on the new thread and puts a Handler on the same looper in place of the
                    // one set by the registering thread.
                    CaughtExceptionManager2.handler = new Handler(thread.getLooper(), messageCallback);
                }
            };
            // Must come before getLooper, which waits until the started thread has a looper.
            thread.start();
            // ready before this returns, so that exceptions reported right after are not dropped
            handler = new Handler(thread.getLooper(), messageCallback);
        }
        handler2 = iCaughtExceptionHandler2;
        int next = stateB + 27;
        stateA = next % 128;
    }

    public synchronized static void handleException(Throwable th) {
        int step = stateB + 27;
        stateA = step % 128;
        // If either is unset, the throwable is silently discarded.
        if (handler2 != null && handler != null) {
            int next = stateA + 3;
            stateB = next % 128;
            try {
                Message obtain = Message.obtain();
                obtain.obj = th;
                handler.sendMessage(obtain);
            } catch (Throwable th2) {
                // A failure to post is swallowed, so reporting never throws to the caller.
                decodeString("").intern();
            }
        }
    }

    /**
     * Takes the first character as a key and combines each later character with its index, the key
     * and decodeKey, so the result is one character shorter than the input.
     */
    private static String decodeString(String text) {
        char[] chars;
        if (text == null) {
            chars = null;
        } else {
            int step = stateA + 113;
            stateB = step % 128;
            chars = text.toCharArray();
            int next = stateB + 19;
            stateA = next % 128;
        }
        char key = chars[0];
        char[] decoded = new char[chars.length - 1];
        int index = 1;
        while (true) {
            if (index >= chars.length) break;
            int step = stateB + 41;
            stateA = step % 128;
            if (step % 2 == 0) {
                decoded[index - 1] = (char) (chars[index] ^ index * key ^ decodeKey);
                ++index;
                continue;
            }
            decoded[index & 0] = (char) (chars[index] + (index - key) & decodeKey);
            index += 20;
        }
        return new String(decoded);
    }

}
