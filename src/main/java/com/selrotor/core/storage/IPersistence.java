/*
 * Stores one value of type T: save writes it, read loads it back, delete removes it, and
 * lastSavedTimestamp reports a time as a long.
 */
package com.selrotor.core.storage;

import com.selrotor.core.util.SerializeException;

import java.io.FileNotFoundException;
import java.io.IOException;

public interface IPersistence<T> {

    public long lastSavedTimestamp();

    public void save(T data) throws SerializeException, IOException;

    public T read() throws FileNotFoundException, SerializeException;

    public void delete() throws FileNotFoundException;


}
