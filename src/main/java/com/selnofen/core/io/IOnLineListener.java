package com.selnofen.core.io;

public interface IOnLineListener {
	
	/**
	 * called when a line is read, like {@link java.io.BufferedReader#readLine()}
	 * @param line line read
	 */
	void onLine(String line);
}
