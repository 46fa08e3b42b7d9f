package com.selnofen.core.io;

import com.selnofen.core.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * this class reads inputstream provided and uses the provided callback. <br>
 * pass the desired {@link InputStream} to {@link #StreamGobbler(InputStream, IOnLineListener)} and then call
 * {@link #start()}. call {@link #join() join} to wait for the reading to complete
 *
 *
 */

public class StreamGobbler implements IStreamGobbler {
	private BufferedReader reader = null;
	private List<String> linesArray = null;
	private IOnLineListener onLineListener = null;
	private Thread thread = null;

	static {
		new Logger();
	}

	/**
	 * @param inputStream Input stream to be read
	 * @param onLineListener callback to be used on line reading, eg: {@link BufferedReader#readLine()}
	 */
	public StreamGobbler(InputStream inputStream, IOnLineListener onLineListener) throws NullPointerException{
		reader = new BufferedReader(new InputStreamReader(inputStream));
		this.onLineListener = onLineListener;
	}

	/**
	 * @param inputStream Input stream to be read
	 * @param linesArray list of string to which each line read is appended
	 */
	public StreamGobbler(InputStream inputStream, List<String> linesArray) throws NullPointerException{
		reader = new BufferedReader(new InputStreamReader(inputStream));
		this.linesArray = linesArray;
	}


	public void start() {
		thread = new Thread(this);
		thread.start();
	}

	public void join() throws InterruptedException {
		this.thread.join();
	}

	public void run() {
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {

				if (linesArray != null)
					linesArray.add(line);

				if (onLineListener != null)
					onLineListener.onLine(line);
			}
		} catch (IOException e) {
		}
		try {
			reader.close();
		} catch (IOException e) {
		}
	}
}
