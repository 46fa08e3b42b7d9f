package com.selrotor.core.async;

/**
 * Interface for an object that can be synchronized.
 */
public interface ISynchronized {
	public void doWait(long timeoutInMs);
	public void doWait();
	public void doNotify();
}
