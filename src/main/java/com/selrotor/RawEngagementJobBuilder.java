/*
 * Job builder for the RAW_ENGAGEMENT trigger. The constructor passes a string from decodeString
 * and the context to JobBuilderBase. createJobRequests turns a bundle into exactly one JobRequest2
 * that carries a long read from the bundle. decodeString builds characters from decodeTable in
 * reverse input order and updates the static stateA and stateB counters as it goes.
 */
package com.selrotor;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;

final class RawEngagementJobBuilder extends JobBuilderBase
{
    private static int stateA = 0;
    private static int stateB = 1;

    /**
     * Lookup table indexed by each input element adjusted by shift.
     */
    private static char[] decodeTable = {};
    private static boolean useFirstPath = true;
    private static int decodeOffset = 13;
    /**
     * While true, decodeString uses only the byteText path and ignores useFirstPath.
     */
    private static boolean useDefaultPath = true;
    
    RawEngagementJobBuilder(Context context) throws UnsupportedEncodingException {
        // An UnsupportedEncodingException from building the name propagates out of the
        // constructor.
        super(decodeString(null, 127, null, "").intern(), context);
    }

    @Override
    final List<JobBuilderBase.JobRequest2> createJobRequests(PersistableBundle persistableBundle) throws UnsupportedEncodingException {
        // The bundle value stored under the built key is unboxed to a primitive long.
        long value = persistableBundle.getLong(decodeString(null, 127, null, "").intern()).longValue();
        // Exactly one request per bundle, in a list that cannot be modified.
        List singletonList = Collections.singletonList(new JobBuilderBase.JobRequest2(value, JobTriggerType.RAW_ENGAGEMENT));
        int step = stateB + 17;
        stateA = step % 128;
        return singletonList;
    }

    /**
     * useDefaultPath selects the bytes of byteText; otherwise useFirstPath picks between text and
     * codes. Each path reads its input backwards, looks up each element in decodeTable with shift
     * applied and subtracts decodeOffset.
     */
    private static String decodeString(String text, int shift, int[] codes, String byteText) throws UnsupportedEncodingException {
        int index = 0;
        byte[] bytes;
        if (byteText == null) {
            bytes = null;
        } else {
            bytes = byteText.getBytes("");
        }
        char[] chars;
        if (text == null) {
            chars = null;
        } else {
            chars = text.toCharArray();
        }
        char[] table = decodeTable;
        int offset = decodeOffset;
        String result;
        if (!useDefaultPath) {
            if (useFirstPath) {
                int step = stateA + 17;
                stateB = step % 128;
                char[] decoded = new char[chars.length];
                // When step is even the loop starts at 1, which leaves decoded[0] as the zero
                // character.
                int i = step % 2 == 0 ? 1 : 0;
                for (; i < chars.length; ++i) {
                    decoded[i] = (char) (table[chars[chars.length - 1 - i] - shift] - offset);
                }
                result = new String(decoded);
            } else {
                char[] decoded = new char[codes.length];
                for (; index < codes.length; ++index) {
                    decoded[index] = (char) (table[codes[codes.length - 1 - index] - shift] - offset);
                }
                result = new String(decoded);
            }
        } else {
            int step = stateB + 119;
            stateA = step % 128;
            char[] decoded = new char[bytes.length];
            int i = 0;
            while (true) {
                if (i >= bytes.length) break;
                // Bytes are added to shift, and the other paths subtract it; with 2 bytes, i = 0
                // reads bytes[1].
                decoded[i] = (char) (table[bytes[bytes.length - 1 - i] + shift] - offset);
                ++i;
            }
            result = new String(decoded);
        }
        return result;
    }
}
