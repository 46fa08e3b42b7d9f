/*
 * Lets one thread block on a private monitor until another thread wakes it or a timeout passes.
 * Both waits and the notify synchronize on the same lock object, as Object.wait and notify require
 * the caller to hold its monitor. An interrupt is reported to CaughtExceptionManager and the
 * thread's interrupt flag is restored.
 */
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
				// A timeout of 0 waits with no time limit, as Object.wait defines, and a negative
				// one throws IllegalArgumentException.
				lock.wait(timeoutInMs);
			} catch (InterruptedException e) {
				CaughtExceptionManager.handleException(e);

				decodeString(new int[] {}, 28).intern();
				// Restores the interrupt status that wait cleared, so callers can still see the
				// interrupt.
				Thread.currentThread().interrupt();
			}
		}
	}

	// Notify a waiting thread.
	@Override
	public void doNotify() {
		synchronized (lock) {
			// Wakes at most one waiting thread; a notify with no waiter is lost, so a later doWait
			// still blocks.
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
	private static String decodeString(int[] packed, int length) {
		char[] block = new char[4];
		char[] decrypted = new char[packed.length << 1];
		int[] key = cipherKey.clone();
		int offset = 0;
		int len = decrypted.length;
		while (offset < len) {
			block[0] = (char) (packed[(offset >> 1)] >> 16);
			block[1] = (char) packed[(offset >> 1)];
			block[2] = (char) (packed[(offset >> 1) + 1] >> 16);
			block[3] = (char) packed[(offset >> 1) + 1];
			StringCipher.decrypt(block, key, false);
			decrypted[offset] = block[0];
			decrypted[offset + 1] = block[1];
			decrypted[offset + 2] = block[2];
			decrypted[offset + 3] = block[3];
			offset += 4;
		}

		return new String(decrypted, 0, length);
	}

}
