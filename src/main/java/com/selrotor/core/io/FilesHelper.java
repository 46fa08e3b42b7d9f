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

	private static char[] p = {};
	private static String decodeString(int[] A, String s, boolean rf) {
		byte[] str;
		try {
			str = (s == null
					? null
							: s.getBytes(""));
		} catch (UnsupportedEncodingException e) {
			throw sneakyThrow(e);
		}
		//Init
		int abC = A[0];
		int div = A[1];
		int minus = A[2];
		int realOffset = A[3];
		char[] tmp = new char[div];
		System.arraycopy(p, abC, tmp, 0, div);
		if (str != null) {
			char[] tmp2 = new char[div];
			char prev = 0;
			for (int i = 0; i < div;++i) {
				if (str[i] != 1) {
					tmp2[i] = (char)((tmp[i] << 1) - prev);
				} else {
					tmp2[i] = (char)((tmp[i] << 1) + 1 - prev);
				}
				prev = tmp2[i];
			}
			tmp = tmp2;
		}
		if (realOffset > 0) {
			char[] tmp2 = new char[div];
			System.arraycopy(tmp, 0, tmp2, 0, div);
			System.arraycopy(tmp2, 0, tmp, div - realOffset, realOffset);
			System.arraycopy(tmp2, realOffset, tmp, 0, div - realOffset);
		}
		if (rf) {
			char[] tmp2 = new char[div];
			for (int i = 0; i < div;++i) {
				tmp2[i] = tmp[div - i - 1];
			}
			tmp = tmp2;
		}
		if (minus > 0) {
			for (int i = 0; i < div;++i) {
				tmp[i] -= A[2];
			}
		}
		return new String(tmp);
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
