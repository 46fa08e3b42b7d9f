package com.selrotor.core.util;

public interface ISizable {
    /**
     * Get size of object in bytes,
     * its suppose to give a rough estimation of memory consumed
     * by the object.
     *
     * @return object size in bytes
     */
    int sizeOf();
}
