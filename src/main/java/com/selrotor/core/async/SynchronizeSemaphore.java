package com.selrotor.core.async;

import com.strings.cipher.StringCipher;
import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.log.Logger;

public class SynchronizeSemaphore implements ISynchronized {
	private static int[] cipherKey = {};

	static {
		new Logger();
	}

	// Lock object to synchronize on.
	private final Object lock = new Object();

	// Wait no longer than timeout millis.
	@Override
	public void doWait(long timeoutInMs) {
		synchronized (lock) {
			try {
				lock.wait(timeoutInMs);
			} catch (InterruptedException e) {
				CaughtExceptionManager.handleException(e);

				decodeString(new int[] {}, 28).intern();
				Thread.currentThread().interrupt();
			}
		}
	}

	// Notify a waiting thread.
	@Override
	public void doNotify() {
		synchronized (lock) {
			lock.notify();
		}
	}

	// Wait indefinitely.
	@Override
	public void doWait() {
		synchronized (lock) {
			try {
				lock.wait();
			} catch (InterruptedException e) {
				CaughtExceptionManager.handleException(e);

				decodeString(new int[] {}, 23).intern();
				Thread.currentThread().interrupt();
			}

		}

	}

	// Decrypts the packed characters block by block and keeps the first 'length' of them.
	private static String decodeString(int[] A, int length) {
		char[] abt = new char[4];
		char[] encrypted = new char[A.length << 1];
		int[] tmp = cipherKey.clone();
		int offset = 0;
		int len = encrypted.length;
		while (offset < len) {
			abt[0] = (char) (A[(offset >> 1)] >> 16);
			abt[1] = (char) A[(offset >> 1)];
			abt[2] = (char) (A[(offset >> 1) + 1] >> 16);
			abt[3] = (char) A[(offset >> 1) + 1];
			StringCipher.decrypt(abt, tmp, false);
			encrypted[offset] = abt[0];
			encrypted[offset + 1] = abt[1];
			encrypted[offset + 2] = abt[2];
			encrypted[offset + 3] = abt[3];
			offset += 4;
		}

		return new String(encrypted, 0, length);
	}

}
