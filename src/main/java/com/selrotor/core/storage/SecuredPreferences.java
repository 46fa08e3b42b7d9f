package com.selrotor.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.Exceptions.SecurePreferencesException;
import com.selrotor.core.log.Logger;
import com.selrotor.core.security.ISecureUtility;
import com.selrotor.core.security.SecureUtility;

/**
 * This is a SharedPreferences wrapper class. The regular Android API for
 * SharedPreferences reads and writes values in clear text. This presents
 * a problem for sensitive pieces of data, such as passwords or any other information
 * that needs to be secured. This wrapper class stores all values as cipher text.
 * <p>
 * By instantiating this wrapper class, a caller can choose whether the
 * preference keys are stored in cipher or clear text.
 * <p>
 * This implementation reads and writes encrypted key/value pairs in and out
 * of an existing SharedPreferences file.
 * @see ISharedPreferences
 * @see android.content.SharedPreferences
 */
public class SecuredPreferences implements ISharedPreferences {

    private static long xorKey;

    private final SharedPreferences mPreferences;
    private final ISecureUtility secureUtility;
    private final boolean encryptionEnabled;

    private static char[] encodedChars;
    private static int previousState = 0;
    private static int currentState;


    static {
        currentState = 1;
        xorKey = -7059193103850001721L;
        encodedChars = new char[]{};
        new Logger();
        int i = previousState + 61;
        currentState = i % 128;
        if (i % 2 == 0) {
        }
    }

    /**
     * Given a Context, it opens or creates the SharedPreferences file with the given name.
     * <p>
     * A caller must supply an implementation of the ISecureUtility interface that performs the
     * two way encryption/decryption of text. A caller can choose to
     * enable or disable the encryption of the preference keys; values are always encrypted.
     * @param context           to use to open or create the SharedPreferences
     * @param prefsName         the file name to be used
     * @param secureUtility     class that will perform the two-way encryption/decryption of prefs name and values.
     * @param encryptionEnabled whether the preference keys are encrypted.
     */
    public SecuredPreferences(final Context context, final String prefsName, final ISecureUtility secureUtility,
                              final boolean encryptionEnabled) {
        if ((context == null) || (secureUtility == null) || (prefsName == null)) {
            throw new SecurePreferencesException(decodeString(0, 14, '\u7ebe').intern());
        }
        mPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        this.secureUtility = secureUtility;
        this.encryptionEnabled = encryptionEnabled;
    }

    /**
     * Wraps an already opened SharedPreferences instance.
     * @param sharedPrefs       to read encrypted data from
     * @param secureUtility     to perform encryption and decryption
     * @param encryptionEnabled determine to use key encryption or not
     */
    public SecuredPreferences(final SharedPreferences sharedPrefs,
                              final SecureUtility secureUtility, final boolean encryptionEnabled) {
        mPreferences = sharedPrefs;
        this.secureUtility = secureUtility;
        this.encryptionEnabled = encryptionEnabled;
    }


    /**
     * Stores a text key/value pair with a text value into an existing
     * SharedPreferences file. If the key and/or value do not exist, this
     * will create that entry.
     * <p>
     * The value is encrypted with the ISecureUtility given at construction;
     * the key is encrypted too if encryption is enabled.
     * @param key   to refer to the value
     * @param value to store (synonymous to java.util.Properties)
     * @throws NullPointerException if a null was given for value
     */
    @Override
    public void putString(final String key, final String value)
            throws NullPointerException {
        decodeString(14, 31, '\u3cab').intern();
        if (value == null) {
            throw new NullPointerException(decodeString(45, 22, '\ude8a').intern());
        }
        String lKey = key;
        if (encryptionEnabled) {
            lKey = secureUtility.encrypt(key);
        }
        writeEncrypted(lKey, value);
    }

    /**
     * Stores a text key/value pair with an integer value into an existing
     * SharedPreferences file. If the key and/or value do not exist, this
     * will create that entry.
     * @param key   to refer to the value
     * @param value to store Integer (synonymous to java.util.Properties)
     * @throws NullPointerException if a null was given for value
     */
    @Override
    public void putInt(final String key, final Integer value)
            throws NullPointerException {
        decodeString(67, 34, (char) 0).intern();
        if (value == null) {
            throw new NullPointerException(decodeString(45, 22, '\ude8a').intern());
        }
        String lKey = key;
        if (encryptionEnabled) {
            lKey = secureUtility.encrypt(key);
        }
        writeEncrypted(lKey, String.valueOf(value));
    }

    /**
     * Stores a text key/value pair with a boolean value into an existing
     * SharedPreferences file. If the key and/or value do not exist, this
     * will create that entry.
     * @param key   to refer to the value
     * @param value to store Boolean (synonymous to java.util.Properties)
     * @throws NullPointerException if a null was given for value
     */
    @Override
    public void putBoolean(final String key, final Boolean value)
            throws NullPointerException {
        decodeString(101, 38, '\u6121').intern();
        if (value == null) {
            throw new NullPointerException(decodeString(45, 22, '\ude8a').intern());
        }
        String lKey = key;
        if (encryptionEnabled) {
            lKey = secureUtility.encrypt(key);
        }
        writeEncrypted(lKey, String.valueOf(value));
    }

    /**
     * Stores a text key/value pair with a long value into an existing
     * SharedPreferences file. If the key and/or value do not exist, this
     * will create that entry.
     * @param key   to refer to the value
     * @param value to store Long object (synonymous to java.util.Properties)
     * @throws NullPointerException if a null was given for value
     */
    @Override
    public void putLong(final String key, final Long value)
            throws NullPointerException {
        decodeString(139, 35, (char) 0).intern();
        if (value == null) {
            throw new NullPointerException(decodeString(45, 22, '\ude8a').intern());
        }
        String lKey = key;
        if (encryptionEnabled) {
            lKey = secureUtility.encrypt(key);
        }
        writeEncrypted(lKey, String.valueOf(value));
    }

    /**
     * Stores a text key/value pair with a double value into an existing
     * SharedPreferences file. If the key and/or value do not exist, this
     * will create that entry.
     * @param key   to refer to the value
     * @param value to store Double (synonymous to java.util.Properties)
     * @throws NullPointerException if a null was given for value
     */
    @Override
    public void putDouble(final String key, final Double value)
            throws NullPointerException {
        decodeString(174, 37, '\ub6f2').intern();
        if (value == null) {
            throw new NullPointerException(decodeString(45, 22, '\ude8a').intern());
        }
        String lKey = key;
        if (encryptionEnabled) {
            lKey = secureUtility.encrypt(key);
        }
        writeEncrypted(lKey, String.valueOf(value));
    }

    /**
     * Does preferences have a given key?
     */
    @Override
    public boolean containsKey(final String key) {
        final SharedPreferences lSharedPrefs = this.mPreferences;
        String lKey = key;
        if (encryptionEnabled) {
            lKey = secureUtility.encrypt(key);
        }
        return lSharedPrefs.contains(lKey);
    }

    /**
     * Removes the entry for the given key, encrypting the key first if encryption is enabled.
     */
    @Override
    public void removeValue(final String key) {
        SharedPreferences.Editor lPreferencesEditor = mPreferences.edit();
        String lKey = key;
        if (encryptionEnabled) {
            lKey = secureUtility.encrypt(key);
        }
        lPreferencesEditor.remove(lKey).commit();
    }

    /**
     * This method retrieves a cipher text preferences value and returns
     * it to the caller as clear text.
     * @param key          to retieve from preferences
     * @param defaultValue to return if no key can be found
     * @return the decrypted value, or defaultValue
     */
    @Override
    public String getString(final String key, final String defaultValue) throws SecurePreferencesException {
        String lReturnValue = defaultValue;
        decodeString(211, 37, '\u2ad6').intern();
        String lKey = key;
        if (encryptionEnabled) {
            lKey = secureUtility.encrypt(key);
        }
        if (mPreferences.contains(lKey)) {
            final String lEncryptedValue = mPreferences.getString(lKey, defaultValue);
            try {
                lReturnValue = secureUtility.decrypt(lEncryptedValue);
            } catch (SecurePreferencesException spe) {
                CaughtExceptionManager.handleException(spe);
                decodeString(248, 27, (char) 0).intern();
                throw spe;
            } catch (NullPointerException npe) {
                CaughtExceptionManager.handleException(npe);
                decodeString(248, 27, (char) 0).intern();
                throw npe;
            } catch (Throwable throwable) {
                CaughtExceptionManager.handleException(throwable);
                decodeString(248, 27, (char) 0).intern();
            }
        }
        return lReturnValue;
    }

    /**
     * This method retrieves a cipher text preferences value and returns
     * it to the caller as clear text.
     * @param key          to retrieve from preferences
     * @param defaultValue to return if no key can be found
     * @return the decrypted value, or defaultValue
     * @throws SecurePreferencesException if decryption fails
     */
    @Override
    public Integer getInt(final String key, final Integer defaultValue)
            throws SecurePreferencesException {
        Integer lReturnValue = defaultValue;
        decodeString(275, 34, '\uf744').intern();
        String lKey = key;
        if (encryptionEnabled) {
            lKey = secureUtility.encrypt(key);
        }
        if (mPreferences.contains(lKey)) {
            final String lEncryptedValue = mPreferences.getString(lKey, String.valueOf(defaultValue));
            try {
                lReturnValue = Integer.valueOf(secureUtility.decrypt(lEncryptedValue));
            } catch (SecurePreferencesException spe) {
                CaughtExceptionManager.handleException(spe);
                decodeString(309, 24, (char) 0).intern();
                throw spe;
            } catch (NullPointerException npe) {
                CaughtExceptionManager.handleException(npe);
                decodeString(309, 24, (char) 0).intern();
                throw npe;
            } catch (Throwable throwable) {
                CaughtExceptionManager.handleException(throwable);
                decodeString(309, 24, (char) 0).intern();
            }
        }
        return lReturnValue;
    }

    /**
     * This method retrieves a cipher text preferences value and returns
     * it to the caller as clear text.
     * @param key          to retrieve from preferences
     * @param defaultValue to return if no key can be found
     * @return the decrypted value, or defaultValue
     * @throws SecurePreferencesException if decryption fails
     */
    @Override
    public Boolean getBoolean(final String key, final Boolean defaultValue)
            throws SecurePreferencesException {
        Boolean lReturnValue = defaultValue;
        decodeString(333, 38, '\ubbd7').intern();
        String lKey = key;
        if (encryptionEnabled) {
            lKey = secureUtility.encrypt(key);
        }
        if (mPreferences.contains(lKey)) {
            final String lEncryptedValue = mPreferences.getString(lKey, String.valueOf(defaultValue));
            try {
                lReturnValue = Boolean.valueOf(secureUtility.decrypt(lEncryptedValue));
            } catch (SecurePreferencesException spe) {
                CaughtExceptionManager.handleException(spe);
                decodeString(371, 28, '\ueaac').intern();
                throw spe;
            } catch (NullPointerException npe) {
                CaughtExceptionManager.handleException(npe);
                decodeString(371, 28, '\ueaac').intern();
                throw npe;
            } catch (Throwable throwable) {
                CaughtExceptionManager.handleException(throwable);
                decodeString(371, 28, '\ueaac').intern();
            }
        }
        return lReturnValue;
    }

    /**
     * This method retrieves a cipher text preferences value and returns
     * it to the caller as clear text.
     * @param key          to retrieve from preferences
     * @param defaultValue to return if no key can be found
     * @return the decrypted value, or defaultValue
     * @throws SecurePreferencesException if decryption fails
     */
    @Override
    public Long getLong(final String key, final Long defaultValue)
            throws SecurePreferencesException {
        Long lReturnValue = defaultValue;
        decodeString(399, 35, (char) 0).intern();
        String lKey = key;
        if (encryptionEnabled) {
            lKey = secureUtility.encrypt(key);
        }
        if (mPreferences.contains(lKey)) {
            final String lEncryptedValue = mPreferences.getString(lKey, String.valueOf(defaultValue));
            try {
                lReturnValue = Long.valueOf(secureUtility.decrypt(lEncryptedValue));
            } catch (SecurePreferencesException spe) {
                CaughtExceptionManager.handleException(spe);
                decodeString(434, 25, '\u7117').intern();
                throw spe;
            } catch (NullPointerException npe) {
                CaughtExceptionManager.handleException(npe);
                decodeString(434, 25, '\u7117').intern();
                throw npe;
            } catch (Throwable throwable) {
                CaughtExceptionManager.handleException(throwable);
                decodeString(434, 25, '\u7117').intern();
            }
        }
        return lReturnValue;
    }

    /**
     * This method retrieves a cipher text preferences value and returns
     * it to the caller as clear text.
     * @param key          to retrieve from preferences
     * @param defaultValue to return if no key can be found or decryption fails
     * @return the decrypted value, or defaultValue
     */
    @Override
    public Double getDouble(final String key, final Double defaultValue) {
        Double lReturnValue = defaultValue;
        decodeString(459, 37, (char) 0).intern();
        String lKey = key;
        if (encryptionEnabled) {
            lKey = secureUtility.encrypt(key);
        }
        if (mPreferences.contains(lKey)) {
            final String lEncryptedValue = mPreferences.getString(lKey, String.valueOf(defaultValue));
            try {
                lReturnValue = Double.valueOf(secureUtility.decrypt(lEncryptedValue));
            } catch (final Throwable throwable) {
                CaughtExceptionManager.handleException(throwable);
                decodeString(496, 27, (char) 0).intern();
            }
        }
        return lReturnValue;
    }

    @Override
    public void clear() {
        decodeString(523, 68, '\u0000').intern();
        mPreferences.edit().clear().commit();
        int i = previousState + 109;
        currentState = i % 128;
        if (i % 2 == 0) {
        }
    }


    /**
     * Encrypts the given clear text value and stores it in the
     * preferences file under the given key.
     * @param key   under which the value is stored
     * @param value in clear text to encrypt
     * @throws SecurePreferencesException if encryption fails
     */
    private void writeEncrypted(final String key, final String value) throws SecurePreferencesException {
        final String lEncryptedValue = secureUtility.encrypt(value);
        mPreferences.edit().putString(key, lEncryptedValue).commit();
        int i = currentState + 107;
        previousState = i % 128;
        if (i % 2 != 0) {
        }
    }

    private static String decodeString(int encodingOffset, int length, char xorMask) {
        int COUNTER = currentState + 83;
        previousState = COUNTER % 128;
        if (COUNTER % 2 == 0) {
        }
        char[] decodedChars = new char[length];
        int x = 0;
        int i = currentState + 41;
        previousState = i % 128;
        if (i % 2 == 0) {
            x += 0;
        }
        while (x < length) {
            int j = currentState + 3;
            previousState = j % 128;
            if (j % 2 != 0) {
            }
            decodedChars[x] = (char) (encodedChars[encodingOffset + x] ^ (x * xorKey) ^ xorMask);
            x++;
        }
        return new String(decodedChars);
    }

}
