/*
 * Installs itself as the process-wide default uncaught exception handler when constructed and
 * keeps the handler it replaced. When a thread dies, it scans the exception's stack frames for one
 * whose text contains any filter string. On a match only the listener is called. Otherwise, or
 * when filters or listener are null, the exception goes to the previous handler. Without a
 * previous handler, unmatched exceptions are simply dropped.
 */
package com.selrotor.core.Exceptions;

import com.selrotor.core.log.Logger;

import java.util.Iterator;
import java.util.Set;

public class SelectiveExceptionHandler implements Thread.UncaughtExceptionHandler
{

    /**
     * Matched by substring, so filter "Foo.bar" matches frame text "com.x.Foo.bar(Foo.java:10)".
     */
    private Set<String> stackFilters;
    private Listener listener;
    private Thread.UncaughtExceptionHandler previousHandler;

    static {
        // Creates one Logger when this class is first initialized; the instance is not kept.
        new Logger();
    }

    public SelectiveExceptionHandler(Listener listener, Set<String> stackFilters) {
        this.stackFilters = stackFilters;
        this.listener = listener;
        // Captured before replacement so unmatched exceptions keep reaching the earlier handler;
        // constructing a second instance chains it to the first.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Custom exception handler for uncaught exceptions. It passes the exception
     * to the listener if a stack frame matches one of the filters, otherwise
     * to the previously installed handler.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable exception) {

        if (stackFilters == null || listener == null) {
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, exception);
            } else {
                decodeString(848593123, (byte) -44, (short) -57, 1309948786, -69).intern();
            }
            return;
        }

        boolean isActivated = false;

        // A null filter makes contains throw; since a match breaks out immediately, a failure
        // leaves isActivated false and the exception is forwarded.
        try {
            for (StackTraceElement stackTraceElement : exception.getStackTrace()) {
                String stackTrace = stackTraceElement.toString();
                Iterator i = stackFilters.iterator();
                while (i.hasNext()) {
                    String filter = (String) i.next();
                    if (stackTrace != null && stackTrace.contains(filter)) {
                        isActivated = true;
                        break;
                    }
                }
                // Stops at the first matching frame, since one match is enough.
                if (isActivated) {
                    break;
                }
            }
        } catch (Throwable t) {
            decodeString(848593163, (byte) 16, (short) -29, 1309948786, -69).intern();
        }

        if (isActivated) {
            listener.traceUncaughtException(thread, exception);
        } else if (previousHandler != null) {
            previousHandler.uncaughtException(thread, exception);
        }
    }

    // Decodes an obfuscated string from the decode table.
    private static String decodeString(int startPos, byte xorValue, short add, int length, int offset) {
		StringBuilder clearText  = new StringBuilder();
		int aux = offset + 68;
		boolean offsetNeg = (aux == -1);
		if (offsetNeg) {
			aux = ((decodeTable != null) ? (byte)(decodeTable[startPos + -848593123] + 68) : (short)(((short[])null)[startPos + -848593123] + 68));
		}
		if (aux > 0) {
			int position = (offsetNeg ? 1 : 0) + (startPos + aux - 2 + -848593123);
			char tmpChar = (char)(-1309948669 + length);
			clearText.append(tmpChar);
            for (int i = 1; i < aux; i++) {
				tmpChar = (char)(((decodeTable != null) ? ((byte)(decodeTable[position] + add)) ^ xorValue : ((short)(((short[])null)[position] + add)) ^ xorValue) + tmpChar);
				clearText.append(tmpChar);
				position--;
			}
		}
		String result = clearText.toString();
		return result;
	}
	private static byte[] decodeTable =  new byte[] {  } ;
	

    /**
     * Called on the dying thread itself, because uncaughtException runs there.
     */
    public interface Listener {

        /**
         * Receives an uncaught exception whose stack trace matched a filter.
         *
         * @param thread    the thread.
         * @param exception the uncaught exception.
         */
        void traceUncaughtException(Thread thread, Throwable exception);
    }
}
