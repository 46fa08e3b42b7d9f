/*
 * Key-value store for String, Integer, Boolean and Long values, where each getter takes the value
 * to return when the key is absent, and several methods declare NullPointerException for rejected
 * null input.
 */
package com.selnofen.core.storage;

public interface ISharedPreferences {
    void putString(String key, String value) throws NullPointerException;

    void putInt(String key, Integer integer) throws NullPointerException;

    void putBoolean(String key, Boolean value) throws NullPointerException;

    void putLong(String key, Long value) throws NullPointerException;

    boolean containsKey(String key) throws NullPointerException;

    void removeValue(String key) throws NullPointerException;

    String getString(String key, String value) throws NullPointerException;

    Integer getInt(String key, Integer integer);

    Boolean getBoolean(String key, Boolean value);

    Long getLong(String key, Long value);

    void clear();
}
