/*
 * Delivers caught exceptions to one registered ICaughtExceptionHandler on a dedicated background
 * looper thread instead of the reporting thread. setCaughtExceptionHandler creates and starts that
 * thread once and builds a Handler on its looper, then stores the target. handleException wraps
 * each throwable in a Message and posts it to that Handler, and messageCallback unwraps it on the
 * looper thread and passes it on. Reports made before any handler is set are dropped, not queued.
 * All state is static and shared across the process.
 */
package com.selrotor.core.Exceptions;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class CaughtExceptionManager {

	private static HandlerThread exceptionThread = null;

	/**
	 * Volatile because onLooperPrepared writes it on the looper thread while handleException reads
	 * it on caller threads.
	 */
	private static volatile Handler messageHandler = null;

	private static ICaughtExceptionHandler caughtExceptionHandler = null;

	/**
	 * Sets the handler to which caught exceptions are delivered. The exceptions
	 * are passed to it on a dedicated handler thread.
	 * 
	 * @param eh
	 *            , the exception handler
	 */
	public synchronized static void setCaughtExceptionHandler(ICaughtExceptionHandler eh) {

		if (exceptionThread == null) {
			exceptionThread = new HandlerThread(decodeString(-335719472, (byte) 22, (short) 0, -1552610755, -106).intern()) {

				@Override
				protected final void onLooperPrepared() {
					super.onLooperPrepared();
					// Runs on the new thread once its looper exists and assigns messageHandler
					// again, bound to the same looper and callback.
					CaughtExceptionManager.messageHandler = new Handler(
							CaughtExceptionManager.exceptionThread.getLooper(),
							CaughtExceptionManager.messageCallback);
				}

			};
			// HandlerThread.getLooper blocks until the started thread has prepared its looper, so
			// the Handler below is never built on a null looper.
			exceptionThread.start();
			// ready before this returns, so that exceptions reported right after are not dropped
			messageHandler = new Handler(exceptionThread.getLooper(), messageCallback);
		}

		// Later calls only swap the target and reuse the existing thread; passing null makes
		// handleException drop new reports.
		caughtExceptionHandler = eh;
	}

	private static Handler.Callback messageCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Returning false lets the Handler fall back to its own handleMessage for messages
			// that carry no throwable.
			if (msg.obj != null) {
				Throwable t = (Throwable) msg.obj;
				// Uses whichever handler is current at delivery time, not the one set when the
				// message was posted.
				caughtExceptionHandler.handleException(t);
				return true;
			} else {
				return false;
			}
		}
	};

	private static byte[] decodeTable = new byte[] { };

	public static synchronized void handleException(Throwable t) {

		if (caughtExceptionHandler != null && messageHandler != null) {
			try {
				// Send exception to the message queue
				Message m = Message.obtain();
				m.obj = t;
				messageHandler.sendMessage(m);
			} catch (Throwable ignore) {
				decodeString(-335719430, (byte) 97, (short) 0, -1552610755, -106).intern();
			}
		}
	}

	private static int decodeShift = 105;
	private static int decodeBase = 335719472;
	private static int decodeCharBase = 1552610822;

	// Decodes an obfuscated string from the decode table.
	private static String decodeString(int index, byte guardA, short guardB, int character, int lengthCode) {
		StringBuilder decodedString = new StringBuilder();
		int lengthDecoded = lengthCode + decodeShift;
		boolean guardDecode1 = lengthDecoded == -1;
		if (guardDecode1) {
			lengthDecoded = decodeTable != null ? (byte)(decodeTable[decodeBase + index] + decodeShift) : (short)(((short[])null)[decodeBase + index] + decodeShift);
		}
		if (lengthDecoded > 0) {
			int indexDecoded = (guardDecode1 ? 1 : 0) + (decodeBase + (index + lengthDecoded - 2));

				// The first character comes from the parameter; each later one adds a table value,
				// offset and XORed, to the previous character while the table is read backwards.
				char characterDecoded = (char)(decodeCharBase + character);
				decodedString.append(characterDecoded);
	            for (int i = 1; i < lengthDecoded; i++) {
					characterDecoded = (char)(((decodeTable != null) ? ((byte)(decodeTable[indexDecoded] + guardB)) ^ guardA :
						((short)(((short[])null)[indexDecoded] + guardB)) ^ guardA) + characterDecoded);
					decodedString.append(characterDecoded);
					indexDecoded--;
				}
	        }
	        return decodedString.toString();

	}
}
