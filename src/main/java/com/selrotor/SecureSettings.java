/*
 * Opens a SecuredPreferences store guarded by a SecureUtility, reads one stored flag and asks
 * PermissionChecker for a permission result, all once in the constructor, then uses them to
 * assemble a text summary in buildDescription. The store name, the SecureUtility argument and the
 * preference keys are rebuilt at run time by decodeString from encodedKeys. buildDescription reads
 * one more preference on each call, so its output can change after construction while the two
 * cached flags cannot. seqHigh and seqLow are shared counters that buildDescription steps modulo
 * 128.
 */
package com.selrotor;

import com.selnofen.core.security.SecureUtility;
import com.selnofen.core.storage.SecuredPreferences;
import com.selnofen.core.util.IContext;

final class SecureSettings {
    private final SecuredPreferences prefs;
    /**
     * Stored preference read once in the constructor; true when the key is absent.
     */
    private final boolean enabledByPrefs;
    /**
     * Result of PermissionChecker.isPermissionGranted at construction; it is never refreshed.
     */
    private final boolean enabledByCheck;

    SecureSettings(IContext context) {
        SecureUtility utility = new SecureUtility(
                decodeString((byte) (offsetBase | 34), (byte) encodedKeys[14], (byte) (encodedKeys[14] | 22))
        );

        prefs = new SecuredPreferences(
                context.getContext(),
                decodeString((byte) 56, (byte) encodedKeys[14], (byte) encodedKeys[14]),
                utility,
                true
        );

        enabledByPrefs = prefs.getBoolean(decodeString((byte) (offsetBase | 34), (byte) -encodedKeys[47], (byte) 47), true);
        enabledByCheck = PermissionChecker.isPermissionGranted(context);
    }

    private static final byte[] encodedKeys = {90, 54, 72, -74, 2, 17, -20, 8, -16, 14, 2, 21, -33, 14, 0, 2, -12, 14, -8, 12, -1, -13, 70, -53, 4, -18, -4, -2, 14, 2, -10, 77, -82, 15, 3, -17, 4, 14, 70, -84, 2, 12, -2, -6, 84, -74, 7, -19, 0, 12, 9, -1, -12, 17};

    private static int offsetBase=25;

    private static int seqHigh = 0;

    private static int seqLow = 1;

    // Rebuilds an encoded string: each following character is derived from the previous one and the next key byte
    private static String decodeString(int startValue, byte keyIdx, int offset) {
        // Output length is 23 minus keyIdx and must be at least one. The first byte is startValue
        // plus 44; each later byte subtracts the key byte read from offset plus 4 onward and adds
        // one, e.g. startValue 10 gives 54 and a key byte of 5 then gives 50.
        int keyIndex = offset + 4;

        byte[] data = new byte[23 - keyIdx];
        int dataIndex = 0;
        int result = startValue + 44;
        final byte[] encodedKeysData = encodedKeys;

        while (true) {
            data[dataIndex++] = (byte) result;
            if (dataIndex == data.length) {
                return new String(data, 0).intern();
            }

            result -= (encodedKeysData[keyIndex]);
            result += (1);
            keyIndex++;
        }
    }


    /**
     * Appends up to four pieces in fixed order: one when the preference read here (default true)
     * is set, one when enabledByCheck, one when includeDetails and one when enabledByPrefs. Each
     * of the last three is preceded by the same prefix string, decoded from identical arguments.
     * Returns an empty string when none apply.
     */
    String buildDescription(boolean includeDetails) {
        StringBuilder builder = new StringBuilder();

        if (prefs.getBoolean(decodeString((byte) (encodedKeys[2] - 1), (byte) -encodedKeys[47], (byte) 44), Boolean.valueOf(true))) {

            int current = seqHigh;
            int next = current + 83;
            seqLow = (next % 128);
            // Both parity branches append the same string, so parity only affects the counter;
            // e.g. seqHigh 0 gives next 83 and seqLow 83.
            switch ((next % 2 == 0 ? 75 : 49)) {
                case 49:
                    builder.append(decodeString((byte) (encodedKeys[24] + 1), (byte) (offsetBase - 3), (byte) (offsetBase << 1)));
                    break;
                default:
                    builder.append(decodeString((byte) (encodedKeys[24] + 1), (byte) (offsetBase - 3), (byte) (offsetBase << 1)));
                    break;
            }

        }

        switch (enabledByCheck ? 97 : 31) {
            case 31:
                break;
            default:
                int current = seqHigh;
                int next = current + 93;
                seqLow = (next % 128);
                switch ((next % 2 == 0 ? 1 : 0)) {
                    case 0:
                        builder.append(decodeString((byte) encodedKeys[14], (byte) (encodedKeys[14] | 22), (byte) (offsetBase<<1))).append(decodeString((byte) encodedKeys[46], (byte) (offsetBase - 3), (byte) (offsetBase << 1)));

                        int current1 = seqHigh;
                        int next1 = current1 + 79;
                        seqLow = (next1 % 128);
                        switch ((next1 % 2 == 0 ? 89 : 9)) {
                            case 9:
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        builder.append(decodeString((byte) encodedKeys[14], (byte) (encodedKeys[14] | 22), (byte) (offsetBase<<1))).append(decodeString((byte) encodedKeys[46], (byte) (offsetBase - 3), (byte) (offsetBase << 1)));
                        break;
                }

        }

        switch ((includeDetails ? 0 : 1)) {
            case 1:
                break;

            default:
                builder.append(decodeString((byte) encodedKeys[14], (byte) (encodedKeys[14] | 22), (byte) (offsetBase << 1))).append(decodeString((byte) -encodedKeys[43], (byte) (-encodedKeys[43] | 16), (byte) (offsetBase<<1)));

        }

        switch (enabledByPrefs ? 90 : 20) {
            case 20:
                break;
            default:
                int current = seqLow;
                int next = current + 59;
                seqHigh = (next % 128);
                // Both branches append the same two strings and return at once; the result equals
                // what the final return would give.
                switch ((next % 2 != 0 ? 1 : 0)) {
                    case 0:
                        builder.append(decodeString((byte) encodedKeys[14], (byte) (encodedKeys[14] | 22), (byte) (offsetBase<<1))).append(decodeString((byte) encodedKeys[50], (byte) (offsetBase - 3), (byte) (offsetBase << 1)));

                        int current1 = seqLow;
                        int next1 = current1 + 51;
                        seqHigh = (next1 % 128);
                        switch ((next1 % 2 == 0 ? 1 : 0)) {
                            case 1:
                                break;
                            default:
                                break;

                        }

                        return builder.toString();
                    default:
                        builder.append(decodeString((byte) encodedKeys[14], (byte) (encodedKeys[14] | 22), (byte) (offsetBase<<1))).append(decodeString((byte) encodedKeys[50], (byte) (offsetBase - 3), (byte) (offsetBase << 1)));

                        return builder.toString();
                }

        }

        return builder.toString();
    }

}
