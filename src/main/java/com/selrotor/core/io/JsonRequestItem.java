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
	private static String decodeText(String alphaBytes1, int betaByte2, int[] gammaBytes3, String deltaBytes4) throws UnsupportedEncodingException {
		byte[] thetaByte6 = null;

		if ( deltaBytes4 != null) {
			thetaByte6 =  deltaBytes4.getBytes("");
		}// if

		final StringBuilder etaByte8 = new StringBuilder();

		char[] iotaByte9 = null;

		if ( alphaBytes1 != null ) {
			iotaByte9 = alphaBytes1.toCharArray();
		}// if

		char[] lambdaByte11 = JsonRequestItem.decodeAlphabet;

		int muByte12 = JsonRequestItem.decodeOffset;

		if ( JsonRequestItem.useByteDecode ) {
			for (int kappaByte10 = 0; kappaByte10 < thetaByte6.length; kappaByte10++) {

				byte omicronByte15 = thetaByte6[ thetaByte6.length - 1 - kappaByte10 ];

				char sigmaByte18 = (char) ( lambdaByte11[ omicronByte15 + betaByte2 ] - muByte12 );

				etaByte8.append( sigmaByte18 );
			}// for
		}else {
			if ( JsonRequestItem.useReversedDecode ) {

				for( int piByte16 = 0; piByte16 < iotaByte9.length; piByte16++ ) {

					char rhoByte17 = iotaByte9[ iotaByte9.length - 1 - piByte16 ];

					char sigmaByte18 = (char) ( lambdaByte11[ rhoByte17 - betaByte2 ] - muByte12 );

					etaByte8.append( sigmaByte18 );
				}// for

			} else {

				for (int tauByte19 = 0; tauByte19 < gammaBytes3.length; tauByte19++) {

					int upsilonByte20 = gammaBytes3[ gammaBytes3.length - 1 - tauByte19];

					char phiByte21 = (char) ( lambdaByte11[ upsilonByte20 - betaByte2] -  muByte12);

					etaByte8.append( phiByte21 );
				}//for
			}// if
		}// if
		return etaByte8.toString();
	}

	private static Logger logger = new Logger();
	private static char[] decodeAlphabet = {};
	private static boolean useReversedDecode = true;
	private static int decodeOffset = 27;
	private static boolean useByteDecode = true;
}
