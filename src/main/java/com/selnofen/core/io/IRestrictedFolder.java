/*
 * Declares a keyed store of items, where put and replace return a String key that is then used to
 * peek at, remove or check items.
 */
package com.selnofen.core.io;

import java.io.FileNotFoundException;

public interface IRestrictedFolder<T extends IRestrictedFolderItem> {


	String put(T item);

	String getOldestKey();

	String getOldestValidKey();

	String replace(T item) throws FileNotFoundException;

	String replace(T item, String filePath) throws FileNotFoundException;

	T peek();

	T peek(String key);

	T remove();

	T remove(String key);

	T remove(T item);

	boolean contains(String key);

	boolean contains(T item);
}
