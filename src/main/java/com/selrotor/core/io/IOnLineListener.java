package com.selrotor.core.io;

public interface IOnLineListener {
	/**
	 * Will be called for each new line found in stream.<br>
	 * This function will be repeat as much as there are more lines until the
	 * end of the stream
	 * 
	 * @param data
	 *            the new line
	 */
	public void onLine(String data);
}
