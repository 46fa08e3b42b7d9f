package com.selrotor.core.io;

import com.selrotor.core.log.Logger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;

public class JsonRequestItem implements IRestrictedFolderItem {
	private String url;
	private String jsonData;
	private int retryCount;
	private long timestamp;
	private long expiryTime;
	private int maxRetries;

	public JsonRequestItem(String url, String jsonData, long expiryTime) {
		this(url, jsonData, System.currentTimeMillis(), expiryTime);
	}

	public JsonRequestItem(String url, String jsonData, long timestamp, long expiryTime) {
		this(url, jsonData, timestamp, expiryTime, 5);
	}

	public JsonRequestItem(String url, String jsonData, long timestamp, long expiryTime, int maxRetries) {
		this.url = url;
		this.jsonData = jsonData;
		retryCount = 0;
		this.timestamp = timestamp;
		this.expiryTime = expiryTime;
		this.maxRetries = maxRetries;
	}

	public String getUrl() {
		return url;
	}

	public String getJsonData() {
		return jsonData;
	}

	/**
	 * Retrieves the number of request retries done so far.
	 * 
	 * @return number of retries.
	 */
	public int getNumberOfRetries() {
		return retryCount;
	}

	/**
	 * Increases the number of retries count by 1.
	 * 
	 * @return the increased number of retries.
	 */
	public int increaseNumberOfRetries() {
		return ++retryCount;
	}
	
	/**
	 * Handles custom object read.
	 */
	private void readObject (ObjectInputStream in) throws IOException, ClassNotFoundException {
		try {
			in.defaultReadObject();
		} catch (IOException e) {
			decodeText(null, 127, null, "").intern();
			throw e;
		} catch (ClassNotFoundException e) {
			decodeText(null, 127, null, "").intern();
			throw e;
		}
	} // readObject

	/**
	 * Handles custom object write.
	 */
	private void writeObject (ObjectOutputStream out) throws IOException {
		try {
			out.defaultWriteObject();
		} catch (IOException e) {
			decodeText(null, 127, null, "").intern();
			throw e;
		}
	} // writeObject

	/**
	 * Retrives the item timestamp.
	 * 
	 * @return the item timestamp.
	 */
	@Override
	public long getItemTimestamp() {
		return timestamp;
	}

	/**
	 * Checks if the item is still valid.
	 * 
	 * @return <code>true</code> if the item is still valid, <code>false</code> otherwise.
	 */
	@Override
	public boolean isValid() {
		boolean results = false;

		if (expiryTime > System.currentTimeMillis() &&
			((maxRetries <= 0) || (maxRetries > retryCount))) {
			results = true;
		} // if

		return results;
	}

	/**
	 * Decodes text by mapping each input value, read in reverse order, through the
	 * static alphabet shifted by the given offset.
	 */
	private static String decodeText(String text, int shift, int[] codes, String byteText) throws UnsupportedEncodingException {
		byte[] bytes = null;

		if ( byteText != null) {
			bytes =  byteText.getBytes("");
		}// if

		final StringBuilder decoded = new StringBuilder();

		char[] chars = null;

		if ( text != null ) {
			chars = text.toCharArray();
		}// if

		char[] alphabet = JsonRequestItem.decodeAlphabet;

		int offset = JsonRequestItem.decodeOffset;

		if ( JsonRequestItem.useByteDecode ) {
			for (int index = 0; index < bytes.length; index++) {

				byte code = bytes[ bytes.length - 1 - index ];

				char decodedChar = (char) ( alphabet[ code + shift ] - offset );

				decoded.append( decodedChar );
			}// for
		}else {
			if ( JsonRequestItem.useReversedDecode ) {

				for( int index = 0; index < chars.length; index++ ) {

					char code = chars[ chars.length - 1 - index ];

					char decodedChar = (char) ( alphabet[ code - shift ] - offset );

					decoded.append( decodedChar );
				}// for

			} else {

				for (int index = 0; index < codes.length; index++) {

					int code = codes[ codes.length - 1 - index];

					char decodedChar = (char) ( alphabet[ code - shift] -  offset);

					decoded.append( decodedChar );
				}//for
			}// if
		}// if
		return decoded.toString();
	}

	private static Logger logger = new Logger();
	private static char[] decodeAlphabet = {};
	private static boolean useReversedDecode = true;
	private static int decodeOffset = 27;
	private static boolean useByteDecode = true;
}
