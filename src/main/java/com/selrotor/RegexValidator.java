/*
 * Tests strings against one regular expression rebuilt from encodedPattern and compiled once when
 * the class loads; null input yields false instead of throwing.
 */
package com.selrotor;

import java.util.regex.Pattern;

final class RegexValidator implements Predicate<String> {

    private static final byte[] encodedPattern = {98, 16, -127, 110, 13, 4, 62, -67, 67, 30, -35, 5, 13, 66, -47, 12, 9, -17, 37, 66, -47, 61, 12, -13, 15, -24, 56, -35, 4, 62, -67, 67, 30, -35, 5, 13, 66, -47, 12, 9, -17, 37, 66, -47, 61, 11, 9, 16};

    private static final Pattern pattern;

    private static int sequence = 1;

    @Override
    public boolean test(String s) {
        // matches() requires the whole string to fit the pattern; the null branch only checks the
        // parity of sequence and leaves bool false.
        boolean bool = false;
        switch (s != null ? 37 : 63) {
            case 37:
                bool = pattern.matcher(s).matches();
                break;
            default:
                switch ((sequence + 73) % 2 == 0 ? 0 : 1) {
                    case 0:
                        break;
                    default:
                        break;
                }
        }

        return bool;
    }

    // Decodes the pattern text from encodedPattern before compiling it
    static {
        // Builds 45 characters: the first is 94, and each next one subtracts the key byte read
        // from index 4 onward and adds 10, e.g. a key byte of 3 turns 94 into 101.
        int length = 45;
        byte[] decodedString = new byte[length];
        int i = 0;
        int next=94;
        int lastIndex=length - 1;
        int counter = 4;
        for (; ; ) {
            decodedString[i] = (byte) next;
            if (i == lastIndex) {break;}
            i++;
            next=next - encodedPattern[counter] + 10;
            counter++;
        }

        pattern = Pattern.compile(new String(decodedString, 0).intern());
    }
}
