package com.selrotor.core.io;

import com.selrotor.core.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.TreeSet;

/**
 * Helper utils to be used on files.
 * 
 */
public class FilesHelper {
	static {
		new Logger();
	}

	/**
	 * Write to file in given folder the string given.
	 * 
	 * @param folder
	 *            is the folder of the file we want to use
	 * 
	 * @param file
	 *            is the name of the file we want to use
	 * 
	 * @param data
	 *            is a full content of the file we want to save
	 * 
	 * @return true on successful writing, false otherwise.
	 */
	public static boolean writeToFileWithStatus(String folder, String file,
			String data) {
		PrintStream stream = null;
		try {
			ensureDirectory(folder);
			File f = new File(folder, file);
			stream = new PrintStream(new FileOutputStream(f));
			stream.print(data);
			stream.close();
		} catch (FileNotFoundException e) {
			decodeString(new int[] {}, "", false).intern();
			if (stream != null) {
				stream.close();
				return false;
			}
			return false;
		}
		return true;
	}

	/**
	 * Write to file in given folder the bytes given
	 * 
	 * @return true if success and false otherwise
	 */

	public static boolean writeToFileWithStatus(String folder, String file,
			byte[] data) {
		OutputStream stream = null;
		ensureDirectory(folder);
		File f = new File(folder, file);
		try {
			stream = new FileOutputStream(f);
			stream.write(data);

		} catch (FileNotFoundException e) {
			decodeString(new int[] {}, "", false).intern();
			return false;
		} catch (IOException e) {
			decodeString(new int[] {}, "", true).intern();
			return false;
		} finally {
			if (stream != null)
				try {
					stream.close();
				} catch (IOException ex) {
					decodeString(new int[] {}, "", true).intern();
				}
		}
		return true;
	}

	/**
	 * Ensures that the given folder will exist.
	 * 
	 * @param folderString
	 * @return true if exists or was created, false otherwise
	 */
	private static boolean ensureDirectory(String folderString) {
		try {
			// Build folder only if it does not exist
			File f = new File(folderString);
			return (!f.exists() ? f.mkdirs() : true);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Read file content by path.
	 * 
	 * @param folder
	 *            The folder of the file to read.
	 * @param file
	 *            The name of the file to read.
	 * 
	 * @return string with file content.
	 */
	public static String readFromFile(String folder, String file) {
		File f = new File(folder, file);
		byte[] fileContent = new byte[(int) f.length()];
		InputStream fis = null;
		try {
			fis = new FileInputStream(f);
			try {
				fis.read(fileContent);
				fis.close();
			} catch (IOException e) {
				try { fis.close(); } catch (IOException ignored) { }
				return null;
			}
			String retVal = new String(fileContent);
			return retVal;
		} catch (FileNotFoundException e) {
			return null;
		}

	}

	/**
	 * Check if file exists.
	 * 
	 * @param path
	 *            The file full path to check if exist
	 * 
	 * @return true if exists, false otherwise.
	 */
	public static boolean exists(String path) {
		File f = new File(path);
		return f.exists();
	}

	/**
	 * Get last modified date of file
	 * 
	 * @param folder
	 *            folder path
	 * @param file
	 *            file name
	 * @return last modified date
	 */
	public static long lastModified(String folder, String file) {
		long mTime = new File(folder, file).lastModified();
		return mTime;
	}

	public static TreeSet<String> getSortedDirectoryContents(String dir) {
		File[] files;
		try {
			files = new File(dir).listFiles();
			TreeSet<String> dirNames = new TreeSet<String>();
			for (int i = 0; i < files.length; i++)
				dirNames.add(files[i].getName());
			return dirNames;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Deletes a file
	 * 
	 * @return true if the file was deleted, false otherwise
	 */
	public static boolean deleteFile(String parentFolder, String file) {
		try {
			File f = new File(parentFolder, file);
			return f.delete();
		} catch (Exception e) {
			return false;
		}
	}

	public static long getFileSize(String parentFolder, String file) {
		long fileSize = 0;
		try {
			File f = new File(parentFolder, file);
			return f.length();
		} catch (Exception e) {
			return fileSize;
		}
	}

	/**
	 * Copy files
	 * 
	 * @param src
	 *            source file
	 * @param dst
	 *            destination file
	 * @throws IOException
	 */
	public static void copyFile(File src, File dst) throws FileNotFoundException,
	IOException {
		try (InputStream in = new FileInputStream(src);
			 OutputStream out = new FileOutputStream(dst)) {

			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		}
	}

	private static char[] lookupTable = {};
	private static String decodeString(int[] indexes, String encoded, boolean reverse) {
		byte[] bytes;
		try {
			bytes = (encoded == null
					? null
							: encoded.getBytes(""));
		} catch (UnsupportedEncodingException e) {
			throw sneakyThrow(e);
		}
		//Init
		int offset = indexes[0];
		int length = indexes[1];
		int shift = indexes[2];
		int rotation = indexes[3];
		char[] chars = new char[length];
		System.arraycopy(lookupTable, offset, chars, 0, length);
		if (bytes != null) {
			char[] copy = new char[length];
			char prev = 0;
			for (int i = 0; i < length;++i) {
				if (bytes[i] != 1) {
					copy[i] = (char)((chars[i] << 1) - prev);
				} else {
					copy[i] = (char)((chars[i] << 1) + 1 - prev);
				}
				prev = copy[i];
			}
			chars = copy;
		}
		if (rotation > 0) {
			char[] copy = new char[length];
			System.arraycopy(chars, 0, copy, 0, length);
			System.arraycopy(copy, 0, chars, length - rotation, rotation);
			System.arraycopy(copy, rotation, chars, 0, length - rotation);
		}
		if (reverse) {
			char[] copy = new char[length];
			for (int i = 0; i < length;++i) {
				copy[i] = chars[length - i - 1];
			}
			chars = copy;
		}
		if (shift > 0) {
			for (int i = 0; i < length;++i) {
				chars[i] -= indexes[2];
			}
		}
		return new String(chars);
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
