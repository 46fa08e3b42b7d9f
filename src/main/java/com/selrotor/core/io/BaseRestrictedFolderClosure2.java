package com.selrotor.core.io;

import java.io.File;
import java.util.Comparator;

/*
 * Orders files by the numeric value of their names.
 */
final class BaseRestrictedFolderClosure2
implements Comparator {
    private BaseRestrictedFolder folder;

    BaseRestrictedFolderClosure2(BaseRestrictedFolder baseRestrictedFolder) {
        this.folder = baseRestrictedFolder;
    }

    @Override
    public final int compare(Object object, Object object2) {
        File file = (File)object;
        File file2 = (File)object2;
        return Long.valueOf(file.getName()).compareTo(Long.valueOf(file2.getName()));
    }
}
