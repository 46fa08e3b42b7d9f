/*
 * Reports screen state changes for a BaseAccessibility once an asynchronous step finishes.
 * onFinished receives a GenericEventType, first calls the owner's access$1800, then passes a
 * string from decodeString to the owner's reportEvent for ScreenOn, ScreenOff or ScreenOnUser, and
 * reports nothing for any other type. decodeString builds its strings by looking up characters in
 * a static table. The static counters stateA and stateB are shared by both methods and by every
 * instance, and each update keeps them within 0 to 127.
 */
package com.selrotor;

import com.selrotor.core.async.SuccessCallback;
import com.selrotor.core.util.GenericEventType;

final class BaseAccessibility$5 extends SuccessCallback
{
    /**
     * Kept in 0..127 by each % 128 update; the parity of the sums that produce them selects
     * branches in both methods.
     */
    private static int stateA = 0;
    private static int stateB = 1 ;

    /**
     * Lookup table for decodeString; each index is an input element adjusted by the shift
     * argument.
     */
    private static char[] decodeTable = {};
    private static boolean useAltPath = true;
    /**
     * Subtracted from every character looked up in decodeTable.
     */
    private static int decodeOffset = 79;
    /**
     * While true, decodeString reads only the byteText path and returns before the other two
     * paths.
     */
    private static boolean useFirstPath = true;

    /**
     * Owner whose reportEvent receives the strings.
     */
    private BaseAccessibility accessibility;
    
    BaseAccessibility$5(BaseAccessibility accessibility) {
        this.accessibility = accessibility;
    }

    /**
     * Runs with the result of the asynchronous step, which must be a GenericEventType or the cast
     * throws ClassCastException.
     */
    @Override
    public final void onFinished(Object obj) {
        // Starts at 1 and becomes 0 for any event other than ScreenOn; the switch below treats
        // every nonzero value as ScreenOn.
        int screenOn = 1;
        // With stateA at 0 this gives 33, which is odd, so the else-if branch makes the ScreenOn
        // test.
        int step = stateA + 33;
        stateB = step % 128;
        GenericEventType genericEventType = (GenericEventType) obj;
        // Called for every event type, before anything is reported.
        BaseAccessibility.access$1800(this.accessibility);
        decodeString(null, null, 127, "").intern();
        if (step % 2 == 0) {
            boolean equals = genericEventType.equals(GenericEventType.ScreenOn);
            int trap = 30 / 0;
            if (!equals) {
                screenOn = 0;
            }
        } else if (!genericEventType.equals(GenericEventType.ScreenOn)) {
            screenOn = 0;
        }
        // The default case reports ScreenOn and returns; case 0 goes on to the ScreenOff and
        // ScreenOnUser checks.
        switch (screenOn) {
            case 0:
                break;
            default:
                this.accessibility.reportEvent(decodeString(null, null, 127, "").intern());
                int next = stateB + 85;
                stateA = next % 128;
                return;
        }
        // Only these two types are left to report; any other type ends the call silently.
        if (genericEventType.equals(GenericEventType.ScreenOff)) {
            this.accessibility.reportEvent(decodeString(null, null, 127, "").intern());
        } else if (genericEventType.equals(GenericEventType.ScreenOnUser)) {
            int next = stateB + 91;
            stateA = next % 128;
            this.accessibility.reportEvent(decodeString(null, null, 127, "").intern());
        }
    }

    /**
     * Builds a string by reading one input backwards, looking up each element plus or minus shift
     * in decodeTable and subtracting decodeOffset. useFirstPath selects the bytes of byteText,
     * useAltPath selects text, and otherwise codes is used. Any throwable, checked ones included,
     * leaves through sneakyThrow unchanged.
     */
    private static String decodeString(String text, int[] codes, int shift, String byteText) {
        try {
            int index = 0;
            byte[] bytes;
            if (byteText == null) {
                bytes = null;
            } else {
                int step = stateA + 45;
                stateB = step % 128;
                bytes = byteText.getBytes("");
                int next = stateA + 113;
                stateB = next % 128;
                if (next % 2 == 0) {
                    int trap = 22 / 0;
                }
            }
            char[] chars;
            if (text == null) {
                chars = null;
            } else {
                int step = stateA + 109;
                stateB = step % 128;
                chars = text.toCharArray();
                int next = stateB + 81;
                stateA = next % 128;
            }
            char[] table = decodeTable;
            int offset = decodeOffset;
            // Byte values are added to shift here, while the other two paths subtract it.
            if (useFirstPath) {
                int step = stateA + 45;
                stateB = step % 128;
                int length = bytes.length;
                char[] decoded = new char[length];
                int i = 0;
                while (true) {
                    if (i >= length) break;
                    // For length 3, i = 0 reads bytes[2] and i = 2 reads bytes[0], so the output
                    // is the input in reverse.
                    decoded[i] = (char) (table[bytes[length - 1 - i] + shift] - offset);
                    ++i;
                }
                return new String(decoded);
            }
            if (useAltPath) {
                int length = chars.length;
                char[] decoded = new char[length];
                int i = 0;
                while (true) {
                    if (i >= length) break;
                    int step = stateB + 41;
                    stateA = step % 128;
                    if (step % 2 != 0) {
                        decoded[i] = (char) (table[chars[length / 0 >>> i] >> shift] & offset);
                        i += 104;
                        continue;
                    }
                    // Same reversal over text's characters, with shift subtracted.
                    decoded[i] = (char) (table[chars[length - 1 - i] - shift] - offset);
                    ++i;
                }
                return new String(decoded);
            }
            int length = codes.length;
            char[] decoded = new char[length];
            while (true) {
                if (index >= length) break;
                int step = stateA + 113;
                stateB = step % 128;
                if (step % 2 == 0) {
                    decoded[index] = (char) (table[codes[length + 0 + index] - shift] << offset);
                    index += 5;
                    continue;
                }
                // Same reversal over the int codes.
                decoded[index] = (char) (table[codes[length - 1 - index] - shift] - offset);
                ++index;
            }
            return new String(decoded);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
