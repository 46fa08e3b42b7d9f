/*
 * Persists a T through BasePersistence, giving it a SecuredFile built from the path and passkey
 * and a SerializeUtility.
 */
package com.selrotor.core.storage;

import com.selrotor.core.io.SecuredFile;
import com.selrotor.core.util.SerializeUtility;

public class SecuredFilePersistence<T> extends BasePersistence<T> {

    public SecuredFilePersistence(String filePath, String passkey) {
        super(new SecuredFile(filePath,passkey), new SerializeUtility<T>());
    }

}
