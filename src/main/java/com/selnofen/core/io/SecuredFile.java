/*
 * Keeps one file path and a SecureUtility built from a password, so that content is encrypted on
 * the way to disk and decrypted on the way back, as text or as bytes. Each method builds a new
 * File from the stored path on every call, so no stream stays open between calls. I/O failures go
 * to CaughtExceptionManager: the read methods then return null, while the save methods rethrow.
 * Strings are built at runtime by decodeString from one shared static byte table.
 */
package com.selnofen.core.io;

import com.selnofen.core.Exceptions.CaughtExceptionManager;
import com.selnofen.core.Exceptions.SecureUtilityException;
import com.selnofen.core.log.Logger;
import com.selnofen.core.security.SecureUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Encrypts and decrypts the file contents when savinging/loading using provided password.
 */
public class SecuredFile implements IFile {
	/**
	 * Set once in the constructor and never null, so every later new File(path) call has a valid
	 * argument.
	 */
	private final String path;
	/**
	 * Every read and save goes through this one instance, so a file saved with one password can
	 * only be read back by a SecuredFile built with the same password.
	 */
	private SecureUtility crypto;

	static {
		new Logger();
	}

	/**
	 * Constructor of {@link SecuredFile} object to provide utilities for {@link File}
	 *
	 * @param path File path
	 * @param password Password
	 */
	public SecuredFile(String path, String password) throws NullPointerException{
		// Only the path is checked here. The password is passed to SecureUtility as it is.
		if (path == null) {
			throw new NullPointerException(decodeString((byte) encodedStrings[4], 368, (byte) encodedStrings[9]));
		}
		this.path = path;
		crypto = new SecureUtility(password);
	}

	/**
	 * returns full path of this file
	 */
	public String filePath() {
		return path;
	}

	/**
	 * reads the file contents and returns it
	 *
	 * @return file contents
	 * @throws SecureUtilityException
	 */
	public String read() throws SecureUtilityException {
		decodeString((byte) -encodedStrings[41], 284, (byte) encodedStrings[52]);
		File inFile = new File(path);

		// The buffer is sized from the file's byte length, taken as a char count. A 10-byte file
		// gets a 10-char buffer. The loop keeps reading until -1, so a decoded text longer or
		// shorter than that is still read in full.
		int read = 0;
		// an empty buffer would make read() return 0 forever
		char cb[] = new char[Math.max(1, (int) inFile.length())];
		IOException err;
		try (FileInputStream inputStream = new FileInputStream(inFile);
			 Reader reader = new BufferedReader(new InputStreamReader(inputStream))) {
			Writer writer = new StringWriter();

			while ((read = reader.read(cb)) != -1) {
				writer.write(cb, 0, read);
			}
			reader.close();
			inputStream.close();
			String fin = writer.toString();
			// The text is decrypted in one call, so the whole ciphertext must be collected in the
			// writer first.
			String decrypted = crypto.decrypt(fin);
			decodeString((byte) -encodedStrings[45], (short) encodedStrings[9], (byte) encodedStrings[52]);
			return decrypted;
		} catch (IOException e) {
			CaughtExceptionManager.handleException(e);
			decodeString((byte) -encodedStrings[232], 251, (byte) encodedStrings[52]);
			err = e;
		}
		err.getMessage();
		return null;

	}

	/**
	 * reads file then decrypts its contents and return in a byte array
	 *
	 * @return contents buffer read from the file
	 * @throws FileNotFoundException if file doesn't exists
	 */
	public byte[] readBytes() throws FileNotFoundException {
		decodeString((byte) -encodedStrings[5], 305, (byte) encodedStrings[52]);
		File inFile = new File(path);
		// The buffer is sized to the file's length cast to int, so the decrypted result depends on
		// that length being stable while reading.
		int bytesPerAttemp = (int) inFile.length();
		byte[] buffer = new byte[bytesPerAttemp];
		byte[] read_buffer = new byte[bytesPerAttemp];
		FileInputStream inputStream = new FileInputStream(inFile);

		try {
			int length = bytesPerAttemp;
			// One read may return fewer bytes than asked for. For a 100-byte file whose first read
			// returns 60, pos becomes 40. The next read asks for up to 40 bytes and copies them to
			// offset 60. The loop ends when pos reaches 0 or a read returns nothing.
			int count = inputStream.read(buffer, 0, bytesPerAttemp);
			int pos = length - count;
			while (count > 0 && pos > 0) {
				count = inputStream.read(read_buffer, 0, pos);
				System.arraycopy(read_buffer, 0, buffer, length - pos, count);
				pos -= count;
			}

			inputStream.close();
			return crypto.decrypt(buffer);
		} catch (IOException e) {
			CaughtExceptionManager.handleException(e);
			byte lengthOffset = (byte) encodedStrings[6];
			decodeString(lengthOffset, (short) (lengthOffset | 0x52), (byte) encodedStrings[52]);
			e.getMessage();
		} finally {
			// This runs on both the success and the failure path. Closing a FileInputStream that
			// is already closed has no effect.
			try { inputStream.close(); } catch (IOException ignored) { }
		}
		return null;
	}

	/**
	 * encrypts and saves the contents to this file
	 *
	 * @param content string content to be encrypted and stored to the file
	 */
	public void save(String content) throws IOException {
		decodeString((byte) encodedStrings[114], 268, (byte) -encodedStrings[89]);
		File outFile = new File(path);
		PrintStream ps = null;
		try {
			decodeString((byte) encodedStrings[115], (short) encodedStrings[114], (byte) -encodedStrings[89]);
			// Opening a FileOutputStream truncates any existing file, so the old ciphertext is
			// replaced, not appended to.
			ps = new PrintStream(new FileOutputStream(outFile));
			ps.print(crypto.encrypt(content));
		} catch (FileNotFoundException e) {
			CaughtExceptionManager.handleException(e);
			byte lengthOffset = (byte) encodedStrings[9];
			decodeString(lengthOffset, (short) (lengthOffset | 0x1a3), (byte) -encodedStrings[89]);
			e.getMessage();
			// Unlike read, the failure is rethrown after handling, so callers see a missing or
			// unwritable path as an exception.
			throw e;
		} finally {
			if (ps != null) {
				ps.close();
			}
		}
		return;
	}

	/**
	 * Encrypts and saves the contents to this file
	 *
	 * @param content binary content to be encrypted and stored to the file
	 * @param off not used
	 * @param len not used
	 */
	public void save(byte[] content, int off, int len) throws IOException {
		decodeString((byte) -encodedStrings[5], 326, (byte) -encodedStrings[89]);
		File outFile = new File(path);
		FileOutputStream outStream = null;
		try {
			decodeString((byte) encodedStrings[115], (short) encodedStrings[114], (byte) -encodedStrings[89]);
			outStream = new FileOutputStream(outFile);
			// The whole content array is encrypted and written out. The off and len arguments play
			// no part in what is stored.
			byte[] outBytes = crypto.encrypt(content);
			outStream.write(outBytes, 0, outBytes.length);
		} catch (FileNotFoundException e) {
			CaughtExceptionManager.handleException(e);
			byte lengthOffset = (byte) encodedStrings[9];
			decodeString(lengthOffset, (short) (lengthOffset | 0x1a3), (byte) -encodedStrings[89]);
			e.getMessage();
			throw e;
		} finally {
			if (outStream != null) {
				outStream.close();
			}
		}
	}

	/**
	 * removes the file
	 *
	 * @throws IOException if the file does not exist or can't be deleted
	 */
	public void deleteFile() throws IOException {
		decodeString((byte) 29, 164, (byte) (keyMask & 0xb3));
		File file = new File(path);
		// Deletion is tried only when the file exists. A missing file raises IOException as well,
		// so calling this twice fails the second time.
		if (file.exists()) {
			decodeString((byte) encodedStrings[115], 142, (byte) (keyMask & 0xb3));
			if (!file.delete()) {
				// The exception message is the path of the file that could not be removed.
				throw new IOException(path);
			}
		} else {
			byte lengthOffset = (byte) encodedStrings[9];
			decodeString(lengthOffset, (short) (lengthOffset | 0xd7), (byte) (keyMask & 0xb3));
			throw new IOException(decodeString((byte) (encodedStrings[255] + 1), (short) encodedStrings[52],
					(byte) -encodedStrings[41]));
		}
	}

	/**
	 * @return true if the file exists
	 */
	public boolean exists() {
		decodeString((byte) (keyMask & 0xb3), (short) encodedStrings[2], (byte) encodedStrings[114]);
		File file = new File(path);
		return file.exists();
	}

	/**
	 * @return last time when this file was modified
	 */
	public long lastModified() {
		// Starts at 0 and stays 0 if an exception is caught. File.lastModified also returns 0 for
		// a missing file, so callers cannot tell a failure from a missing file.
		long lastModified = 0;
		try {
			lastModified = new File(path).lastModified();
		} catch (Exception e) {
			CaughtExceptionManager.handleException(e);
		}
		return lastModified;
	}

	private static int opCounter = 0;
	private static int lastOpCounter = 1;

	private static int keyMask = 109;
	private static final byte[] encodedStrings = {100, -59, 108, 10, 9, -30, 8, 52, -10, 0, -22, 4, -78, -22, -9, -6, -12, 73, -75, -32, 80, -92, 9, -30, 4, -14, -2, 62, -77, -6, -28, 10, 56, -93, -4, 70, -79, -12, -12, -2, 60, -35, 12, -87, 74, -23, 5, -78, -22, -9, -6, -12, 47, 12, -87, -39, -22, 62, -86, 75, -82, -14, -4, -20, 2, -1, -20, -6, -26, 12, 60, -60, -27, -7, -27, -6, 4, -8, 21, -44, -12, -2, 60, -96, 5, -20, 3, 63, -55, -48, 0, -9, 67, -89, 6, -28, 3, 9, -30, 8, 52, -67, 45, -70, 52, -70, 55, 0, -22, 4, -47, -44, -12, -2, 34, 17, -14, -87, 4, -5, -12, 25, -64, -4, 6, -23, 66, -10, 0, -22, 4, -47, -44, -12, -2, 34, 17, -14, -87, 4, -5, -12, 51, -10, 0, -22, 4, -47, -44, -12, -2, 34, 17, -14, -87, 9, -30, 8, 52, -84, 65, 0, -22, 4, -47, -44, -12, -2, 34, 17, -14, -87, 4, -5, -12, 51, -10, 0, -22, 4, -46, -54, -9, -6, -12, 73, -91, 4, -5, -12, -14, -14, -2, 62, -79, -21, -6, -7, 68, -79, -12, -12, -2, 60, -23, 5, -14, -87, -10, -16, -2, -24, 6, 22, -44, -12, -2, 52, -10, -14, 5, -79, -12, -12, -2, 60, -55, -42, -14, 75, -79, -18, -15, -2, 1, 47, 3, -76, -7, -22, 62, -86, 75, -77, -10, -16, -2, -24, 6, 46, 5, -89, 6, -28, 3, 37, 17, -14, -87, -10, -16, -2, -24, 6, 22, -44, -12, -2, 52, -10, 0, -22, 4, -47, -44, -12, -2, 34, 17, -14, -87, -10, -16, -2, -24, 6, 22, -44, -12, -2, 52, -10, -14, 5, -79, -12, -12, -2, 60, -79, -18, -15, -2, 1, 47, 3, -77, -10, -16, -2, -24, 2, -14, -2, 62, -28, 6, -19, -10, -8, 66, -10, 0, -22, 4, -47, -44, -12, -2, 34, 17, -14, -87, 4, -5, -12, 25, -64, -4, 6, -23, 66, -10, 0, -22, 4, -46, -54, -9, -6, -12, 73, -91, 4, -5, -12, -14, -14, -2, 62, -79, -21, -6, -7, 68, -79, -12, -12, -2, 60, -14, -87, 60, 27, -36, -87, -12, -12, -2, 60, -87, -10, -14, 75, -78, -28, 6, -19, -10, 9, -30, 8, 52, -10, 0, -22, 4, -92, 9, -30, 8, 60, -77, -6, -28, 10, 56, -93, -4, 70, -79, -12, -12, -2, 60, -89, 6, -28, 3, 63, -35, 12, -87, 4, -5, -12, 51, -10, 0, -22, 4, -47, -44, -12, -2, 34, 17, -14, -87, 96, -66, -53, -8, -15, 6, -18, -15, 49, 17, -14, -87};

	/**
	 * Decodes a string stored in {@link #encodedStrings}. Some callers discard the result.
	 */
	private static String decodeString(byte lengthOffset, int indexOffset, byte seed) {
		byte[] data = encodedStrings;
		int length = 52 - lengthOffset;
		byte[] out = new byte[length];
		int last = length - 1;
		int index = 423 - indexOffset;
		int value = seed + 67;
		int pos = 0;
		while (true) {
			out[pos] = (byte) value;
			if (pos == last) {
				break;
			}
			pos++;
			byte delta = data[index];
			lastOpCounter = (opCounter + 119) % 128;
			value = value - delta - 9;
			index++;
			lastOpCounter = (opCounter + 79) % 128;
		}
		// The String(byte[], int) constructor with a high byte of 0 maps each byte to one char.
		// Interning makes repeated decodes of the same string return one shared instance.
		return new String(out, 0).intern();
	}
}
