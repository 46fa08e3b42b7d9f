/*
 * Declares a two-way transform of strings and byte arrays, where decrypt is meant to undo encrypt.
 */
package com.selrotor.core.security;

import com.selrotor.core.Exceptions.SecureUtilityException;

public interface ISecureUtility {
    /**
     * Both overloads declare NullPointerException for null input and SecureUtilityException when
     * the transform fails.
     */
    String encrypt(String input) throws SecureUtilityException, NullPointerException;
    String decrypt(String input) throws SecureUtilityException, NullPointerException;

    byte[] encrypt(byte[] input) throws SecureUtilityException, NullPointerException;
    byte[] decrypt(byte[] input) throws SecureUtilityException, NullPointerException;

}
