package com.selnofen.core.util;

import com.selnofen.core.security.SecureUtility;

/**
 * A cache that stores encrypted entries using a {@link LruCache} underneath. This cache is a wrapper
 * on top of {@link LruCache} that stores encrypted objects, decrypting them on reading.
 * 
 * Internally it uses an {@link SerializeUtility} to serialize the objects which must be an instance
 * of {@link ISizable}. It also uses a {@link SecureUtility} for encrypting and decrypting the objects
 * stored in it.
 *
 * @param <V> Object type stored in the cache.
 * 
 */
public class SecuredCache<V extends ISizable> implements ICache<String, V> {
    
    // Branch counters that only feed the encoded control flow.
    private static int flowCounter = 0, flowState = 1;
	// Encoded message data read by decodeString.
	private static final byte[] encodedStrings = new byte[]{90, 54, 72, -74, -6, 20, -89, 29, 0, -29, 78, 7, -9, 0, -76, 92, 0, -92, 86, -21, 11, 9, -16, -69, 29, 0, -29, 78, 7, -9, 0};
			
    /**
     * Lru cache that returns encrypted objects.
     */
    private LruCache cache;

    /**
     * An object to decrypt and encrypt the objects.
     */
    private final SecureUtility encryptor;

    /**
     * An object to serialize our objects to byte array and get our objects from byte array.
     */
    private final SerializeUtility serializer;

    /**
     * Constructs a secure cache.
     * 
     * @param size   Maximum size of cache.
     * @param secret A key using which the entries in the cache must be encrypted.
     */
    public SecuredCache(int size, String secret) {
        cache = new LruCache(size){
        	final SecuredCache self = SecuredCache.this;
        	@Override
            protected final int sizeOf(Object key, Object value) {
            	ByteArrayWrapper wrapper = (ByteArrayWrapper) value;
            	byte[] bytes = self.encryptor.decrypt(wrapper.getBytes());
            	// The size is taken from the decrypted object, not from the stored bytes.
            	return ((ISizable) self.serializer.fromBytes(bytes)).sizeOf();
            }
        };
        this.encryptor = new SecureUtility(secret);
        this.serializer = new SerializeUtility();
    }

    /**
     * Get an object with this key. The stored object is decrypted and deserialized before it is returned.
     * 
     * @param key The key to be mapped to the object.
     * @return The object instance, or null if no entry is mapped to this key or the key is null. The
     * cache only has a copy of this instance. Any changes that are done by other objects don't reflect
     * back to it.
     */
    @Override
    public V get(String key) {
    	V finalVal = null;

        switch (key != null ? 'U' : '\u000e') {
		case 'U':ByteArrayWrapper byteArrayWrapper = ((ByteArrayWrapper)cache.get(key));
		    switch (byteArrayWrapper != null ? 0 : 1) {
			case 0:byte[] ciphertext = byteArrayWrapper.getBytes();
			    byte[] decrypt = encryptor.decrypt(ciphertext);
			    finalVal = (V) serializer.fromBytes(decrypt);
			    break;
			default:flowState = (flowCounter + 7) % 128;
			    break;
			}
			break;
		default:flowCounter = (flowState + 31) % 128;
			break;
        }

        return finalVal;
    }

    /**
     * Put an object with this key. The object is serialized and encrypted before it is stored.
     * 
     * @param key   The unique key to identify the object.
     * @param value The object instance to store. Any changes done to the object from
     * other place will not reflect in the stored entry.
     */
    @Override
    public void put(String key, V value) {
        switch (key == null ? 1 : 0) {
        case 1:throw new NullPointerException(decodeString((byte) (encodedStrings[8] - 1), encodedStrings[8], (byte) encodedStrings[8]).intern());
        default:flowState = (flowCounter + 65) % 128;
						
			switch ((flowState % 2 == 0 ? 60 : 67)) {
			case 67:
			    if (value == null) {
	    			flowCounter = (flowState + 27) % 128;
					throw new NullPointerException(decodeString((byte) (encodedStrings[8] - 1), encodedStrings[8], (byte) encodedStrings[8]).intern());
			    }
			    break;
			default:
			    if (value == null) {
					throw new NullPointerException(decodeString((byte) (encodedStrings[8] - 1), encodedStrings[8], (byte) encodedStrings[8]).intern());
			    }
			    break;
			}
			byte[] bytes = serializer.toBytes(value);
			byte[] encypt = encryptor.encrypt(bytes);
			ByteArrayWrapper byteArrayWrapper = new ByteArrayWrapper(encypt);
			cache.put(key, byteArrayWrapper);
			break;
		}
    }

    /**
     * Removes an object from the cache.
     * <p>
     * The object will be decrypted and then returned. Note that this returned object is a copy of the object in
     * cache. Any changes made to this object will not reflect in cache.
     * 
     * @param key The unique key to identify the object.
     * @return The object removed from the cache if there was one for this key. Returns null if no entry was mapped
     * to this key.
     */
    @Override
    public V remove(String key) {
        switch (key != null?42:25) {
        case 42:ByteArrayWrapper removed = (ByteArrayWrapper) cache.remove(key);
	        if (removed == null) {
	        	return null;
	        }
	        byte[] wrapper = removed.getBytes();
	        byte[] value = this.encryptor.decrypt(wrapper);
	        return (V) this.serializer.fromBytes(value);
    	default:flowCounter = (flowState + 71) % 128;
    		throw new NullPointerException(decodeString((byte) (encodedStrings[8] - 1), encodedStrings[8], (byte) encodedStrings[8]).intern());
    	}
    }

    /**
     * Returns the number of entries in the cache.
     *
     * @return Number of entries in the cache.
     */
    @Override
    public int size() {
        return this.cache.size();
    }

    /**
     * Clear the cache.
     */
    @Override
    public void clearAll() {
        this.cache.clearAll();
    }
    
	// Decodes a message from encodedStrings as a running sum of its bytes.
	private static String decodeString(int count, int type, int len)
	{
		byte[] tmp = new byte[2 * len + 28];
		int ind = 0, i = 5 + count;
		int l = tmp.length - 1;
		byte start = (byte) (type * 4 + 107);
		tmp[ind] = start;
		while (ind != l) {
			byte s = encodedStrings[i];
			ind++;
			flowState = (flowCounter + 33) % 128;
			start += s;
			i++;
			tmp[ind] = start;
		}
		return new String(tmp, 0);
	}

}
