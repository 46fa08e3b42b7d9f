package com.selrotor;

import com.selrotor.core.async.SuccessCallback;
import com.selrotor.core.util.GenericEventType;

final class BaseAccessibility$5 extends SuccessCallback
{
    private static int stateA = 0;
    private static int stateB = 1 ;

    private static char[] decodeTable = {};
    private static boolean useAltPath = true;
    private static int decodeOffset = 79;
    private static boolean useFirstPath = true;

    private BaseAccessibility accessibility;
    
    BaseAccessibility$5(BaseAccessibility accessibility) {
        this.accessibility = accessibility;
    }

    @Override
    public final void onFinished(Object obj) {
        int i = 1;
        int i2 = stateA + 33;
        stateB = i2 % 128;
        GenericEventType genericEventType = (GenericEventType) obj;
        BaseAccessibility.access$1800(this.accessibility);
        decodeString(null, null, 127, "").intern();
        if (i2 % 2 == 0) {
            boolean equals = genericEventType.equals(GenericEventType.ScreenOn);
            int i3 = 30 / 0;
            if (!equals) {
                i = 0;
            }
        } else if (!genericEventType.equals(GenericEventType.ScreenOn)) {
            i = 0;
        }
        switch (i) {
            case 0:
                break;
            default:
                this.accessibility.reportEvent(decodeString(null, null, 127, "").intern());
                int i6 = stateB + 85;
                stateA = i6 % 128;
                return;
        }
        if (genericEventType.equals(GenericEventType.ScreenOff)) {
            this.accessibility.reportEvent(decodeString(null, null, 127, "").intern());
        } else if (genericEventType.equals(GenericEventType.ScreenOnUser)) {
            int i5 = stateB + 91;
            stateA = i5 % 128;
            this.accessibility.reportEvent(decodeString(null, null, 127, "").intern());
        }
    }

    private static String decodeString(String input, int[] arrn, int n, String string) {
        try {
            int n1 = 0;
            byte[] byArray;
            if (string == null) {
                byArray = null;
            } else {
                int n2 = stateA + 45;
                stateB = n2 % 128;
                byArray = string.getBytes("");
                int n3 = stateA + 113;
                stateB = n3 % 128;
                if (n3 % 2 == 0) {
                    int n4 = 22 / 0;
                }
            }
            char[] charArray;
            if (input == null) {
                charArray = null;
            } else {
                int n5 = stateA + 109;
                stateB = n5 % 128;
                charArray = input.toCharArray();
                int n6 = stateB + 81;
                stateA = n6 % 128;
            }
            char[] cArray = decodeTable;
            int n7 = decodeOffset;
            if (useFirstPath) {
                int n8 = stateA + 45;
                stateB = n8 % 128;
                int n13 = byArray.length;
                char[] cArray2 = new char[n13];
                int n14 = 0;
                while (true) {
                    if (n14 >= n13) break;
                    cArray2[n14] = (char) (cArray[byArray[n13 - 1 - n14] + n] - n7);
                    ++n14;
                }
                return new String(cArray2);
            }
            if (useAltPath) {
                int length = charArray.length;
                char[] cArray2 = new char[length];
                int n9 = 0;
                while (true) {
                    if (n9 >= length) break;
                    int n10 = stateB + 41;
                    stateA = n10 % 128;
                    if (n10 % 2 != 0) {
                        cArray2[n9] = (char) (cArray[charArray[length / 0 >>> n9] >> n] & n7);
                        n9 += 104;
                        continue;
                    }
                    cArray2[n9] = (char) (cArray[charArray[length - 1 - n9] - n] - n7);
                    ++n9;
                }
                return new String(cArray2);
            }
            int length = arrn.length;
            char[] cArray2 = new char[length];
            while (true) {
                if (n1 >= length) break;
                int n12 = stateA + 113;
                stateB = n12 % 128;
                if (n12 % 2 == 0) {
                    cArray2[n1] = (char) (cArray[arrn[length + 0 + n1] - n] << n7);
                    n1 += 5;
                    continue;
                }
                cArray2[n1] = (char) (cArray[arrn[length - 1 - n1] - n] - n7);
                ++n1;
            }
            return new String(cArray2);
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
