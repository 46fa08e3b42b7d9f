/*
 * Keeps a size-capped folder of persisted items, one file per item named by the item's timestamp,
 * and deletes the oldest files when the folder grows past its capacity. The constructor clamps the
 * capacity, creates or checks the directory, and sums the sizes of existing files into a running
 * total. put, replace and the removal paths then adjust that total as they write or delete files.
 * Reads and writes go through the persistence object from getPersistence, and age order comes from
 * sorting file names as numbers.
 */
package com.selnofen.core.io;

import com.selnofen.core.Exceptions.CaughtExceptionManager;
import com.selnofen.core.log.ILogger;
import com.selnofen.core.log.Logger;
import com.selnofen.core.storage.IPersistence;
import com.selnofen.core.storage.SecuredFilePersistence;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * The item's timestamp becomes its file name, so two items with the same timestamp share one file
 * and a later put overwrites the earlier one.
 */
public class BaseRestrictedFolder<T extends IRestrictedFolderItem> implements IRestrictedFolder<T> {
    /**
     * Capacities are byte counts built from powers of 1024; the constructor clamps any requested
     * capacity to the range CAPACITY_100B through CAPACITY_1GB.
     */
    public static final long CAPACITY_100B = 100;
    public static final long CAPACITY_100KB = 102400L;
    public static final long CAPACITY_100MB = 104857600L;
    public static final long CAPACITY_10KB = 10240L;
    public static final long CAPACITY_10MB = 10485760L;
    public static final long CAPACITY_1GB = 1073741824L;
    public static final long CAPACITY_1KB = 1024;
    public static final long CAPACITY_1MB = 1048576L;
    // Packed table from which the messages and the persistence key are decoded
    private static final byte[] STRING_DATA = {112, -47, -117, 1, 11, 0, -6, 67, -1, 9, -13, 13, -75, 6, -20, 63, 26, -5, -78, 11,
            0, -6, 67, -1, -5, 1, 76, -1, 9, -13, 13, -70, -3, -3, 7, 69, -69, -19, 15, -10, -1, 1, 83, -65, -11, -6,
            13, 4, -3, -21, 89, -13, 13, -79, -7, 17, -13, 0, 9, 5, -5, -5, 7, -12, 1, -6, 19, -8, -5, -5, 75, -1, -5,
            1, 76, -1, 9, -13, 13, -87, 14, -3, 7, 69, -87, 22, -18, 83, -78, -1, -5, 84, -87, 5, 9, -11, 0, 15, -9, 2,
            -15, 76, -1, -20, 3, 69, -68, -5, -9, 13, 2, -17, 5, -3, -7, 89, -78, 9, -4, -11, 12, 3, -13, 82, -68, -11,
            10, -14, 83, -78, -1, -5, 84, -69, -19, 15, -10, -1, 1, 83, -78, -1, -3, 82, -73, -11, 84, -67, -12, -6, 9,
            8, 68, -66, -3, 69, -67, -15, 13, 4, -19, 15, 1, -5, 1, 76, -1, 9, -13, 13, -82, 13, -14, -2, 9, -8, 11, -5,
            7, 71, -75, 6, -20, 63, 26, -5, -78, 5, 9, -11, 15, 36, -34, -17, -1, 20, -11, 38, -35, -3, 7, 32, -41, -5,
            -2, 3, 9, -5, 7, 21, -19, -14, -1, 2, 9, 6, -17, 11, -6, 1, -5, 75, -1, 9, -13, 13, -79, 13, -8, 5, 2, -17,
            84, -78, -1, -5, 84, -86, 21, -11, 3, 5, 2, -15, 37, -29, 8, -1, -14, -1, 41, -26, -20, 81, -1, 9, -13, 13,
            -78, -1, 79, -70, -3, -3, 7, -3, 14, -3, 27, -43, 15, -8, 69, -1, 2, -15, 37, -29, 8, -1, -14, -1, 41, -26,
            -20, 81, -1, -34, 3, -7, 13, 5, -1, 1, 68, -68, -5, -9, 13, 2, -17, 5, -3, -7, 89, -73, -10, 83, -78, -1,
            -5, 84, -65, 65, -68, -5, -9, 13, 2, -17, 5, -3, -7, 13, -8, -2, -7, 17, 61, -1, 9, -13, 13, -75, 6, -20,
            63, 26, -5, -78, -31, -18, 14, 69, -50, -19, -14, -1, 2, 9, 6, -17, 15, 1, 68, -38, -41, 3, 8, -1, -13, 82,
            -70, -3, -3, 7, -14, 83, -69, -9, 11, -15, -7, 9, -4, 11, -6, 1, 78, -75, 6, -20, -12, 1, -6, 19, -8, -5,
            -5, 75, -1, 9, -13, 13, -75, 6, -20, 63, 26, -5, -78, 13, -15, 2, 9, 4, -17, 17, 33, -37, -9, 13, 2, -17, 5,
            -3, -7, 38, -22, -17, 21, 61, -1, 2, -15, 46, -35, -3, 7, 31, -44, 3, 2, 41, -37, -10, 8, 67, -1, -31, -18,
            14, 19, -19, -14, -1, 2, 9, 6, -17, 15, 1, 30, -41, 3, 8, -1, -13, 74, -1, 9, -13, 13, -87, 8, -3, 7, 2, -5,
            7, 71, -68, -5, -9, 13, 2, -17, 5, -3, -7, 63, 26, -5, -78, 13, -15, 2, 9, 4, -17, 17, 33, -37, -9, 13, 2,
            -17, 5, -3, -7, 38, -22, -17, 21, 61, -1, 9, -13, 13, -5, -78, 5, 9, -11, 15, 36, -34, -17, -1, 20, -11, 38,
            -35, -3, 7, 32, -41, -5, -2, 3, 9, -5, 7, 21, -19, -14, -1, 2, 9, 6, -17, 11, -6, 1, -5, 75, -1, 9, -77, 12,
            -23, 88, -67, 2, -15, 15, -2, -6, -11, -5, 89, -69, -19, 21, -2, 0, 1, -1, 1, 68, -13, 13, -82, 13, -8, -2,
            -7, 13, -5, 7, 71, -79, 3, 8, -1, -14, -1, -23, -14, -1, 15, 1, 68, -68, -5, -9, 13, 2, -17, 5, -3, 9, 4,
            -14, 83, -65, -17, 13, 69, -78, -1, -5, 84, -83, -2, 5, 0, 1, -3, -2, 15, 1, 68, -89, 20, -15, 70, -9, -5,
            -2, 3, 13, 33, -37, -9, 13, 2, -17, 5, -3, -7, 52, -51, 15, -10, -1, 15, -9, 11, -2, 61, -1, 13, -8, -2, -7,
            17, 61, -1, -5, 1, 76, -1, 9, -13, 13, -79, 13, -8, 5, 2, -17, 84, -78, -1, -5, 84, -86, 21, -11, 3, 5, 13,
            -11, 4, 11, -2, -2, 61, -1, 9, -13, 13, -75, 6, -20, 63, 26, -5, -78, 13, -11, 4, 11, -2, -2, 61, -1, -5, 1,
            76, -1, -5, 5, -11, 11, 8, -11, 3, -17, 25, -19, 11, -6, 1, 27, -18, -12, -4, 16, -9, 11, -2, 61, -1, 5, 9,
            -11, 15, 36, -34, -17, -1, 20, -11, 38, -35, -3, 7, 32, -41, -5, -2, 3, 9, -5, 7, 21, -19, -14, -1, 2, 9, 6,
            -17, 11, -6, 1, -5, 75, -1};
    protected static final ILogger logger = new Logger();
    /**
     * Guards totalSize and the file writes and deletes made by the methods that synchronize on it.
     */
    final private Object lock = new Object();
    final private File directory;
    /**
     * Running byte total of the files in the folder; every write or delete must adjust it, or
     * eviction will trigger too early or too late.
     */
    private long totalSize;
    final private long capacity;

    public BaseRestrictedFolder(String directoryName, long capacity) throws IOException {
        this(new File(directoryName), capacity);
    }

    public BaseRestrictedFolder(File directory, long capacity) throws IOException {
        directory.getAbsolutePath();
        // For example, a request of 50 becomes 100, one of 2^31 becomes 1073741824, and 10240
        // stays 10240.
        this.capacity = Math.min(Math.max( capacity, CAPACITY_100B), CAPACITY_1GB);
        this.directory = directory;
        this.ensureDirectory();
        // Seeded from disk, so a folder that is reopened counts the files it already holds toward
        // the capacity.
        this.totalSize = computeFolderSize(this.directory);
    }

    private void ensureDirectory() throws IOException {
        if (!this.directory.exists()) {
            // mkdirs also creates missing parent directories; if it returns false, construction
            // fails with an IOException.
            if (!this.directory.mkdirs()) {
                byte seed = (byte) -STRING_DATA[198];
                String message = decodeString(seed, (short) (seed | 0x40), (byte) STRING_DATA[729]);
                throw new IOException(message);
            }
        } else if (!this.directory.isDirectory()) {
            // A path that exists but is a plain file is rejected instead of being used.
            throw new IllegalArgumentException(decodeString((byte) (STRING_DATA[197] + 1), 283, (byte) (STRING_DATA[250] - 1)));
        }
    }

    /**
     * Only the top level is read, with no recursion; any entry that is not a plain file makes the
     * constructor fail.
     */
    private static long computeFolderSize(File directory) {
        long result = 0;
        File[] files = directory.listFiles();
        for (File file : files) {
            // The folder may only contain plain item files
            if (!file.isFile()) {
                throw new IllegalStateException(decodeString((byte) STRING_DATA[250], 583, (byte) STRING_DATA[191]));
            }
            result += file.length();
        }
        return result;
    }

    @Override
    public String put(T value) {
        String name = null;
        synchronized (this.lock) {
            if (value.isValid()) {
                String timestampName = String.valueOf(value.getItemTimestamp());
                File file = new File(this.directory, timestampName);
                // The old file's size is subtracted first, because saveItem adds the new file's
                // full length after it writes.
                if (file.exists()) {
                    this.totalSize -= file.length();
                }
                if (saveItem(value, file)) {
                    name = timestampName;
                } else {
                    // On failure the size of whatever file is left is added back, so the total
                    // again matches the disk.
                    this.totalSize += file.length();
                }
            }
        }
        return name;
    }

    /**
     * Writes the item, adds its length to totalSize, and then evicts files while the folder is
     * over capacity. Returns whether the new file still exists afterwards.
     */
    private boolean saveItem(T value, File file) {
        if (!value.isValid()) {
            return false;
        }
        IPersistence<T> persistence = this.getPersistence(file.getAbsolutePath());
        try {
            persistence.save(value);
        } catch (IOException e) {
            CaughtExceptionManager.handleException(e);
            return false;
        }
        this.totalSize += file.length();
        File oldestFile = findOldestFile();
        // Evict the oldest files while the folder exceeds its capacity
        while (this.totalSize > this.capacity && file.exists()) {
            this.totalSize -= oldestFile.length();
            oldestFile.delete();
            oldestFile = findOldestFile();
        }
        return file.exists();
    }

    @Override
    public String replace(T item, String key) throws FileNotFoundException {
        synchronized (this.lock) {
            File file = new File(this.directory, key);
            if (!file.exists()) {
                throw new FileNotFoundException();
            }
            // Subtracted before saveItem so the rewritten file is not counted twice.
            this.totalSize -= file.length();
            if (!saveItem(item, file)) {
                this.totalSize += file.length();
                // A failed rewrite also drops the key, so the caller gets null and the stale item
                // is not kept.
                remove(key);
                key = null;
            }
        }
        return key;
    }

    @Override
    public String replace(T t) throws FileNotFoundException {
        return replace(t, String.valueOf(t.getItemTimestamp()));
    }

    @Override
    public T remove(String key) {
        // The item is read and then deleted, so the caller receives the stored value as it was
        // just before removal.
        T loadItem;
        synchronized (this.lock) {
            loadItem = loadItem(new File(this.directory, key), true);
        }
        return loadItem;
    }

    @Override
    public T remove(T t) {
        return remove(String.valueOf(t.getItemTimestamp()));
    }

    @Override
    public T remove() {
        // Each step takes the lock separately, so the loop as a whole is not atomic with other
        // callers.
        String key = getOldestKey();
        if (key == null) {
            return null;
        }
        T item = remove(key);
        // Invalid items are dropped until a valid one is found
        while (item != null && !item.isValid()) {
            key = getOldestKey();
            if (key == null) {
                return null;
            }
            item = remove(key);
        }
        return item;
    }

    @Override
    public boolean contains(String key) {
        // Only checks that the file exists; the item is neither read nor checked for validity.
        return new File(this.directory, key).exists();
    }

    @Override
    public boolean contains(T t) {
        return contains(String.valueOf(t.getItemTimestamp()));
    }

    @Override
    public String getOldestKey() {
        // Returns the name of the file with the smallest numeric name, or null when the folder is
        // empty.
        String str = null;
        File oldestFile = findOldestFile();
        if (oldestFile != null) {
            str = oldestFile.getName();
        }
        return str;
    }

    @Override
    public String getOldestValidKey() {
        synchronized (this.lock) {
            File file = findOldestFile();
            T loadItem = loadItem(file, false);
            // Invalid and unreadable items are deleted until a valid one is found
            while (file != null && (loadItem == null || !loadItem.isValid())) {
                // loadItem with deletion only deletes when the read succeeds, so an unreadable
                // file is deleted here directly and its size subtracted.
                if (loadItem(file, true) == null) {
                    this.totalSize -= file.length();
                    file.delete();
                }
                file = findOldestFile();
                loadItem = loadItem(file, false);
            }
            // Null means no valid item remains, after invalid and unreadable files have been
            // purged.
            return file == null ? null : file.getName();
        }
    }

    @Override
    public T peek(String str) {
        T loadItem;
        synchronized (this.lock) {
            loadItem = loadItem(new File(this.directory, str), false);
        }
        return loadItem;
    }

    @Override
    public T peek() {
        String key = getOldestKey();
        if (key == null) {
            return null;
        }
        T peek = peek(key);
        // Invalid items are removed until a valid one is found
        while (peek != null && !peek.isValid()) {
            remove(key);
            key = getOldestKey();
            if (key == null) {
                return null;
            }
            peek = peek(key);
        }
        return peek;
    }

    /**
     * A null file yields null. When removeHimself is set, the file is deleted and its size
     * subtracted only after a successful read, so unreadable files stay on disk.
     */
    private T loadItem(File file, boolean removeHimself) {
        T readPersistedItem = null;
        if (file != null) {
            readPersistedItem = readPersistedItem(file);
            if (readPersistedItem != null && removeHimself) {
                this.totalSize -= file.length();
                file.delete();
            }
        }
        return readPersistedItem;
    }

    /**
     * Protected so a subclass can return another persistence. Each call builds a new
     * SecuredFilePersistence for the path, with a second argument decoded from the table.
     */
    protected IPersistence<T> getPersistence(String filename) {
        return new SecuredFilePersistence<>(filename, decodeString((byte) (STRING_DATA[641] + 1), 336, (byte) -STRING_DATA[192]));
    }

    private File findOldestFile() {
        File[] files = this.directory.listFiles();
        // An empty folder yields null, which callers treat as having no items.
        if (files.length == 0) {
            return null;
        }
        ArrayList<File> sortedFiles = new ArrayList<>(Arrays.asList(files));
        // File names are item timestamps
        Collections.sort(sortedFiles, new Comparator<File>() {
            @Override
            public final int compare(File f1, File f2) {
                // Names compare as longs, so "9" sorts before "10"; a name that is not a number
                // raises NumberFormatException from Long.valueOf.
                return Long.valueOf(f1.getName()).compareTo(Long.valueOf(f2.getName()));
            }
        });
        return sortedFiles.get(0);
    }

    private T readPersistedItem(File file) {
        T value;
        IPersistence<T> persistence = getPersistence(file.getAbsolutePath());
        try {
            // The cast is unchecked, so a stored object of the wrong type fails only where the
            // caller uses it as T.
            value = (T) persistence.read();
        } catch (FileNotFoundException e) {
            CaughtExceptionManager.handleException(e);
            return null;
        }
        return value;
    }

    // Decodes a string from the packed table
    private static String decodeString(byte base, int offset, int lengthKey) {
        // The result has 77 - lengthKey characters; the first is 119 - base, and each later one is
        // the previous minus the next table byte, read from offset + 4 onward.
        int length = 77 - lengthKey;
        int index = -1;
        byte[] data = STRING_DATA;
        int position = offset + 4;
        int value = 119 - base;
        byte[] chars = new byte[length];
        int last = length - 1;
        while (true) {
            index++;
            chars[index] = (byte) value;
            if (index == last) {
                // Interned, so repeated decodes of the same text return the same String instance.
                return new String(chars, 0).intern();
            }
            byte delta = data[position];
            position++;
            value -= delta;
        }
    }
}
