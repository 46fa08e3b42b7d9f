/*
 * Binds BaseFilePersistence to a SecuredFile named by directory and file name, with a new
 * SerializeUtility for T.
 */
package com.selnofen.core.storage;

import com.selnofen.core.io.SecuredFile;
import com.selnofen.core.util.SerializeUtility;

public class SecuredFilePersistence<T> extends BaseFilePersistence<T> {
    public SecuredFilePersistence(String dirName, String fileName) {
        super(new SecuredFile(dirName, fileName),
                new SerializeUtility<T>());
    }
}
