/*
 * Declares a file abstraction that exposes a path, reads content as text or bytes, writes,
 * deletes, and reports existence and modification time.
 */
package com.selnofen.core.io;

import java.io.FileNotFoundException;
import java.io.IOException;

public interface IFile {

	public abstract String filePath();

	public abstract String read();

	public abstract byte[] readBytes() throws FileNotFoundException;

	public abstract void save(String content) throws IOException;

	/**
	 * Unlike the text overload, this one takes a byte array with an offset and length.
	 */
	public abstract void save(byte content[], int off, int len) throws IOException;

	public abstract void deleteFile() throws IOException;

	public abstract boolean exists();

	public abstract long lastModified();


}
