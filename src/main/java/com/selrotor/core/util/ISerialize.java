/*
 * Converts a T to bytes and back; fromBytes is meant to undo toBytes.
 */
package com.selrotor.core.util;

public interface ISerialize<T> {

    public byte[] toBytes(T data) throws NullPointerException, SerializeException;
    public T fromBytes(byte[] data) throws NullPointerException, SerializeException;

}
