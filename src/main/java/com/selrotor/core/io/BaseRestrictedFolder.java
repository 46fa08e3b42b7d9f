/*
 * Keeps items as files in one directory, each file named by its item's timestamp, and holds the
 * folder's total file size under a byte cap. The constructor clamps the cap, creates or checks the
 * directory, and seeds a running byte count by scanning it. put and replace write through a
 * persistence object from getPersistence, then delete files with the smallest numeric names until
 * the count fits. Reads go through loadItem, which turns a missing result into a
 * NullPointerException that the remove and peek paths treat as a corrupted file. The methods that
 * change files or the count synchronize on one shared lock.
 */
package com.selrotor.core.io;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.log.ILogger;
import com.selrotor.core.log.Logger;
import com.selrotor.core.storage.IPersistence;
import com.selrotor.core.storage.SecuredFilePersistence;
import com.selrotor.core.util.SerializeException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BaseRestrictedFolder<T extends IRestrictedFolderItem> implements IRestrictedFolder<T> {
    /**
     * Sizes step in binary multiples, so 1KB is 1024 bytes and 1MB is 1048576; only the 100-byte
     * floor is decimal.
     */
    public static final long CAPACITY_100B = 100;
    public static final long CAPACITY_1KB = 1024;
    public static final long CAPACITY_10KB = 10 * CAPACITY_1KB;
    public static final long CAPACITY_100KB = 100 * CAPACITY_1KB;
    public static final long CAPACITY_1MB = 1024 * CAPACITY_1KB;
    public static final long CAPACITY_10MB = 10 * CAPACITY_1MB;
    public static final long CAPACITY_100MB = 100 * CAPACITY_1MB;
    public static final long CAPACITY_1GB = 1024 * CAPACITY_1MB;

    /**
     * Mixed with each character's position index by decode.
     */
    private static long stringKey = 8004948215268433108L;
    private static char[] encodedStrings = new char[]{};

    protected static final ILogger logger = new Logger();
    /**
     * Guards currentSize and the file changes that must stay in step with it.
     */
    private final Object lock = new Object();
    private final long maxCapacity;
    private final File directory;

    /**
     * Running total of regular-file bytes directly in the directory, kept by adding after each
     * write and subtracting before each delete rather than by rescanning.
     */
    private long currentSize; // bytes

    public BaseRestrictedFolder(File directory, long maxCapacity) throws IOException {
        // The cap is clamped to the range 100 bytes to 1GB; for example, 50 becomes 100 and 2GB
        // becomes 1073741824.
        this.maxCapacity = Math.min(Math.max(maxCapacity, CAPACITY_100B), CAPACITY_1GB);
        this.directory = directory;

        // Create directory if it doesn't exist
        if (!this.directory.exists()) {
            // mkdirs also creates missing parent directories; if it fails, construction stops with
            // an IOException.
            if (!this.directory.mkdirs()) {
                throw new IOException(decode(96, 61, '\0').intern());
            }
        } else if (!this.directory.isDirectory()) {
            // An existing path that is not a directory is rejected.
            throw new IllegalArgumentException(decode(157, 37, '\uedc2').intern());
        }

        // Initialize current size by scanning directory
        currentSize = computeDirectorySize(this.directory);
    }

    public BaseRestrictedFolder(String folderPath, long maxCapacity) throws IOException {
        this(new File(folderPath), maxCapacity);
    }

    /**
     * Counts only regular files directly inside dir, skipping subdirectories; a null listing
     * yields 0.
     */
    private static long computeDirectorySize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    size += file.length();
                }
            }
        }
        return size;
    }

    @Override
    public String put(T item) {
        String result = null;
        synchronized (lock) {
            // An invalid item is rejected before anything touches the disk.
            if (!item.isValid()) {
                return null;
            }

            // The key is the timestamp in decimal, so two items with the same timestamp share one
            // file and the later write replaces the earlier.
            String fileName = String.valueOf(item.getItemTimestamp());
            File file = new File(directory, fileName);

            // The old copy's size is removed first so the overwrite is not counted twice; with a
            // count of 1000, an old 300-byte file and a new 400-byte file, the count goes 1000,
            // 700, then 1100.
            if (file.exists()) {
                currentSize -= file.length();
            }

            if (persistItem(item, file)) {
                result = fileName;
            }
        }
        return result;
    }

    private boolean persistItem(T item, File file) {
        boolean result = false;
        if (item.isValid()) {
            IPersistence<T> persistence = getPersistence(file.getAbsolutePath());

            try {
                persistence.save(item);
                // The size is measured after saving, so it reflects the bytes actually written.
                currentSize += file.length();

                // If we've exceeded capacity, clean up old files
                if (currentSize > maxCapacity) {

                    // List all files and order them for deletion
                    File[] files = directory.listFiles();
                    if (files != null && files.length > 0) {
                        List<File> fileList = new ArrayList<>(Arrays.asList(files));

                        Collections.sort(fileList, new NumericNameComparator(this));

                        // Deletes oldest first until the count fits. With a cap of 1024, a count
                        // of 1500 and files 100 (600 bytes) and 200 (500 bytes), deleting file 100
                        // leaves 900 and stops. A failed delete leaves the count unchanged and
                        // moves on.
                        for (int i = 0; i <= fileList.size() - 1 && currentSize > maxCapacity; i++) {
                            File oldFile = fileList.get(i);
                            long fileSize = oldFile.length();

                            if (oldFile.delete()) {
                                currentSize -= fileSize;
                            }
                        }
                    }
                }
                // The just-written file can itself be trimmed if its name is the smallest, in
                // which case this reports false.
                result = file.exists();
            } catch (IOException e) {
                // A save failure is reported to the exception manager and counted as not stored.
                CaughtExceptionManager.handleException(e);
                result = false;
            } catch (SerializeException e) {
                CaughtExceptionManager.handleException(e);
                result = false;
            }
        }
        return result;
    }

    @Override
    public String replace(T item, String key) throws FileNotFoundException, SerializeException {
        String result = null;
        synchronized (lock) {
            File file = new File(directory, key);
            // Replace needs an existing key and throws before the count is touched.
            if (!file.exists()) {
                throw new FileNotFoundException();
            }
            long oldSize = file.length();
            // persistItem adds the new file's size, so the old size is taken off first.
            currentSize -= oldSize;

            if (persistItem(item, file)) {
                result = key;
            } else {
                // On failure the file's present length is added back, so remove(key) can subtract
                // it when it deletes. The key is dropped and null is returned.
                currentSize += file.length();
                remove(key);
            }
        }
        return result;
    }

    @Override
    public String replace(T item) throws FileNotFoundException, SerializeException {
        return replace(item, String.valueOf(item.getItemTimestamp()));
    }

    @Override
    public T remove(String key) {
        synchronized (lock) {
            File file = new File(directory, key);
            try {
                // Reads the item and deletes its file; unreadable content, including the
                // NullPointerException from loadItem, causes the file to be deleted without
                // returning an item.
                return readItemFile(file, true);
            } catch (SerializeException e) {
                deleteQuietly(key);
            } catch (NullPointerException e) {
                deleteQuietly(key);
            }
        }
        return null;
    }

    private void deleteQuietly(String key) {
        synchronized (lock) {
            try {
                File file = new File(directory, key);
                // The length is taken before deleting because a deleted file reports length 0.
                long fileSize = file.length();
                if (file.delete()) {
                    currentSize -= fileSize;
                }
            } catch (Throwable exception) {
                // deletion failures are ignored
            }
        }
    }

    @Override
    public T remove(T item) {
        return remove(String.valueOf(item.getItemTimestamp()));
    }

    @Override
    public T remove() {
        String oldestKey = getOldestKey();
        if (oldestKey == null) {
            return null;
        } else {
            // Invalid but readable items are removed and the next oldest is tried. A corrupted
            // file yields null, which ends the loop even though that file was deleted.
            IRestrictedFolderItem removedItem = remove(oldestKey);

            while (removedItem != null && !removedItem.isValid()) {
                // try with next oldest file
                oldestKey = getOldestKey();
                if (oldestKey == null) {
                    removedItem = null;
                } else {
                    removedItem = remove(oldestKey);
                }
            }
            return (T) removedItem;
        }
    }

    @Override
    public void silentRemove(String key) {
        deleteQuietly(key);
    }

    @Override
    public void silentRemove(T item) {
        silentRemove(String.valueOf(item.getItemTimestamp()));
    }

    @Override
    public void silentRemove() {
        // Deletes the oldest file without reading it.
        String oldestKey = getOldestKey();
        if (oldestKey == null) {
            return;
        } else {
            silentRemove(oldestKey);
        }
    }

    @Override
    public boolean contains(String key) {
        File file = new File(directory, key);
        // Checks existence only, without the lock and without reading, so a corrupted file still
        // counts.
        return file.exists();
    }

    @Override
    public boolean contains(T item) {
        return contains(String.valueOf(item.getItemTimestamp()));
    }

    @Override
    public String getOldestKey() {
        // The oldest key is returned without checking that its file is readable or valid.
        File oldestFile = findOldestFile();
        String key = null;
        if (oldestFile != null) {
            key = oldestFile.getName();
        }
        return key;
    }

    @Override
    public String getOldestValidKey() throws SerializeException {

        synchronized (lock) {
            // if we encounter corrupted files, we need to delete them in order to avoid re-reading them again on the
            // next invocation
            File oldestFile = findOldestFile();
            // Corrupted files are deleted here and read as null.
            IRestrictedFolderItem peeked = readOrDeleteCorrupted(oldestFile);

            // Keep removing invalid files until we find one that works
            while (oldestFile != null && (peeked == null || !peeked.isValid())) {
                // if we have an invalid data file, delete it and keep going as long as we find a valid file
                if (peeked != null) {
                    // An invalid but readable item is removed through the read-and-delete path,
                    // which also updates the count.
                    readItemFile(oldestFile, true);
                }
                oldestFile = findOldestFile();
                peeked = readOrDeleteCorrupted(oldestFile);
            }

            String key = null;
            if (oldestFile != null) {
                key = oldestFile.getName();
            }
            return key;
        }
    }

    // a corrupted file is deleted and read as no item
    private T readOrDeleteCorrupted(File file) {
        try {
            return readItemFile(file, false);
        } catch (SerializeException | NullPointerException e) {
            deleteQuietly(file.getName());
            return null;
        }
    }

    @Override
    public T peek(String key) throws SerializeException {
        synchronized (lock) {
            File file = new File(directory, key);
            // Reads without deleting; a SerializeException is passed to the caller.
            return readItemFile(file, false);
        }
    }

    @Override
    public T peek() throws SerializeException {
        String oldestKey = getOldestKey();
        IRestrictedFolderItem item;
        if (oldestKey == null) {
            // no file to process.
            return null;
        } else {
            item = peek(oldestKey);
            // Invalid items are deleted and skipped, but a corrupted file stops peek with an
            // exception instead of being deleted.
            while (item != null && !item.isValid()) {

                // if we have an invalid data file, delete it and keep going as long as we find a valid file
                deleteQuietly(oldestKey);

                oldestKey = getOldestKey();
                if (oldestKey == null) {
                    // no more files to process.
                    item = null;
                } else {
                    item = peek(oldestKey);
                }
            }
        }
        return (T) item;
    }

    private List<File> listCacheFiles() {
        File[] files = directory.listFiles();
        ArrayList<File> result;

        // A null listing, for a missing directory or an I/O error, becomes an empty list.
        if (files == null || files.length == 0) {
            result = new ArrayList<>();
        } else {
            result = new ArrayList<>(Arrays.asList(files));
        }
        return result;
    }

    @Override
    public Set<String> keysSet() {
        List<File> cacheFiles = listCacheFiles();
        Set<String> result = new HashSet<>();
        for (File file : cacheFiles) {
            // Only regular files count as keys.
            if (file.isFile()) {
                result.add(file.getName());
            }
        }

        return result;
    }

    @Override
    public Set<String> validKeysSet() {
        List<File> cacheFiles = listCacheFiles();
        Set<String> result = new HashSet<>();
        for (File file : cacheFiles) {
            if (file.isFile()) {
                IRestrictedFolderItem item;
                try {
                    // Each file is fully loaded to test validity, so this costs one read per key.
                    item = loadItem(file);
                    if (item != null && !item.isValid()) {
                        synchronized (lock) {
                            // Only the count update and the delete are locked; the listing and
                            // loading run outside the lock.
                            currentSize -= file.length();
                            file.delete();
                        }
                        continue;
                    }
                } catch (SerializeException e) {
                    // should not happen. Anyway, if it does, the file can be simply regarded
                    // as valid, It will be detected and removed when loading.
                    e.printStackTrace();
                }
                result.add(file.getName());
            }
        }
        return result;
    }

    private T readItemFile(File file, boolean delete) throws SerializeException {
        IRestrictedFolderItem item;
        // A null file reads as no item, which lets getOldestValidKey handle an empty folder.
        if (file == null) {
            item = null;
        } else {
            item = loadItem(file);
            // when delete is set, the file is removed once it has been read
            if (item != null && delete) {
                currentSize -= file.length();
                file.delete();
            }
        }
        return (T) item;
    }

    protected IPersistence<T> getPersistence(String path) {
        // A new persistence object is built on each call for the given path; a subclass can
        // override this to change how items are stored.
        IPersistence<T> persistence = new SecuredFilePersistence<T>(path, decode(974, 43, '\ue9cc').intern());
        return persistence;
    }

    /**
     * Every entry's name must parse as a long, directories included, or Long.valueOf throws
     * NumberFormatException.
     */
    private File findOldestFile() {
        File result = null;
        List<File> files = listCacheFiles();

        if (files.size() == 0) {
            result = null;
        } else {
            // Sort by timestamp (oldest first)
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    // Names are compared as numbers, so "9" sorts before "10", where text order
                    // would put "10" first.
                    long timestamp1 = Long.valueOf(f1.getName());
                    long timestamp2 = Long.valueOf(f2.getName());
                    return Long.valueOf(timestamp1).compareTo(timestamp2);
                }
            });

            // return oldest item (first in the list)
            result = files.get(0);
        }
        return result;
    }

    private T loadItem(File file) throws SerializeException {
        IPersistence<T> persistence = getPersistence(file.getAbsolutePath());

        T item;
        try {
            item = persistence.read();
        } catch (FileNotFoundException fnfe) {
            // A missing file is reported and then handled the same way as an empty read.
            CaughtExceptionManager.handleException(fnfe);
            item = null;
        }
        // An empty result becomes a NullPointerException carrying the file path, which the callers
        // that delete corrupted files catch.
        if (item == null) {
            throw new NullPointerException(decode(1184, 33, '\u3984').intern() + file.getAbsolutePath());
        }
        return item;
    }

    // decodes an obfuscated string from the shared character table
    private static String decode(int offset, int length, char key) {
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            // Each character is the table entry XORed with its position times stringKey and then
            // with the per-call key.
            chars[index] = (char) (encodedStrings[offset + index] ^ index * stringKey ^ key);
        }
        return new String(chars);
    }

    /*
     * Orders files by the numeric value of their names.
     */
    static final class NumericNameComparator
    implements Comparator {
        private BaseRestrictedFolder folder;

        NumericNameComparator(BaseRestrictedFolder baseRestrictedFolder) {
            this.folder = baseRestrictedFolder;
        }

        /**
         * Compares by the numeric value of the names, the same order findOldestFile uses, so
         * trimming deletes the oldest timestamps first.
         */
        @Override
        public final int compare(Object object, Object object2) {
            File file = (File)object;
            File file2 = (File)object2;
            return Long.valueOf(file.getName()).compareTo(Long.valueOf(file2.getName()));
        }
    }
}
