/*
 * Keeps values in memory only as encrypted, serialized bytes inside an LruCache bounded by
 * maxSize. put serializes a value with SerializeUtility, encrypts it with a SecureUtility built
 * from the constructor's key, and stores the result in a ByteArrayWrapper. get and remove reverse
 * those steps, and the LRU's sizeOf decrypts each entry to measure it by the value's own sizeOf.
 * Serialization failures go to CaughtExceptionManager and show up as a null result or a skipped
 * store, not an exception. The untyped ICache methods cast their arguments and forward to the
 * typed overloads.
 */
package com.selrotor.core.util;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.security.ISecureUtility;
import com.selrotor.core.security.SecureUtility;

public class SecuredCache<V extends ISizable> implements ICache {
    // Counters advanced on every call; their parity selects between branches.
    private static int stateA = 0;
    private static int stateB = (1 << 1) - (1 << 0);
    /**
     * Multiplied by each character's index to mask that character in decodeString; changing it
     * alters the decoded exception message.
     */
    private static long xorKey = 1200540421047731663L;
    private static char[] cipherChars = { };

    /**
     * Holds only encrypted bytes and is assigned once in the constructor.
     */
    private ICache<String, ByteArrayWrapper> byteCache;
    private final ISecureUtility secureUtility;
    private final ISerialize<V> serializer;

    /**
     * A key that is not a String throws ClassCastException before the typed lookup runs.
     */
    @Override
    public Object get(Object key) {
        int i = stateB + 53;
        stateA = i % 128;
        V result;
        if (i % 2 != 0) {
            result = get((String) key);
            int length = ((Object[]) null).length;
        } else {
            result = get((String) key);
        }
        int after = stateA + 81;
        stateB = after % 128;
        if (after % 2 == 0) {
            ((SecuredCache) null).superHashCode();
        }
        return result;
    }

    /**
     * The value is checked against ISizable, the erasure of V, so a non-ISizable value throws
     * ClassCastException; a null key or value ends in the typed put's NullPointerException.
     */
    @Override
    public void put(Object key, Object value) throws NullPointerException {
        int i = stateB + 25;
        stateA = i % 128;
        if (i % 2 != 0) {
        }
        put((String) key, (V) value);
        int after = stateB + 111;
        stateA = after % 128;
        if (after % 2 != 0) {
            ((SecuredCache) null).superHashCode();
        }
    }

    @Override
    public Object remove(Object key) throws NullPointerException {
        int i = stateA + 105;
        stateB = i % 128;
        if (i % 2 == 0) {
        }
        V r = remove((String) key);

        int after = stateA + 125;
        stateB = after % 128;
        if (after % 2 == 0) {
        }

        return r;
    }

    public SecuredCache(int maxSize, String key) {
        final SecuredCache hc = this;
        // The anonymous LruCache reaches serializer and secureUtility through hc. Those fields are
        // assigned after this point, so sizing must not run before the constructor finishes.
        byteCache = new LruCache<String, ByteArrayWrapper>(maxSize) {
            @Override
            protected final int sizeOf(String key, ByteArrayWrapper byteWrapper) {
                // An entry is measured by fully decrypting and deserializing it and asking the
                // value for its sizeOf, so each measurement costs a decode.
                return sizeOfDecrypted(byteWrapper);
            }

            private int sizeOfDecrypted(ByteArrayWrapper byteWrapper) {
                V value = null;
                try {
                    int i = stateB + 55;
                    stateA = i % 128;
                    if (i % 2 != 0) {
                    }
                    value = (V) hc.serializer.fromBytes(hc.secureUtility.decrypt(byteWrapper.getBytes()));
                    int after = stateB + 59;
                    stateA = after % 128;
                    if (after % 2 != 0) {
                    }
                } catch (SerializeException ex) {
                    CaughtExceptionManager.handleException(ex);
                }
                // A failed decode or a null value counts as size 0.
                return value != null ? value.sizeOf() : 0;
            }
        };

        // The key passed here is the only one used for every encrypt and decrypt in this instance.
        secureUtility = new SecureUtility(key);
        serializer = new SerializeUtility<V>();
    }

    /**
     * Returns null for a null key, a missing entry, or bytes that fail to deserialize; each hit
     * pays for a decrypt and a deserialize.
     */
    public V get(String key) {
        V result = null;

        if (key != null) {
            ByteArrayWrapper resultByte = byteCache.get(key);
            if (resultByte != null) {
                try {
                    result = serializer.fromBytes(secureUtility.decrypt(resultByte.getBytes()));
                    int i = stateA + 117;
                    stateB = i % 128;
                    if (i % 2 == 0) {
                        return result;
                    }
                } catch (SerializeException ex) {
                    CaughtExceptionManager.handleException(ex);
                }
            } else {
                int i2 = stateA + 57;
                stateB = i2 % 128;
                if (i2 % 2 == 0) {
                    int l = ((Object[]) null).length;
                }
            }
        } else {
            int i = stateA + 107;
            stateB = i % 128;
            if (i % 2 == 0) {
            }
        }

        return result;
    }

    /**
     * A null key and a null value both end at the NullPointerException below, while a
     * serialization failure returns without storing and without throwing.
     */
    public void put(String key, V value) {
        if (key != null) {
            int i = stateA + 113;
            stateB = i % 128;
            if (i % 2 == 0) {
                int j = 13 / 0;
            }
            if (value != null) {
                byte[] valueBytes = null;
                try {
                    valueBytes = serializer.toBytes(value);
                } catch (SerializeException ex) {
                    CaughtExceptionManager.handleException(ex);
                }
                if (valueBytes != null) {
                    // Encryption and storage happen only after serialization succeeds, so a value
                    // that fails to serialize never replaces an existing entry.
                    byte[] encryptedBytes = secureUtility.encrypt(valueBytes);
                    byteCache.put(key, new ByteArrayWrapper(encryptedBytes));
                    int stored = stateA + 57;
                    stateB = stored % 128;
                    if (stored % 2 == 0) {
                        int length = ((Object[]) null).length;
                    }
                }
                int after = stateA + 83;
                stateB = after % 128;
                if (after % 2 == 0) {
                    ((SecuredCache) null).superHashCode();
                }
                return;
            }
        }
        throw new NullPointerException(decodeString(0, 28, (char)0).intern());
    }

    public V remove(String key) {
        int i = stateB + 97;
        stateA = i % 128;
        if (i % 2 != 0) {
        }
        if (key == null) {
            throw new NullPointerException(decodeString(0, 28, (char)0).intern());
        }

        // The entry is taken out before it is decoded, so it stays removed even when
        // deserialization fails and null is returned.
        final ByteArrayWrapper result = byteCache.remove(key);
        if (result == null) {
            return null;
        }

        V value;
        try {
            value = serializer.fromBytes(secureUtility.decrypt(result.getBytes()));
        } catch (SerializeException ex) {
            CaughtExceptionManager.handleException(ex);
            return null;
        }

        int after = stateB + 71;
        stateA = after % 128;
        if (after % 2 != 0) {
            ((SecuredCache) null).superHashCode();
        }
        return value;
    }

    /**
     * Forwards to byteCache without decrypting anything.
     */
    @Override
    public int size() {
        int i = stateA + 111;
        stateB = i % 128;
        int size;
        if (i % 2 == 0) {
            size = byteCache.size();
            ((SecuredCache) null).superHashCode();
        } else {
            size = byteCache.size();
        }
        int after = stateA + 3;
        stateB = after % 128;
        if (after % 2 == 0) {
            int j = 26;
            j /= 0;
        }
        return size;
    }

    /**
     * Drops every encrypted entry, while secureUtility and serializer stay in place, so the cache
     * remains usable afterwards.
     */
    @Override
    public void clearAll() {
        int i = stateA + 61;
        stateB = i % 128;
        if (i % 2 == 0) {
            byteCache.clearAll();
            int length = ((Object[]) null).length;
        } else {
            byteCache.clearAll();
        }

        int after = stateB + 81;
        stateA = after % 128;
        if (after % 2 != 0) {
        }

    }

    // Decodes a masked string from cipherChars.
    private static String decodeString(int i, int length, char secret) {
        int before = stateB + 45;
        stateA = before % 128;
        if (before % 2 != 0) {
        }

        // Each output char is cipherChars[i + k] XOR the low bits of k * xorKey XOR secret. The
        // only caller passes offset 0, length 28 and secret 0, so the table must hold at least 28
        // chars.
        char[] decodeBuffer = new char[length];
        int allocated = stateB + 125;
        stateA = allocated % 128;
        if (allocated % 2 != 0) {
        }
        int current = 0;

        while (current < length) {
            decodeBuffer[current] = (char)((int)cipherChars[i + current] ^ (int)(current * xorKey) ^ secret);
            current++;
        }

        String result = new String(decodeBuffer);

        int after = stateB + 5;
        stateA = after % 128;
        if (after % 2 != 0) {
            int trap = 11 / 0;
        }

        return result;
    }

    /**
     * Returns the hashCode inherited from Object.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
