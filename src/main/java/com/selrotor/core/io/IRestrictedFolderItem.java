package com.selrotor.core.io;

import java.io.Serializable;

public interface IRestrictedFolderItem extends Serializable {
	/**
	 * Retrives the item timestamp.
	 * 
	 * @return the item timestamp.
	 */
	long getItemTimestamp();

	/**
	 * Checks if the item is still valid.
	 * 
	 * @return <code>true</code> if the item is still valid, <code>false</code> otherwise.
	 */
	boolean isValid();
}
