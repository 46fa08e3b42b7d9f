/*
 * Declares a Runnable that callers start and later join; join may throw InterruptedException.
 */
package com.selnofen.core.io;

public interface IStreamGobbler extends Runnable {
	void start();
	void join() throws InterruptedException;
}
