package com.selrotor.core.io;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A Generic file which can be used for file operations.
 * 
 */
public interface IFile {
	/**
	 * Save given data to file
	 * 
	 * @param data
	 *            A data to write to file.
	 * @param offset
	 *            The offset in data array from which to write.
	 * @param length
	 *            The number of bytes to write.
	 * 
	 * @throws IOException
	 */
	public void save(byte[] data, int offset, int length) throws IOException;

	/**
	 * Save the given string rep. to file.
	 * 
	 * @param data
	 *            The string representation to save to file.
	 * 
	 * @throws IOException
	 */
	public void save(String data) throws IOException;

	/**
	 * Read file and return string with file content.
	 * 
	 * @return {@code null} if file doesn't exist or problem with EOF US_ASCII
	 *         (see {@link String}) input to be converted to string format.
	 * 
	 */
	public String read();

	/**
	 * Read file and return a byte array with file content.
	 * 
	 * @return {@code byte[]} read of the given file.
	 * 
	 * @throws FileNotFoundException
	 */
	public byte[] readBytes() throws FileNotFoundException;

	/**
	 * Check if file exists.
	 * 
	 * @return {@code true} if file exists and {@code false} otherwise.
	 */
	public boolean exists();

	/**
	 * Delete current file object.
	 * 
	 * @throws IOException
	 */
	public void deleteFile() throws IOException;

	/**
	 * Returns the file's path.
	 * 
	 * @return The file's canonical path or normal path prefixed with current
	 *         dir.
	 */
	public String filePath();

	/**
	 * Returns the time that the file was last modified.
	 * <p>
	 * The result of this method is undefined if a file by this name does not
	 * exist.
	 * 
	 * @return A long value representing the time the file was last modified,
	 *         measured in milliseconds since the epoch (00:00:00 GMT, January
	 *         1, 1970), or {@code 0L} if the file does not exist or if an I/O
	 *         error occurs.
	 */
	public long lastModified();

}
