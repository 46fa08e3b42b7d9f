package com.selrotor;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;

final class RawEngagementJobBuilder extends JobBuilderBase
{
    private static int stateA = 0;
    private static int stateB = 1;

    private static char[] decodeTable = {};
    private static boolean useFirstPath = true;
    private static int decodeOffset = 13;
    private static boolean useDefaultPath = true;
    
    RawEngagementJobBuilder(Context context) throws UnsupportedEncodingException {
        super(decodeString(null, 127, null, "").intern(), context);
    }

    @Override
    final List<JobBuilderBase.JobRequest2> createJobRequests(PersistableBundle persistableBundle) throws UnsupportedEncodingException {
        long value = persistableBundle.getLong(decodeString(null, 127, null, "").intern()).longValue();
        List singletonList = Collections.singletonList(new JobBuilderBase.JobRequest2(value, JobTriggerType.RAW_ENGAGEMENT));
        int n = stateB + 17;
        stateA = n % 128;
        return singletonList;
    }

    private static String decodeString(String input, int n, int[] arrn, String string) throws UnsupportedEncodingException {
        int n1 = 0;
        byte[] byArray;
        if (string == null) {
            byArray = null;
        } else {
            byArray = string.getBytes("");
        }
        char[] charArray;
        if (input == null) {
            charArray = null;
        } else {
            charArray = input.toCharArray();
        }
        char[] cArray = decodeTable;
        int n2 = decodeOffset;
        String s;
        if (!useDefaultPath) {
            if (useFirstPath) {
                int n3 = stateA + 17;
                stateB = n3 % 128;
                char[] cArray2 = new char[charArray.length];
                int n4 = n3 % 2 == 0 ? 1 : 0;
                for (; n4 < charArray.length; ++n4) {
                    cArray2[n4] = (char)((int)(cArray[charArray[charArray.length - 1 - n4] - n]) - n2);
                }
                s = new String(cArray2);
            } else {
                char[] cArray3 = new char[arrn.length];
                for (; n1 < arrn.length; ++n1) {
                    cArray3[n1] = (char)((int)(cArray[arrn[arrn.length - 1 - n1] - n]) - n2);
                }
                s = new String(cArray3);
            }
        } else {
            int n6 = stateB + 119;
            stateA = n6 % 128;
            char[] cArray4 = new char[byArray.length];
            int n8 = 0;
            while (true) {
                if (n8 >= byArray.length) break;
                cArray4[n8] = (char)((int)(cArray[byArray[byArray.length - 1 - n8] + n]) - n2);
                ++n8;
            }
            s = new String(cArray4);
        }
        return s;
    }
}
