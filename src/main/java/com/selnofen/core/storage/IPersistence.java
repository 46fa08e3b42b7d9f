/*
 * Contract for saving, loading and deleting one persisted value of type T, plus its last save
 * time.
 */
package com.selnofen.core.storage;

import java.io.FileNotFoundException;
import java.io.IOException;

public interface IPersistence<T> {
    void save(T obj) throws IOException;

    T read() throws FileNotFoundException;

    void delete() throws FileNotFoundException;

    long lastSavedTimestamp();
}
