/*
 * Wraps one file path so that text and bytes saved to it pass through an ISecureUtility for
 * encryption, and reads pass back through it for decryption. Every operation builds a fresh File
 * from the stored path, and no stream stays open between calls. The only shared state is that path
 * and the SecureUtility built from the key at construction. Reads report most I/O failures to
 * CaughtExceptionManager and return null. Saves report a failure to open the file and then rethrow
 * it. Delete, exists and lastModified query the file system directly, with no encryption.
 */
package com.selrotor.core.io;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.Exceptions.SecureUtilityException;
import com.selrotor.core.log.Logger;
import com.selrotor.core.security.ISecureUtility;
import com.selrotor.core.security.SecureUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Arrays;

/**
 * Allows access to files encrypted with a static SecretKey.
 */
@SuppressWarnings("unused")
public class SecuredFile implements IFile {
    private final String path;
    /**
     * Built once from the key in the constructor, so every read decrypts and every save encrypts
     * through this one instance.
     */
    private ISecureUtility secureUtility;

    /**
     * Create a new SecuredFile object, using the given path to the file and a static SecretKey.
     * @param filePath The path to the file to manage.
     * @param privateKey the SecretKey to encrypt and decrypt the file.
     */
    public SecuredFile(String filePath, String privateKey)throws NullPointerException {
        // Only the path is checked here; the key goes to SecureUtility without a null check.
        if (filePath == null) throw new NullPointerException(decodeString(0, 43, '\uc7e8').intern());
        this.path = filePath;
        this.secureUtility = new SecureUtility(privateKey);
    }

    @Override
    public String filePath() {
        return path;
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    public String read() throws SecureUtilityException {
        final char[] buffer;
        String result = null;
        Reader reader = null;
        InputStream in = null;

        decodeString(43, 17, '\0').intern();
        final File file = new File(path);


        // an empty buffer would make read() return 0 forever
        buffer = new char[Math.max(1, (int) file.length())];

        try {

            in = new FileInputStream(file);

            // InputStreamReader without a charset uses the platform default, the same one
            // PrintStream uses in save(String), so text saved there reads back the same on one
            // platform.
            reader = new BufferedReader(new InputStreamReader(in));
            final StringWriter out = new StringWriter();

            int numRead;

            // The buffer only sets the chunk size; the loop keeps reading until -1, so the whole
            // stream is read even if the file grew after length() was taken.
            while ((numRead = reader.read(buffer)) != -1) {
                out.write(buffer, 0, numRead);
            }
            reader.close();
            in.close();

            // The whole file content is decrypted as one string; if an IOException occurs first,
            // this step is skipped and result stays null.
            result = secureUtility.decrypt(out.toString());

            decodeString(60, 29, '\0').intern();
        } catch (IOException ex) {
            CaughtExceptionManager.handleException(ex);
            decodeString(89, 37, '\0').intern();
        } finally {

            // On the success path reader and in are already closed; closing them here matters when
            // an exception skipped those calls.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) { }
            }
        }
        return result;
    }

    @Override
    public byte[] readBytes() throws FileNotFoundException {
        // Opening the FileInputStream happens before the try, so its FileNotFoundException reaches
        // the caller, unlike other IOExceptions.
        decodeString(126, 22, '\0').intern();
        File file = new File(path);
        int fileLength = (int) file.length();
        byte[] fileData = new byte[fileLength];
        byte[] tempFileData = new byte[fileLength];
        int totalCount = fileLength;
        int readCount;
        InputStream is = new FileInputStream(file);
        try {
            readCount = is.read(fileData, 0, fileLength);
            fileLength -= readCount;

            while (readCount > 0 && fileLength > 0) {
                // just read rest of file
                readCount = is.read(tempFileData, 0, fileLength);
                // For a 10-byte file whose first read returns 6, fileLength becomes 4, the next
                // read fills tempFileData[0..4), and that is copied into fileData starting at 10 -
                // 4 = 6.
                System.arraycopy(tempFileData, 0, fileData, totalCount - fileLength, readCount);
                fileLength -= readCount;
            }

            // Setting is to null after closing keeps the finally block from closing it a second
            // time.
            is.close();
            is = null;

            return secureUtility.decrypt(fileData);
        } catch (IOException ex) {
            CaughtExceptionManager.handleException(ex);
            decodeString(148, 44, '\0').intern();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) { }
            }
        }
        // Reached only when an IOException was caught inside the try.
        return null;
    }

    @Override
    public void save(String contents) throws IOException {
        decodeString(192, 18, '\0').intern();
        File file = new File(path);
        PrintStream ps = null;
        try {
            decodeString(210, 35, '\0').intern();
            // FileOutputStream without the append flag truncates, so each save replaces the whole
            // file.
            ps = new PrintStream(new FileOutputStream(file));
            // PrintStream reports write failures through checkError rather than exceptions, so
            // only a failure to open the file surfaces, as the rethrown FileNotFoundException.
            ps.print(secureUtility.encrypt(contents));
        } catch (FileNotFoundException ex) {
            CaughtExceptionManager.handleException(ex);
            decodeString(245, 52, '\u4b0f').intern();
            throw ex;
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
    }

    @Override
    public void save(byte[] data, int offset, int length) throws IOException {
        decodeString(297, 22, '\u3838').intern();
        File file = new File(path);
        OutputStream os = null;
        try {
            decodeString(210, 35, '\0').intern();
            os = new FileOutputStream(file);
            // Only data[offset, offset + length) is encrypted; for example, offset 2 and length 3
            // encrypt bytes 2, 3 and 4.
            byte[] encryptedBytes = secureUtility.encrypt(Arrays.copyOfRange(data, offset, offset + length));
            os.write(encryptedBytes,0,encryptedBytes.length);
        } catch (FileNotFoundException ex) {
            CaughtExceptionManager.handleException(ex);
            decodeString(245, 52, '\u4b0f').intern();
            throw ex;
        } finally {
            if (os != null) {
                // close() may throw an IOException here, and it propagates because the method
                // declares it.
                os.close();
            }
        }
    }

    @Override
    public void deleteFile() throws IOException {
        decodeString(319, 23, '\u00e9').intern();
        File file = new File(path);
        if (file.exists()) {
            decodeString(342, 35, '\uc920').intern();
            // File.delete returns false instead of throwing, so that case becomes an IOException
            // carrying the path.
            if (!file.delete()) {
                throw new IOException(path);
            }
        } else {
            decodeString(377, 52, '\0').intern();
            String message = decodeString(429, 14, '\0').intern();
            // A missing file is also an error, so this method returns normally only after a file
            // was actually removed.
            throw new IOException(message);
        }
    }

    @Override
    public boolean exists() {
        decodeString(443, 19, '\0').intern();
        File file = new File(path);
        return file.exists();
    }

    @Override
    public long lastModified() {
        try {
            File file = new File(path);
            // File.lastModified returns 0 when the file does not exist or cannot be read, the same
            // value the catch returns.
            return file.lastModified();
        } catch (Exception ex) {
            CaughtExceptionManager.handleException(ex);
            return 0;
        }
    }

    // The below is used for string obfuscation.
	private static long key = 2487865945273071936L;
	private static char[] encodedChars = new char[] {};
	static {
		// Runs once when the class is initialized, creating a Logger that is not stored.
		new Logger();
	}

	/**
	 * Each output char is encodedChars[offset + i] XORed with i times key and with mask, cut to
	 * its low 16 bits; with a zero mask, only the key term changes the char.
	 */
	private static String decodeString(int offset, int length, char mask) {
		char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			chars[i] = (char) (encodedChars[offset + i] ^ i * key ^ mask);
		}
		return new String(chars);
	}
}
