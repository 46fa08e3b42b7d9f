/*
 * Looks up an installed package by name and either turns its package record into an
 * InstalledAppInfo or answers whether it is installed. Every class, method and field name it
 * reaches through reflection is rebuilt at call time by decode from the encodedBytes table, and
 * seedValue feeds some of the offsets. getAppInfo fetches the record and hands it to buildAppInfo,
 * which calls getAppLabel for the display label, while isInstalled runs the same lookup and only
 * tests the result. Failures go to CaughtExceptionManager and become null, except in isInstalled,
 * which rethrows them through sneakyThrow.
 */
package com.selrotor;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.selnofen.core.Exceptions.CaughtExceptionManager;
import com.selnofen.core.log.Logger;
import com.selnofen.core.util.IContext;

final class PackageInfoHelper {
    // Delta-encoded table that decode() reads its strings from.
    private static final byte[] encodedBytes = {47, 107, -102, -12, 16, -7, 17, 0, -3, -2, -51, 56, 15, 2, 9, -12, 12, 9, -67, 69,
            0, -60, 37, 20, 5, 11, -7, 9, 1, -21, 23, 16, -10, 9, 1, 16, 9, -8, 9, 15, -14, 16, 4, -7, 9, 2, -29, 22,
            15, -5, 16, -7, 17, 0, -3, -2, -51, 56, 15, 2, 9, -12, 12, 9, -67, 69, 0, -60, 37, 20, 5, 11, -7, 9, 1, -25,
            40, -5, 12, 18, -10, -1, 22, -12, -33, 50, 3, -36, 40, -5, 12, -31, 37, -8, 4, 10, -65, 4, -6, 16, -10, 42,
            43, 8, -81, 81, 4, -76, 76, -3, 15, 2, -75, 76, 8, -75, 68, 18, 3, -77, 76, 8, -5, 12, -76, 73, 12, 6, -79,
            68, 18, 3, -29, 20, 5, 11, -7, 9, 1, -66, 32, -21, 81, 6, 12, 4, 4, -40, 40, 8, 4, -16, 14, 3, -21, 24, 7,
            -5, -12, 5, 11, -7, 9, 1, -20, 22, 15, -5, 1, 18, -33, 20, 5, 11, -7, 9, 1, -25, 40, -5, 12, 18, -10, -1,
            22, -12, -33, 50, 3, -36, 40, -5, 12, -31, 37, -8, 4, 10, -65, 4, -6, 16, -10, 42, 43, 8, -81, 81, 4, -76,
            68, 18, 3, -77, 76, 8, -5, 12, -76, 73, 12, 6, -79, 68, 18, 3, -29, 20, 5, 11, -7, 9, 1, -66, 32, -21, 81,
            18, -10, -1, 22, -12, -33, 50, 3, -36, 40, -5, 12, -31, 37, -8, 4, 10, -65, 4, -6, 16, -10, 40, 54, -18, 5,
            14, 7, -8, 9, 2, -63, -9, 68, 18, 3, -29, 20, 5, 11, -7, 9, 1, -66, 32, -21, 81, -80, 15, 60, 16, 3, 0, 6,
            -50, -21, 81, -14, 16, 4, -7, 9, 2, -40, 47, -8, 4, 18, 3, -1, 0, -3, 1, 22, -8, 9, 2, -34, 40, -5, 12, 16,
            -7, 17, 0, -3, -2, -51, 56, 15, 2, 9, -12, 12, 9, -67, 69, 0, -60, 22, 50, 3, -1, 0, -3, 1, 22, -8, 9, 2,
            -34, 40, -5, 12, -8, 21, 4, -28, 30, -9, 0, 22, -12, -14, 24, 7, -5};
    /**
     * Only read here: seedValue << 1 gives the decode offset 300 and seedValue + 4 gives 154.
     */
    private static int seedValue = 150;

    static {
        // Executes once, when the class is first initialized, before any of its methods runs.
        new Logger();
    }

    /**
     * Returns null when the package manager reports the name as not found, and also after any
     * other failure, which is first passed to CaughtExceptionManager.handleException.
     */
    static InstalledAppInfo getAppInfo(IContext iContext, String packageName) {
        PackageInfo packageInfo;
        InstalledAppInfo appInfo;
        try {
            try {
                PackageManager manager = iContext.getPackageManager();
                try {
                    // Looks up, by decoded class and method names, a method taking a String and an
                    // int, invokes it on the package manager with packageName and the flag value
                    // 128, and casts the result to PackageInfo.
                    packageInfo = (PackageInfo) Class.forName(decode((byte) (-encodedBytes[354]), (byte) encodedBytes[352], (short) encodedBytes[7])).getMethod(decode((byte) encodedBytes[14], (byte) encodedBytes[12], 164), String.class, Integer.TYPE).invoke(manager, packageName, 128);
                } catch (Throwable invocationError) {
                    // Reflection wraps what the invoked method throws, so the cause is rethrown to
                    // let the NameNotFoundException catch below see it; a throwable with no cause
                    // makes this throw null, which raises a NullPointerException that the outer
                    // catch handles.
                    throw invocationError.getCause();
                }
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
            // Reached only for a found package; buildAppInfo handles its own errors and may itself
            // return null.
            appInfo = buildAppInfo(iContext, packageInfo);
        } catch (Throwable error) {
            CaughtExceptionManager.handleException(error);
            appInfo = null;
        }
        return appInfo;
    }

    /**
     * Builds the InstalledAppInfo from fields read reflectively off packageInfo. Label, flag and
     * detail start as empty or false, so a failure inside the inner try still yields an object,
     * while a failure elsewhere returns null after handleException.
     */
    static InstalledAppInfo buildAppInfo(IContext iContext, PackageInfo packageInfo) {
        try {
            // Reads the ApplicationInfo held in a decoded field of packageInfo and takes its icon
            // id, which decides setActive below.
            int icon = ((ApplicationInfo) Class.forName(decode((byte) (-encodedBytes[75]), (byte) encodedBytes[352], (short) (encodedBytes[0] - 1))).getField(decode((byte) encodedBytes[95], (byte) encodedBytes[352], (short) (seedValue << 1))).get(packageInfo)).icon;
            String label = "";
            boolean hasFlag = false;
            String detail = "";
            try {
                label = getAppLabel(iContext, packageInfo);
                Object applicationInfo = Class.forName(decode((byte) (-encodedBytes[75]), (byte) encodedBytes[352], (short) (encodedBytes[0] - 1))).getField(decode((byte) encodedBytes[95], (byte) encodedBytes[352], (short) (seedValue << 1))).get(packageInfo);
                // Only bit 0 of a decoded int field of the ApplicationInfo sets hasFlag, e.g. 5
                // gives true and 4 gives false.
                hasFlag = (Class.forName(decode((byte) (-encodedBytes[46]), (byte) encodedBytes[352], 314)).getField(decode((byte) encodedBytes[7], (byte) encodedBytes[4], (short) encodedBytes[140])).getInt(applicationInfo) & 1) != 0;
                // When this decoded String field is null or empty, detail falls back to the text
                // of a decoded int field, e.g. 42 becomes "42"; otherwise the string itself is
                // used.
                if (TextUtils.isEmpty((CharSequence) Class.forName(decode((byte) (-encodedBytes[75]), (byte) encodedBytes[352], (short) (encodedBytes[0] - 1))).getField(decode((byte) encodedBytes[127], (byte) encodedBytes[7], (short) (-encodedBytes[87]))).get(packageInfo))) {
                    int fieldKey = encodedBytes[7];
                    detail = String.valueOf(Class.forName(decode((byte) (-encodedBytes[75]), (byte) encodedBytes[352], (short) (encodedBytes[0] - 1))).getField(decode((byte) encodedBytes[127], (byte) fieldKey, (short) (fieldKey | 290))).getInt(packageInfo));
                } else {
                    detail = (String) Class.forName(decode((byte) (-encodedBytes[75]), (byte) encodedBytes[352], (short) (encodedBytes[0] - 1))).getField(decode((byte) encodedBytes[127], (byte) encodedBytes[7], (short) (-encodedBytes[87]))).get(packageInfo);
                }
            } catch (Exception e) {
                Class.forName(decode((byte) (-encodedBytes[75]), (byte) encodedBytes[352], (short) (encodedBytes[0] - 1))).getField(decode((byte) encodedBytes[127], (byte) encodedBytes[127], (short) (seedValue + 4))).get(packageInfo);
                e.getMessage();
            }
            // A long field of packageInfo, passed to the constructor as its fourth argument.
            long firstStamp = Class.forName(decode((byte) (-encodedBytes[75]), (byte) encodedBytes[352], (short) (encodedBytes[0] - 1))).getField(decode((byte) encodedBytes[25], (byte) encodedBytes[4], 139)).getLong(packageInfo);
            // The arguments are a String field of packageInfo, the label, detail, firstStamp, a
            // second long field, hasFlag and a fixed false.
            InstalledAppInfo installedAppInfo = new InstalledAppInfo((String) Class.forName(decode((byte) (-encodedBytes[75]), (byte) encodedBytes[352], (short) (encodedBytes[0] - 1))).getField(decode((byte) encodedBytes[127], (byte) encodedBytes[127], (short) (seedValue + 4))).get(packageInfo), label, detail, firstStamp, Class.forName(decode((byte) (-encodedBytes[75]), (byte) encodedBytes[352], (short) (encodedBytes[0] - 1))).getField(decode((byte) encodedBytes[14], (byte) encodedBytes[95], (short) (encodedBytes[95] | 337))).getLong(packageInfo), hasFlag, false);
            // An icon id of 0 marks the entry inactive.
            installedAppInfo.setActive(icon != 0);
            return installedAppInfo;
        } catch (Throwable error) {
            CaughtExceptionManager.handleException(error);
            return null;
        }
    }

    /**
     * Uses the same lookup as getAppInfo but gives false on NameNotFoundException and true only
     * when the found ApplicationInfo has a nonzero icon. Any other throwable is rethrown unchanged
     * through sneakyThrow, so callers may receive checked exceptions the method does not declare.
     */
    static boolean isInstalled(IContext iContext, String packageName) {
        try {
            Object packageInfo;
            try {
                PackageManager manager = iContext.getPackageManager();
                try {
                    packageInfo = Class.forName(decode((byte) (-encodedBytes[354]), (byte) encodedBytes[352], (short) encodedBytes[7])).getMethod(decode((byte) encodedBytes[14], (byte) encodedBytes[12], 164), String.class, Integer.TYPE).invoke(manager, packageName, 128);
                } catch (Throwable invocationError) {
                    throw invocationError.getCause();
                }
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
            return ((ApplicationInfo) Class.forName(decode((byte) (-encodedBytes[75]), (byte) encodedBytes[352], (short) (encodedBytes[0] - 1))).getField(decode((byte) encodedBytes[95], (byte) encodedBytes[352], (short) (seedValue << 1))).get(packageInfo)).icon != 0 && packageInfo != null;
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    /**
     * Prefers the package manager's label for the ApplicationInfo. If that throws, it returns a
     * decoded String field read straight from the ApplicationInfo, and reflective failures there
     * propagate as the declared exceptions.
     */
    private static String getAppLabel(IContext iContext, PackageInfo packageInfo) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        try {
            return iContext.getPackageManager().getApplicationLabel((ApplicationInfo) Class.forName(decode((byte) (-encodedBytes[75]), (byte) encodedBytes[352], (short) (encodedBytes[0] - 1))).getField(decode((byte) encodedBytes[95], (byte) encodedBytes[352], (short) (seedValue << 1))).get(packageInfo)).toString();
        } catch (Exception e) {
            int nameKey = encodedBytes[127];
            return (String) Class.forName(decode((byte) (-encodedBytes[46]), (byte) encodedBytes[352], 314)).getField(decode((byte) nameKey, (byte) nameKey, (short) (seedValue + 4))).get(Class.forName(decode((byte) (-encodedBytes[75]), (byte) encodedBytes[352], (short) (encodedBytes[0] - 1))).getField(decode((byte) encodedBytes[95], (byte) encodedBytes[352], (short) (seedValue << 1))).get(packageInfo));
        }
    }

    // Rebuilds a string: each next char is the previous one plus the table delta minus 3.
    private static String decode(int lengthKey, short start, int offset) {
        // Produces lengthKey + 5 chars. The first is 118 - start, and each next one adds
        // encodedBytes[offset + 4 + i] - 3 at step i; for example, start 100 makes the first char
        // 18, and a table delta of 5 makes the next one 20. Values are cut to bytes, and
        // String(byte[], 0) maps each byte to a char in 0..255. Offsets must keep every read
        // inside the table.
        int length = lengthKey + 5;
        byte[] buffer = new byte[length];
        int value = 118 - start;
        int position = offset + 4;
        int index = 0;
        while (true) {
            buffer[index] = (byte) value;
            if (++index == length) {
                // Interning lets repeated calls for the same name share one String instance.
                return new String(buffer, 0).intern();
            }
            value = value + encodedBytes[position] - 3;
            position++;
        }
    }

    // Lets a checked throwable escape a method that does not declare it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
