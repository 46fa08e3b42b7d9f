package com.selrotor.core.io;

import com.selrotor.core.util.SerializeException;

import java.io.FileNotFoundException;
import java.util.Set;

public interface IRestrictedFolder<T extends IRestrictedFolderItem> {
	/**
	 * Peek the oldest element in restricted folder by a given sort Type.
	 * Inspection only method.
	 * @return oldest/newest found object
	 * @throws SerializeException 
	 */
	public T peek() throws SerializeException;
	
	/**
	 * Peek an exact element in restricted folder by a given sort Type.
	 * Inspection only method.
	 * @return found exact object
	 * @throws SerializeException 
	 */
	public T peek(String key) throws SerializeException;
	
	/**
	 * Remove the oldest element in restricted folder by a given sort Type.
	 * @return the removed object
	 */
	public T remove();
	
	/**
	 * Remove the oldest element in restricted folder by a given sort Type.
	 * Only take the exact match of the new tuple and remove the same.
	 * @return the removed object
	 */
	public T remove(T match);
	
	/**
	 * Remove the item identified by the given key.
	 * @return the removed object
	 */
	public T remove(String key);
	
	/**
	 * Silently remove an item in restricted folder.
	 * Doesn't return the item removed - good method for automatic deletions.
	 */
	public void silentRemove();
	
	/**
	 * Silently remove an item in restricted folder.
	 * Doesn't return the item removed - good method for automatic deletions.
	 */
	public void silentRemove(T match);
	
	/**
	 * Silently remove an exact item in restricted folder.
	 * Doesn't return the item removed - good method for automatic deletions.
	 */
	public void silentRemove(String key);
	
	/**
	 * Replace the oldest data entry in the restricted folder with the
	 * new one according to indexes. No restriction on replacing the object.
	 * Can be used like update
	 * 
	 * @throws SerializeException 
	 */
	public String replace(T tuple) throws FileNotFoundException, SerializeException;
	
	/**
	 * Replace a specific tuple defined by 'name'.
	 * Always considered update, no place no replace.
	 * @throws FileNotFoundException
	 * @throws SerializeException 
	 */
	public String replace(T tuple, String name) throws FileNotFoundException, SerializeException;
	
	/**
	 * Add tuple to the restricted folder if there is place in the folder.
	 * Read the indexes file and validate the restriction before.
	 * @param tuple to be written
	 * @return the id of the stored tuple
	 */
	public String put(final T tuple);
	
	/**
	 * 
	 * @return name of oldest key satisfying all the restrictions
	 */
	public String getOldestValidKey() throws SerializeException;
	
	/**
	 * 
	 * @return the name of oldest key in indexes (not necessarily satisfy all the restrictions)
	 */
	public String getOldestKey();
	
	/**
	 * 
	 * @return set of keys of all valid existing records
	 */
	public Set<String> validKeysSet();
	
	/**
	 * 
	 * @return set of keys of all existing records
	 */
	public Set<String> keysSet();
	
	/**
	 * Does cross checks whether the record with given name exists in cache.
	 * @return {@code true} iff record with given exists in cache. 
	 */
	public boolean contains(String name);
	
	/**
	 * Does cross checks whether the record is in cache.
	 * @return {@code true} iff record is in cache. 
	 */
	public boolean contains(T record);
}
