/*
 * Reads the device's network operator, SIM operator and roaming flag into a small holder object.
 * getPhoneOperatorDetails gets a service object from the context wrapper through a reflective
 * call. The class, method and argument names for that call all come from decodeString. It casts
 * the result to TelephonyManager and copies three values from it. Any failure along the way is
 * caught and yields null, so callers must handle a null result.
 */
package com.selrotor.core.util;

import android.content.ContextWrapper;
import android.telephony.TelephonyManager;

import com.strings.cipher.BlockCipher;
import com.selrotor.core.log.Logger;

public class NetworkOperatorUtil {

    private static final Logger logger = new Logger();

    /**
     * Plain holder for the three values read in getPhoneOperatorDetails; its fields stay public
     * and writable after construction.
     */
    public static final class NetworkOperatorDetails {
        public String phoneOperatorDetails;
        public String simOperatorDetails;
        public boolean isRoaming;

        NetworkOperatorDetails(String phoneOperatorDetails, String simOperatorDetails, boolean isRoaming) {
            this.phoneOperatorDetails = phoneOperatorDetails;
            this.simOperatorDetails = simOperatorDetails;
            this.isRoaming = isRoaming;
        }
    }

    public static NetworkOperatorDetails getPhoneOperatorDetails(IContext context) {
        try {
            ContextWrapper contextWrapper = context.getContext();
            String serviceName = decodeString("").intern();

            Object service;

            try {
                Object[] args = new Object[]{serviceName};
                service = Class.forName(decodeString("").intern()).getMethod(decodeString("").intern(), String.class).invoke(contextWrapper, args);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                if (cause != null) {
                    throw cause;
                }

                throw t;
            }

            TelephonyManager telephonyManager = (TelephonyManager) service;

            // A null service falls through to the null return below instead of raising an
            // exception.
            if (telephonyManager != null) {
                String phoneOperatorDetails = telephonyManager.getNetworkOperator();
                String simOperatorDetails = telephonyManager.getSimOperator();
                boolean isRoaming = telephonyManager.isNetworkRoaming();

                return new NetworkOperatorDetails(phoneOperatorDetails, simOperatorDetails, isRoaming);
            }

            decodeString("").intern();
        } catch (Throwable t) {
            decodeString("").intern();
        }

        return null;
    }

    private static char keyFirst = '\u6dd1';
    private static char keySecond = '\u0f04';
    private static char keyThird = '\u2ab4';
    private static char keyFourth = '\u6862';

    /**
     * Works on pairs of chars, decrypting each pair in place with BlockCipher under the four key
     * chars passed in reverse order. Because each pass reads indexes i and i + 1, the input length
     * must be even. The result is copied from index 1 onward.
     */
    private static String decodeString(String src) {
        char[] cSrc = src.toCharArray();
        char[] cDest = new char[cSrc.length];

        char[] chunk = new char[2];
        for (int i = 0; i < cSrc.length; i += 2) {
            chunk[0] = cSrc[i];
            chunk[1] = cSrc[i + 1];

            BlockCipher.decrypt(chunk, keyFourth, keyThird, keySecond, keyFirst);

            cDest[i] = chunk[0];
            cDest[i + 1] = chunk[1];
        }

        // The first decoded char holds the length of the string that follows it
        int length = cDest[0];

        return new String(cDest, 1, length);
    }
}
