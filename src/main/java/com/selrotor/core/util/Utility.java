/*
 * Collects static helpers for random strings, Base64 text, application metadata, a device-derived
 * number, stack trace text, string splitting and screen state. Every fixed string, such as a
 * charset, class, method or service name or a separator, comes from decodeString, which reads the
 * shared encodedChars table with decodeKey. Several methods call Context methods by reflection and
 * unwrap the cause of a failed call so the real exception surfaces. getApplicationMetaData and
 * getUniquePhoneIdentity pass failures to CaughtExceptionManager and fall back, while isScreenOn
 * rethrows them unchecked.
 */
package com.selrotor.core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Base64;
import android.view.Display;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.UUID;

public class Utility {

    /**
     * Each char code is minLen plus nextInt(maxLen - minLen + 1), so it falls in minLen..maxLen
     * inclusive: with 97 and 99 it is 97, 98 or 99. A length of zero or less returns null, and
     * maxLen below minLen makes nextInt throw IllegalArgumentException.
     */
    public static String randomString(final int minLen, final int maxLen, final int length) {
        String data = null;
        final Random rand = new Random();
        if (length > 0) {
            final char[] password = new char[length];
            for (int i = 0; i < length; i++) {
                password[i] = (char) (minLen + rand.nextInt(maxLen - minLen + 1));
            }
            data = new String(password);
        }
        return data;
    }

    public static String base64(String text) throws UnsupportedEncodingException {
        // Base64.DEFAULT inserts line breaks into long output, and an unknown charset name throws
        // UnsupportedEncodingException.
        return Base64.encodeToString(text.getBytes(decodeString(0, 5, '\u0c2d').intern()), Base64.DEFAULT);
    }

    public static String unBase64(String coded) throws UnsupportedEncodingException {
        return new String(Base64.decode(coded, Base64.DEFAULT), decodeString(0, 5, '\u0c2d').intern());
    }

    public static Bundle getApplicationMetaData(final Context context) {

        Bundle retValue = null;
        try {
            final PackageManager pkgManager;
            final String pkgName;
            try {
                // The loaded class gives two no-argument methods invoked on context, whose results
                // are cast to PackageManager and String, so both decoded names must match those
                // return types.
                pkgManager = (PackageManager) Class.forName(decodeString(5, 23, '\0').intern())
                        .getMethod(decodeString(28, 17, '\0').intern()).invoke(context);
                pkgName = (String) Class.forName(decodeString(5, 23, '\0').intern())
                        .getMethod(decodeString(45, 14, '\uae02').intern()).invoke(context);
            } catch (final Throwable e) {
                // report the exception raised by the invoked method rather than its reflection wrapper
                final Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }

            // Here is the MetaData Bundle.
            retValue = pkgManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA).metaData;
        } catch (final Throwable e) {
            // Any failure, including a missing package, is reported here and leaves retValue null.
            CaughtExceptionManager.handleException(e);
            decodeString(59, 32, '\0').intern();
        }
        return retValue;
    }

    public static int getUniquePhoneIdentity() {

        // The left operand is a String, so each length remainder is appended as decimal text
        // rather than summed: a BOARD length of 12 appends "2".
        final String m_szDevIDShort = decodeString(91, 2, '\u94e0').intern()
                + Build.BOARD.length() % 10 + Build.BRAND.length() % 8
                + Build.CPU_ABI.length() % 7 + Build.DEVICE.length() % 6
                + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 8
                + Build.PRODUCT.length() % 7;

        String buildFieldValue;
        try {
            // A static Build field is read by reflection, and its hashCode and the prefix string's
            // hashCode form the two halves of a UUID whose text is hashed down to an int.
            buildFieldValue = Build.class.getField(decodeString(93, 6, '\u7851').intern()).get(null).toString();
            return new UUID(m_szDevIDShort.hashCode(), buildFieldValue.hashCode()).toString().hashCode();
        } catch (final Exception e) {

            CaughtExceptionManager.handleException(e);
            // A fixed fallback replaces the field value, so the result is still built the same way
            // when the field lookup fails.
            buildFieldValue = decodeString(99, 6, '\0').intern();
            return new UUID(m_szDevIDShort.hashCode(), buildFieldValue.hashCode()).toString().hashCode();
        }
    }

    public static String getCurrentStacktrace(final Thread th) {
        final StringBuffer sb = new StringBuffer(500);
        final StackTraceElement ste[] = th.getStackTrace();
        // Each frame is wrapped in a decoded prefix and suffix, and the 500-char buffer grows as
        // needed.
        for (int i = 0; i < ste.length; i++) {
            sb.append(decodeString(105, 5, '\0').intern() + ste[i].toString()
                    + decodeString(110, 1, '\ue0c5').intern());
        }
        return sb.toString();
    }

    public static String getStacktraceString(final Throwable t) {
        final StringBuffer sb = new StringBuffer(500);
        final StackTraceElement ste[] = t.getStackTrace();
        // Concatenating a null message yields the text "null".
        sb.append(t.getClass().getName() + decodeString(111, 2, '\u46f9').intern() + t.getMessage()
                + decodeString(110, 1, '\ue0c5').intern());
        for (final StackTraceElement element : ste) {
            sb.append(decodeString(105, 5, '\0').intern() + element.toString()
                    + decodeString(110, 1, '\ue0c5').intern());
        }
        return sb.toString();
    }

    public static String[] fastSplit(final String line, final char sep) {
        boolean lastSep = false;
        int lastIdx = -1;

        // count the non-empty runs between separators
        int wCount = 0;
        // lastSep is true once a non-separator char has been seen since the last separator, so a
        // separator ends a token only after a run of other chars.
        for (int i = 0; i < line.length(); i++) {
            if (line.charAt(i) != sep) {
                lastSep = true;
                continue;
            }
            if (lastSep && i != 0 && i != lastIdx + 1) {
                wCount++;
            }
            lastSep = false;
            lastIdx = i;
        }
        // A run after the last separator, or a line with no separator at all, adds one more token.
        if (lastIdx < line.length() - 1) {
            wCount++;
        }
        // An empty line or one made only of separators returns one empty string rather than an
        // empty array.
        if (wCount == 0) {
            return new String[] {
                ""
            };
        }
        int idx = 0;
        final String[] lineTokens = new String[wCount];
        lastIdx = 0;

        for (int i = 0; i < wCount; i++) {
            // Leading separators are skipped to find each token's first char. Tracing "a,,b," with
            // ',' gives the tokens "a" and "b".
            for (int z = lastIdx; z < line.length(); z++) {
                if (line.charAt(z) != sep) {
                    idx = z;
                    break;
                }
            }
            lastIdx = line.indexOf(sep, idx);
            if (lastIdx == -1) {
                lineTokens[i] = line.substring(idx, line.length());
            } else {
                lineTokens[i] = line.substring(idx, lastIdx);
            }
            lastIdx++;
        }
        return lineTokens;
    }

    @SuppressWarnings("deprecation")
    public static boolean isScreenOn(final Context context) {
        try {
            boolean screenOn = false;
            // KITKAT_WATCH is API 20, where per-display state is read instead of the PowerManager
            // call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                final Object service;
                try {
                    service = Class.forName(decodeString(5, 23, '\0').intern())
                            .getMethod(decodeString(120, 16, '\u55c0').intern(), String.class)
                            .invoke(context, decodeString(113, 7, '\ud550').intern());
                } catch (final Throwable e) {
                    final Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                final DisplayManager dm = (DisplayManager) service;
                for (final Display display : dm.getDisplays()) {
                    // The screen counts as on if any display is in a state other than STATE_OFF,
                    // and with no such display screenOn stays false.
                    if (display.getState() != Display.STATE_OFF) {
                        return true;
                    }
                }
            } else {
                final Object service;
                try {
                    service = Class.forName(decodeString(5, 23, '\0').intern())
                            .getMethod(decodeString(120, 16, '\u55c0').intern(), String.class)
                            .invoke(context, decodeString(136, 5, '\uc0e8').intern());
                } catch (final Throwable e) {
                    final Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                final PowerManager pw = (PowerManager) service;
                // A null service leaves the result false rather than throwing.
                if (pw != null) {
                    screenOn = pw.isScreenOn();
                }
            }
            return screenOn;
        } catch (final Throwable e) {
            // Any throwable, checked or not, leaves the method as is, without a throws clause.
            throw rethrow(e);
        }
    }

    private static char[]     encodedChars    = new char[] { };
    private static Logger     log             = new Logger();
    /**
     * Each decoded char j is XORed with j * decodeKey, a long, so only the low 16 bits of that
     * product reach the char.
     */
    private static final long decodeKey       = 3708603229574551620L;

    // rethrows any throwable without declaring or wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the compiler accepts a checked
        // throwable here, and the return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }

    // decodes length characters of the obfuscated string table starting at start
    private static String decodeString(final int start, final int length, final char key) {
        final char[] data = new char[length];
        for (int j = 0; j < length; j++) {
            // At j = 0 the product is zero, so the first char is the table char XOR key alone.
            // Indices start to start + length - 1 must lie inside encodedChars, or
            // ArrayIndexOutOfBoundsException is thrown.
            data[j] = (char) (encodedChars[start + j] ^ j * decodeKey ^ key);
        }
        return new String(data);
    }

}
