/*
 * Keeps one value of type T in a SecuredFile by turning it into bytes with a SerializeUtility on
 * save and back into a T on read. The file and serializer come in through the package-private
 * constructor, so a subclass chooses both and every operation works on that same file. Exception
 * messages are built at run time by decodeString from stringTable.
 */
package com.selnofen.core.storage;

import com.selnofen.core.Exceptions.CaughtExceptionManager;
import com.selnofen.core.io.SecuredFile;
import com.selnofen.core.log.Logger;
import com.selnofen.core.util.SerializeUtility;

import java.io.FileNotFoundException;
import java.io.IOException;

class BaseFilePersistence<T> implements IPersistence<T> {
    /**
     * Delta table that decodeString walks; callers also index it directly to derive the arguments
     * they pass.
     */
    private static final byte[] stringTable = {116, -95, 38, 53, 2, -13, 71, -77, 84, -83, 18, -21, 17, 69, -46, -39, 9, 0, 76,
            -79, 13, -8, 5, 2, -17, 13, 4, -3, 60, -1, 9, -13, 13, -5, -78, 18, -21, 17, 61, -1, 9, -13, 13, -5, -78, 2,
            -13, 71, -77, 84, -80, 15, -18, 0, 83, -46, -39, 9, 0, 76, -73, -5, -2, -5, 1, -1, -7, 7, -15, 15, 61, -1,
            9, -13, 13, -67, 2, -13, 71, -77, 84, -68, -1, -7, 7, -15, 15, 69, -70, -3, -3, 7, 55, 14, -5, -78, 13, 4,
            -3, 60, -1, 9, -13, 13, -70, -3, -3, 7, 69, -68, -11, 10, -14, 83, -78, -1, -5, 84, -69, -19, 15, -10, -1,
            1, 69, 14, -5, -78};

    private SecuredFile file;
    private SerializeUtility<T> serializer;

    static {
        // Runs once when the class is initialized; the created Logger is not kept.
        new Logger();
    }

    // Builds a string from the byte table; several callers ignore the result.
    private static String decodeString(byte seed, byte offset, byte length) {
        byte[] table = stringTable;
        // The result has length + 11 characters and reads length + 10 table entries, starting at
        // table[96 - offset] because index is advanced before its first use; for example, length 2
        // gives 13 characters built from table[96 - offset] through table[107 - offset].
        int size = length + 11;
        byte[] out = new byte[size];
        int last = size - 1;
        int current = seed + 99;
        int index = 95 - offset;
        int i = 0;
        while (true) {
            out[i] = (byte) current;
            index++;
            if (i == last) {
                // With a high byte of zero, each byte becomes the character with the same unsigned
                // value, 0 to 255, and intern returns the pooled instance.
                return new String(out, 0).intern();
            }
            i++;
            current -= table[index];
        }
    }

    BaseFilePersistence(SecuredFile file,
                        SerializeUtility<T> serializer) {
        this.file = file;
        this.serializer = serializer;
    }


    @Override
    public void save(T value) throws IOException, NullPointerException {
        decodeString((byte) (stringTable[12] - 1), stringTable[38], stringTable[17]);
        file.filePath();
        // A null value is rejected before serialization, so the file on disk is left as it was.
        if(value != null) {
            byte[] data = serializer.toBytes(value);
            // Writes the whole serialized array, from offset 0 for its full length.
            file.save(data, 0 ,data.length);
        }
        else {
            byte b = stringTable[17];
            throw new NullPointerException(decodeString(b, (byte) (b | 0x5c), (byte) -stringTable[110]));
        }
    }

    @Override
    public T read() throws FileNotFoundException {
        decodeString(stringTable[51], stringTable[6], stringTable[17]);
        T obj = null;
        file.filePath();
        // When the file is absent, read returns null rather than throwing, so callers must handle
        // null.
        if(file.exists()) {
            byte[] data = file.readBytes();
            // The cast is unchecked under erasure, so a mismatched stored type shows up as a
            // ClassCastException where the caller uses the result.
            obj = (T) serializer.fromBytes(data);
        }
        else {
            byte b1 = stringTable[17];
            decodeString(stringTable[51], b1, (byte) (b1 | 0x16));
            file.filePath();
        }
        return obj;
    }

    @Override
    public void delete() {
        if(file.exists()){
            try {
                file.deleteFile();
            }
            catch (IOException e){
                // The IOException is reported and not rethrown, so callers get no sign that the
                // file is still there.
                CaughtExceptionManager.handleException(e);
                byte b = stringTable[64];
                decodeString(b, (byte) (b | 0x1e), (byte) -stringTable[11]);
                file.filePath();
            }
        }
    }

    @Override
    public long lastSavedTimestamp() {
        return file.lastModified();
    }
}
