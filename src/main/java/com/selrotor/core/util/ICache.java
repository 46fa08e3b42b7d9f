package com.selrotor.core.util;

/**
 * Interface that every cache should inherit from
 *
 * @param <K> the key type of the cache
 * @param <V> the value type of the cache
 */
public interface ICache<K,V> {

    /**
     *  Put value V with key K into the cache
     *
     * @param key key that will be used to access the value, must not be null
     * @param value object that will be access by the key, must not be null
     * @throws NullPointerException if key, or value are null
     */
    public void put(K key, V value) throws NullPointerException;

    /**
     * Remove key/value pair from the cache.
     * Method must make sure value is released properly from cache so
     * object disposal will happen properly if its compression, checking
     * that collection entry value does not exists etc...
     *
     * @param key key that will be used to access the value, must not be null
     * @return value object that will be access by the key,
     * @throws NullPointerException if key is null
     */
    public V remove(K key) throws NullPointerException;

    /**
     * Get value V by given key K
     *
     * @param key key that will be used to access the value
     * @return value object that will be access by the key, could be null
     */
    public V get(K key);

    /**
     * Get cache total size,
     * number of entries that exist right now in the cache collection.
     *
     * @return cache entry count.
     */
    public int size();

    /**
     * Clear all the data from cache and perform full cleanup
     */
    public void clearAll();
}
