/*
 * Wraps Android SharedPreferences so that each stored value is encrypted with an ISecureUtility,
 * and keys are too when encryptKeys is set. The typed put methods turn their value into text,
 * encrypt it and commit it under the prepared key. The typed get methods prepare the key in the
 * same way and return the caller's default when it is absent; otherwise they decrypt and parse the
 * stored text. A SecurePreferencesException or NullPointerException from that step is reported and
 * rethrown, while any other failure, such as an unparsable number, is reported and replaced by the
 * default.
 */
package com.selnofen.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.selnofen.core.Exceptions.CaughtExceptionManager;
import com.selnofen.core.Exceptions.SecurePreferencesException;
import com.selnofen.core.log.Logger;
import com.selnofen.core.security.ISecureUtility;
import com.selnofen.core.security.SecureUtility;

public class SecuredPreferences implements ISharedPreferences {
    /**
     * Delta table walked by decodeString; callers also index it directly to derive the arguments
     * they pass.
     */
    private static final byte[] stringTable = {101, -92, 3, -119, -17, 3, -17, 4, 14, 2, 21, -33, 14, 0, 2, -12, 14, -8, 12, -1,
            -13, 70, -65, -4, 2, 51, -44, 1, 4, 8, 5, -12, 71, 0, 10, -12, 14, -74, 7, -19, 64, -30, -2, 69, -72, -4, 6,
            -10, 12, 9, -10, 4, -16, 22, 3, -14, 41, -34, 2, 8, 64, 0, 10, -12, 14, -50, -32, 3, 10, -4, 8, 72, -72, -9,
            58, 27, -4, -77, -17, 3, -17, 4, 14, 2, 21, -33, 14, 0, 2, -12, 14, -8, 12, -1, -13, 70, -65, -4, 2, 77, 0,
            10, -12, 14, -74, 7, -19, 64, -17, 3, -17, 4, 14, 2, 21, -33, 14, 0, 2, -12, 14, -8, 12, -1, -13, 70, -56,
            3, -14, 41, -34, 2, 8, 64, 0, 10, -12, 14, -74, 7, -19, 64, -17, 3, -17, 4, 14, 2, 21, -33, 14, 0, 2, -12,
            14, -8, 12, -1, -13, 70, -65, -4, 2, 41, -34, 2, 8, 64, 0, 10, -12, 14, -74, 7, -19, 64, -17, 3, -17, 4, 14,
            2, 21, -33, 14, 0, 2, -12, 14, -8, 12, -1, -13, 70, -56, 3, -14, 51, -44, 1, 4, 8, 5, -12, 71, 0, 10, -12,
            14, -74, 7, -19, 64, -17, 3, -17, 4, 14, 2, 21, -33, 14, 0, 2, -12, 14, -8, 12, -1, -13, 70, -56, 3, -14,
            34, -32, 3, 10, -4, 8, 64, 0, 10, -12, 14, -74, 7, -19, 64, 3, -14, 34, -32, 3, 10, -4, 8, 64, 0, 10, -12,
            14, -50, -32, 3, 10, -4, 8, 72, -72, -9, 58, 27, -4, -77, 3, -14, 51, -44, 1, 4, 8, 5, -12, 71, 0, 10, -12,
            14, -50, -32, 3, 10, -4, 8, 72, -72, -9, 58, 27, -4, -77, -17, 3, -17, 4, 14, 2, 21, -33, 14, 0, 2, -12, 14,
            -8, 12, -1, -13, 70, -65, -4, 2, 44, -36, -5, 77, 0, 10, -12, 14, -74, 7, -19, 64, 3, -14, 44, -36, -5, 77,
            0, 10, -12, 14, -50, -32, 3, 10, -4, 8, 72, -72, -9, 58, 27, -4, -77, -17, 3, -17, 4, 14, 2, 21, -33, 14, 0,
            2, -12, 14, -8, 12, -1, -13, 70, -56, 3, -14, 44, -36, -5, 77, 0, 10, -12, 14, -74, 7, -19, 64, -29, -12, 1,
            0, -4, 85, -82, 19, -20, 18, 70, -45, -38, 10, 1, 77, -53, -10, -10, -8, 17, -17, 3, -17, 4, 14, 2, 21, -33,
            14, 0, 2, -12, 14, -8, 12, -1, -13, 70, -52, -8, 8, 5, -16, 75, 0, 10, -12, 14, -81, 14, -7, -1, -6, 18, 70,
            -64, -10, 1, 77, -85, 22, -10, -8, 17, -13, 84, -69, -11, 4, 3, 78, -83, 13, 4, 70, -76, 30, -33, 14, 0, 2,
            -12, 14, -8, 12, -1, -13};

    /**
     * Mutable static from which several methods derive decodeString arguments, so changing it
     * changes which strings those calls build.
     */
    private static int baseOffset = 8;

    private final SharedPreferences preferences;
    private final ISecureUtility secureUtility;
    /**
     * When true, prepareKey encrypts keys before every lookup and write, so entries written under
     * one setting cannot be found by key under the other.
     */
    private final boolean encryptKeys;

    static {
        // Runs once when the class is initialized; the Logger instance is not kept.
        new Logger();
    }

    public SecuredPreferences(Context context, String preferencesFileName, ISecureUtility secureUtility,
                              boolean encryptKeys){
        // Both the file name and the secure utility are required; context is not checked here, and
        // a null context throws NullPointerException at the getSharedPreferences call.
        if(secureUtility == null || preferencesFileName == null) {
            byte b = stringTable[13];
            throw new SecurePreferencesException(decodeString(b, (short) (b | 0x25), b));
        }
        // MODE_PRIVATE limits the preferences file to the calling app.
        preferences = context.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
        this.secureUtility = secureUtility;
        this.encryptKeys = encryptKeys;
    }

    /**
     * Uses the given SharedPreferences as it is and skips the null checks made by the other
     * constructor.
     */
    public SecuredPreferences(SharedPreferences preferences, SecureUtility secureUtility,
                              boolean encryptKeys){
        this.preferences = preferences;
        this.secureUtility = secureUtility;
        this.encryptKeys = encryptKeys;
    }

    @Override
    public void putString(String key, String value) throws NullPointerException {
        decodeString(stringTable[411], (short) -stringTable[37], stringTable[411]);
        // A null value is refused before any key is encrypted or anything is written.
        if(value != null)
            putEncryptedValue(prepareKey(key), value);
        else
            throw new NullPointerException(decodeString((byte) baseOffset, (short) 387, stringTable[27]));
    }

    @Override
    public void putInt(String key, Integer value) throws NullPointerException {
        decodeString((byte) -stringTable[399], (short) (baseOffset | 0x122), stringTable[411]);
        // The number is stored as decimal text before encryption; for example, 42 becomes "42",
        // which getInt parses back.
        if(value != null)
            putEncryptedValue(prepareKey(key), String.valueOf(value));
        else
            throw new NullPointerException(decodeString((byte) baseOffset, (short) 387, stringTable[27]));
    }

    @Override
    public void putBoolean(String key, Boolean value) throws NullPointerException {
        decodeString((byte) (baseOffset | 0x10), stringTable[13], stringTable[411]);
        // The value is stored as the text "true" or "false" before encryption.
        if(value != null)
            putEncryptedValue(prepareKey(key), String.valueOf(value));
        else
            throw new NullPointerException(decodeString((byte) baseOffset, (short) 387, stringTable[27]));
    }

    @Override
    public void putLong(String key, Long value) throws NullPointerException {
        decodeString(stringTable[10], (short) (baseOffset | 0x82), stringTable[411]);
        if(value != null)
            putEncryptedValue(prepareKey(key), String.valueOf(value));
        else
            throw new NullPointerException(decodeString((byte) baseOffset, (short) 387, stringTable[27]));
    }

    /**
     * commit writes synchronously before returning, and its success flag is not checked.
     */
    private void putEncryptedValue(String key, String value) throws SecurePreferencesException {
        value = secureUtility.encrypt(value);
        preferences.edit().putString(key, value).commit();
    }

    @Override
    public boolean containsKey(String key) {
        // The lookup uses the prepared key, so when encryptKeys is set, encrypting the same plain
        // key must always give the same text for this check to match.
        return preferences.contains(prepareKey(key));
    }

    @Override
    public void removeValue(String key) {
        // Removing a key that is absent changes nothing.
        preferences.edit().remove(prepareKey(key)).commit();
    }

    @Override
    public String getString(String key, String defaultValue) throws SecurePreferencesException{
        decodeString((byte) (stringTable[53] + 1), (short) 209, stringTable[411]);
        // An absent key returns the default without calling secureUtility.
        if(!preferences.contains(prepareKey(key)))
            return defaultValue;

        // The key was just found, so this reads the stored ciphertext rather than the default.
        String encStr = preferences.getString(prepareKey(key), defaultValue);
        // Starting from the default lets the catch-all branch below fall through and return it.
        String decryptedStr = defaultValue;
        try {
            decryptedStr = secureUtility.decrypt(encStr);
        }
        catch (SecurePreferencesException e) {
            CaughtExceptionManager.handleException(e);
            decodeString(stringTable[464], (short) 245, 37);
            throw(e);
        }
        catch (NullPointerException e){
            CaughtExceptionManager.handleException(e);
            decodeString(stringTable[464], (short) 245, 37);
            throw(e);
        }
        catch (Throwable t){
            CaughtExceptionManager.handleException(t);
            decodeString(stringTable[464], (short) 245, 37);
        }
        return decryptedStr;
    }

    @Override
    public Integer getInt(String key, Integer defaultValue)
            throws SecurePreferencesException {
        decodeString((byte) -stringTable[399], (short) 354, stringTable[411]);
        if(!preferences.contains(prepareKey(key)))
            return  defaultValue;

        String encStr = preferences.getString(prepareKey(key), String.valueOf(defaultValue));
        Integer  value;
        try {
            String decryptedStr = secureUtility.decrypt(encStr);
            // Integer.valueOf throws NumberFormatException for text such as "12a" or "", which the
            // Throwable branch turns into the default.
            value = Integer.valueOf(decryptedStr);
        }
        catch (SecurePreferencesException e) {
            CaughtExceptionManager.handleException(e);
            decodeString(stringTable[34], (short) (stringTable[34] | 0x141), 37);
            throw(e);
        }
        catch (NullPointerException e){
            CaughtExceptionManager.handleException(e);
            decodeString(stringTable[34], (short) (stringTable[34] | 0x141), 37);
            throw(e);
        }
        catch (Throwable t){
            CaughtExceptionManager.handleException(t);
            decodeString(stringTable[34], (short) (stringTable[34] | 0x141), 37);
            // Non-numeric or out-of-range text ends up here; for example, "3000000000" exceeds
            // 2147483647 and returns the default.
            value = defaultValue;
        }
        return value;
    }


    @Override
    public Boolean getBoolean(String key, Boolean defaultValue)
            throws SecurePreferencesException{
        decodeString((byte) (baseOffset | 0x10), (short) (baseOffset | 0xa4), stringTable[411]);
        if(!preferences.contains(prepareKey(key)))
            return defaultValue;

        String encStr = preferences.getString(prepareKey(key),
                String.valueOf(defaultValue));
        Boolean  value;
        try {
            String decryptedStr = secureUtility.decrypt(encStr);
            // Boolean.valueOf never throws: only "true", in any letter case, gives true, and any
            // other text, such as "yes", gives false without reaching the default.
            value = Boolean.valueOf(decryptedStr);
        }
        catch (SecurePreferencesException e) {
            CaughtExceptionManager.handleException(e);
            decodeString(stringTable[8], (short) (stringTable[8] | 0x101), 37);
            throw(e);
        }
        catch (NullPointerException e){
            CaughtExceptionManager.handleException(e);
            decodeString(stringTable[8], (short) (stringTable[8] | 0x101), 37);
            throw(e);
        }
        catch (Throwable t){
            CaughtExceptionManager.handleException(t);
            decodeString(stringTable[8], (short) (stringTable[8] | 0x101), 37);
            value = defaultValue;
        }
        return value;
    }

    @Override
    public Long getLong(String key, Long defaultValue) throws SecurePreferencesException{
        decodeString(stringTable[10], (short) (baseOffset | 0x60), stringTable[411]);
        if(!preferences.contains(prepareKey(key)))
            return defaultValue;

        String encStr = preferences.getString(prepareKey(key),
                String.valueOf(defaultValue));
        Long  value;
        try {
            String decryptedStr = secureUtility.decrypt(encStr);
            // Text outside -9223372036854775808 to 9223372036854775807, or text that is not
            // numeric, throws NumberFormatException and falls to the default below.
            value = Long.valueOf(decryptedStr);
        }
        catch (SecurePreferencesException e) {
            CaughtExceptionManager.handleException(e);
            decodeString((byte) -stringTable[459], (short) -stringTable[65], 37);
            throw(e);
        }
        catch (NullPointerException e){
            CaughtExceptionManager.handleException(e);
            decodeString((byte) -stringTable[459], (short) -stringTable[65], 37);
            throw(e);
        }
        catch (Throwable t){
            CaughtExceptionManager.handleException(t);
            decodeString((byte) -stringTable[459], (short) -stringTable[65], 37);
            value = defaultValue;
        }
        return value;
    }

    @Override
    public void clear() {
        decodeString(54, (short) (baseOffset | 0x190), stringTable[411]);
        // Removes every entry in the preferences file, including entries not written through this
        // class.
        preferences.edit().clear().commit();
    }

    private String prepareKey(String key) {
        // Returns the key unchanged when encryptKeys is false.
        return (encryptKeys)? secureUtility.encrypt(key) : key;
    }

    // Builds a string from the byte table; several callers ignore the result.
    private static String decodeString(int length, short offset, int seed) {
        byte[] table = stringTable;
        // The result has length + 14 characters; the first is seed + 66, and each later one
        // subtracts the next table entry and adds one, reading upward from table[offset + 4]; for
        // example, length 0 gives 14 characters built from table[offset + 4] through table[offset
        // + 16].
        int size = length + 14;
        byte[] out = new byte[size];
        int last = size - 1;
        int index = offset + 4;
        int current = seed + 66;
        int i = 0;
        while (true) {
            // Only the low eight bits of the running int become each character.
            out[i] = (byte) current;
            if (i == last) {
                // With a high byte of zero, each byte maps to the character with the same unsigned
                // value, 0 to 255, and intern returns the pooled instance.
                return new String(out, 0).intern();
            }
            i++;
            byte delta = table[index];
            index++;
            current = current - delta + 1;
        }
    }
}
