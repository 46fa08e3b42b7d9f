/*
 * Wraps the application context and, once in the constructor, gets an ActivityManager by
 * reflection, using class, method and service names made by decodeString. The getters return these
 * stored objects, and getPackageManager asks the wrapper.
 */
package com.selrotor.core.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import com.cipher.core.KeyStream;

public final class ContextHelper implements IContext {

    /**
     * XORed into every decoded character; the cast to char keeps only its low 16 bits.
     */
    private static int decodeMask = -123151854;

    private ContextWrapper contextWrapper;
    private ActivityManager activityManager;

    public ContextHelper(final Context context){
        // Wraps the application context rather than the given one, and keeps it for the helper's
        // whole life.
        this.contextWrapper = new ContextWrapper(context.getApplicationContext());
        String serviceName = decodeString("", 0, '\0', "", "").intern();
        Object service;
        // looks up the system service reflectively, rethrowing the underlying cause of a failure
        try {
            service = Class.forName(decodeString("", 1976631765, '\0', "", "").intern())
                    .getMethod(decodeString("", 0, '\ud747', "", "").intern(), String.class)
                    .invoke(context, serviceName);
        } catch (Throwable e) {
            // A failure inside the invoked method arrives as InvocationTargetException, so its
            // cause is thrown instead; a throwable without a cause is rethrown unchanged.
            Throwable cause = e.getCause();
            if (cause != null) {
                throw rethrow(cause);
            }
            throw rethrow(e);
        }
        // Throws ClassCastException if the looked-up service is not an ActivityManager.
        this.activityManager = (ActivityManager) service;
    }

    @Override
    public final ContextWrapper getContext() {
        return contextWrapper;
    }

    @Override
    public final ActivityManager getActivityManager() {
        return activityManager;
    }

    @Override
    public final PackageManager getPackageManager() {
        return getContext().getPackageManager();
    }

    // Decodes an obfuscated string with a rolling key derived from the key and seed strings.
    private static String decodeString(String encoded, int seedOffset, char keyMask, String seed, String key) {
        char[] keyChars = key != null ? key.toCharArray() : null;
        char[] seedChars = seed != null ? seed.toCharArray() : null;
        char[] encodedChars = encoded != null ? encoded.toCharArray() : null;
        // key needs at least one char and seed at least three, because keyState[0] and
        // seedState[2] are changed before the loop.
        char[] keyState = keyChars.clone();
        char[] seedState = seedChars.clone();
        keyState[0] ^= keyMask;
        seedState[2] += (char) seedOffset;
        int length = encodedChars.length;
        char[] decodedChars = new char[length];
        for (int index = 0; index < length; index++) {
            KeyStream.advance(keyState, seedState, index);
            // Key slot (index + 3) % 4 is used, so index 0 reads keyState[3] and index 1 reads
            // keyState[0]; key thus needs four chars.
            decodedChars[index] = (char) (encodedChars[index] ^ keyState[(index + 3) % 4] ^ decodeMask);
        }
        return new String(decodedChars);
    }

    // Rethrows any throwable, checked ones included, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
