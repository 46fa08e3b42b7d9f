/*
 * Declares a typed key-value store for strings, integers, doubles, longs and booleans, with key
 * removal, a key check and clear.
 */
package com.selrotor.core.storage;

public interface ISharedPreferences {
    public void clear();

    public String getString(String key, String defaultValue) throws NullPointerException;
    public void putString(String key, String value) throws NullPointerException;

    /**
     * Each getter takes a default for an absent key; the boxed number and boolean getters, unlike
     * getString, do not declare NullPointerException.
     */
    public Integer getInt(String key, Integer defaultValue);
    public void putInt(String key, Integer value) throws NullPointerException;

    public Double getDouble(String key, Double defaultValue);
    public void putDouble(String key, Double value) throws NullPointerException;

    public Long getLong(String key, Long defaultValue);
    public void putLong(String key, Long value) throws NullPointerException;

    public Boolean getBoolean(String key, Boolean defaultValue);
    public void putBoolean(String key, Boolean value) throws NullPointerException;

    public void removeValue(String key) throws NullPointerException;

    public boolean containsKey(String key) throws NullPointerException;
}
