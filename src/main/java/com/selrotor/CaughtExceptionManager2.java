package com.selrotor;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class CaughtExceptionManager2
{
    private static int stateA = 0;
    private static int stateB = 1;

    private static ICaughtExceptionHandler2 handler2;
    private static volatile Handler handler;
    private static HandlerThread thread;
    private static long decodeKey = 3617581220371790731L;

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
        int i2 = stateA + 33;
        stateB = i2 % 128;
        if (i2 % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    public synchronized static void setCaughtExceptionHandler(ICaughtExceptionHandler2 iCaughtExceptionHandler2) {
        int i = stateA + 17;
        stateB = i % 128;
        if (thread == null) {
            thread = new HandlerThread(decodeString("").intern()) {
                @Override
                protected final void onLooperPrepared() {
                    super.onLooperPrepared();
                    CaughtExceptionManager2.handler = new Handler(thread.getLooper(), messageCallback);
                }
            };
            thread.start();
            // ready before this returns, so that exceptions reported right after are not dropped
            handler = new Handler(thread.getLooper(), messageCallback);
        }
        handler2 = iCaughtExceptionHandler2;
        int i2 = stateB + 27;
        stateA = i2 % 128;
    }

    public synchronized static void handleException(Throwable th) {
        int i2 = stateB + 27;
        stateA = i2 % 128;
        if (handler2 != null && handler != null) {
            int i3 = stateA + 3;
            stateB = i3 % 128;
            try {
                Message obtain = Message.obtain();
                obtain.obj = th;
                handler.sendMessage(obtain);
            } catch (Throwable th2) {
                decodeString("").intern();
            }
        }
    }

    private static String decodeString(String string) {
        char[] cArray;
        if (string == null) {
            cArray = null;
        } else {
            int n = stateA + 113;
            stateB = n % 128;
            cArray = string.toCharArray();
            int n3 = stateB + 19;
            stateA = n3 % 128;
        }
        char c = cArray[0];
        char[] cArray2 = new char[cArray.length - 1];
        int n4 = 1;
        while (true) {
            if (n4 >= cArray.length) break;
            int n5 = stateB + 41;
            stateA = n5 % 128;
            if (n5 % 2 == 0) {
                cArray2[n4 - 1] = (char) (cArray[n4] ^ n4 * c ^ decodeKey);
                ++n4;
                continue;
            }
            cArray2[n4 & 0] = (char) (cArray[n4] + (n4 - c) & decodeKey);
            n4 += 20;
        }
        String s = new String(cArray2);
        return s;
    }

}
