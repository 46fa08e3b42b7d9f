/*
 * Answers whether the calling app's own package holds a permission by invoking a package-manager
 * check through reflection, with the class, method and permission names rebuilt by decode from
 * encodedBytes. A result of 0 from that check counts as granted. The three entry points differ in
 * the permission name they decode and in how failures surface, and checkPermissionGranted also
 * requires that Utility.isBuildVersionGreaterThen(BUILD_VERSION_LOLLIPOP) is false. lastIndex and
 * baseIndex are shared mutable counters stepped by decode and checkPermissionGranted; they only
 * steer which branch checkPermissionGranted takes, not its result.
 */
package com.selrotor;

import android.content.pm.PackageManager;

import com.selnofen.core.log.Logger;
import com.selnofen.core.util.ContextHelper;
import com.selnofen.core.util.IContext;
import com.selnofen.core.util.Utility;

final class PermissionChecker {
    /**
     * Shared state, written by decode, checkPermissionGranted and isPermissionGranted.
     */
    private static int lastIndex = 0;
    /**
     * Starts at 1; checkPermissionGranted derives its branch counters from it.
     */
    private static int baseIndex = 1;
    // Delta-encoded table that decode() reads its strings from.
    private static final byte[] encodedBytes = {116, -95, 38, 53, 14, -9, 15, -2, -5, -4, -53, 54, 13, 0, 7, -14, 10, 7, -69, 67,
            -2, -62, 35, 18, 3, 9, -9, 7, -1, -23, 21, 14, -12, 7, -1, 14, 13, -1, -62, 52, 14, -9, 15, -2, -5, -4, -53,
            53, 17, -2, 9, -3, -13, 14, -67, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 37, -12, -3, 4, 28, -22, 2, 11,
            2, -4, 4, 8, 7, -28, 14, 1, -3, 3, -11, 18, -6, 9, 6, -2, -1, 9, -26, 22, 14, -4, -3, 11, 1, -9, 7, 0, -6,
            19, -43, 31, 16, -31, 14, 19, -7, 9, -34, 22, 14, -4, -3, 11, 1, -9, 7, 0, -69, 2, -8, 14, -12, 70, 14, 1,
            -2, 4, -81, 72, -1, 16, 1, -10, 6, -6, -70, 81, -10, 14, -4, -3, 11, 1, -9, 7, 0, 6, -68, 14, -9, 15, -2,
            -5, -4, -53, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 28, 6, 7, -14, 14, -3, -8, 16, 14, -9, 15, -2, -5,
            -4, -53, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 26, -1, 16, 12, -10, -18, 19, -7, 9};
    /**
     * Only read here: keyValue >>> 2 is 25, which decode turns into a length of 28 chars, and
     * keyValue & 0xb8 is 32.
     */
    private static int keyValue = 101;

    static {
        new Logger();
    }

    /**
     * Returns false when there is no package manager, when the check is denied, or when a
     * RuntimeException occurs; checked throwables from the invoked method propagate.
     */
    static boolean checkPermissionGranted(IContext iContext) throws Throwable {
        if (iContext.getPackageManager() == null) {
            return false;
        }
        try {
            PackageManager manager = iContext.getPackageManager();
            byte nameKey = (byte) encodedBytes[14];
            String name = decode(nameKey, (short) (nameKey | 0xa8), (byte) (keyValue >>> 2));
            String packageName = iContext.getContext().getPackageName();
            // step depends on baseIndex as decode left it; for example, baseIndex 1 gives step 104
            // and lastIndex 104.
            int step = baseIndex + 103;
            lastIndex = step % 128;
            boolean granted;
            try {
                short classKey = (short) encodedBytes[13];
                // The invoked method takes the decoded permission name and this app's package
                // name, and its Integer result is compared with 0.
                granted = ((Integer) Class.forName(decode((byte) encodedBytes[14], classKey, (byte) (classKey | 0x14)))
                        .getMethod(decode((byte) -encodedBytes[8], 84, (byte) encodedBytes[2]), String.class, String.class)
                        .invoke(manager, name, packageName)).intValue() == 0;
            } catch (Throwable invocationError) {
                // Unwraps the reflective wrapper so the invoked method's own exception propagates;
                // any RuntimeException among them lands in the catch below.
                throw invocationError.getCause();
            }
            if (!granted) {
                return false;
            }
            // Both branches end the same way: a granted check plus a false
            // isBuildVersionGreaterThen(LOLLIPOP) gives true, and anything else gives false, so
            // the counters only pick the path.
            if (step % 2 == 0) {
                int check = baseIndex + 115;
                lastIndex = check % 128;
                if (check % 2 != 0) {
                    return !Utility.isBuildVersionGreaterThen(Utility.BUILD_VERSION_LOLLIPOP);
                }
            }
            if (Utility.isBuildVersionGreaterThen(Utility.BUILD_VERSION_LOLLIPOP)) {
                return false;
            }
            // Moves baseIndex forward from lastIndex before returning true.
            int after = lastIndex + 73;
            baseIndex = after % 128;
            return true;
        } catch (RuntimeException e) {
            // The decoded value is not used.
            byte fallbackKey = (byte) encodedBytes[13];
            decode(fallbackKey, (short) (fallbackKey | 0x62), (byte) encodedBytes[61]);
            return false;
        }
    }

    /**
     * Runs the same check as checkPermissionGranted with a different decoded permission name and
     * no version test; a null package manager or a RuntimeException yields false.
     */
    static boolean hasPermission(ContextHelper contextHelper) throws Throwable {
        if (contextHelper.getPackageManager() == null) {
            return false;
        }
        try {
            PackageManager manager = contextHelper.getPackageManager();
            String name = decode((byte) encodedBytes[14], 149, (byte) encodedBytes[197]);
            String packageName = contextHelper.getContext().getPackageName();
            boolean granted;
            try {
                short classKey = (short) encodedBytes[13];
                granted = ((Integer) Class.forName(decode((byte) encodedBytes[14], classKey, (byte) (classKey | 0x14)))
                        .getMethod(decode((byte) -encodedBytes[8], 84, (byte) encodedBytes[2]), String.class, String.class)
                        .invoke(manager, name, packageName)).intValue() == 0;
            } catch (Throwable invocationError) {
                throw invocationError.getCause();
            }
            return granted;
        } catch (RuntimeException e) {
            // The decoded value is not used.
            byte fallbackKey = (byte) encodedBytes[13];
            decode(fallbackKey, (short) (fallbackKey | 0x62), (byte) encodedBytes[61]);
            return false;
        }
    }

    /**
     * Unlike the other two, this does not test for a null package manager, and every throwable,
     * checked ones included, is rethrown unchanged through sneakyThrow.
     */
    static boolean isPermissionGranted(IContext iContext) {
        try {
            PackageManager manager = iContext.getPackageManager();
            String name = decode((byte) -encodedBytes[8], (short) (keyValue & 0xb8), (byte) encodedBytes[13]);
            String packageName = iContext.getContext().getPackageName();
            int step = baseIndex + 109;
            lastIndex = step % 128;
            try {
                short classKey = (short) encodedBytes[13];
                return ((Integer) Class.forName(decode((byte) encodedBytes[14], classKey, (byte) (classKey | 0x14)))
                        .getMethod(decode((byte) -encodedBytes[8], 84, (byte) encodedBytes[2]), String.class, String.class)
                        .invoke(manager, name, packageName)).intValue() == 0;
            } catch (Throwable invocationError) {
                throw invocationError.getCause();
            }
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    // Rebuilds a string: each next char is the previous one plus the table delta minus 1.
    private static String decode(short key, int arg, short seed) {
        // Builds 53 - seed chars. The first is 104 - key, and each next one adds encodedBytes[arg
        // + 4 + i] - 1 at step i; for example, key 100 starts at 4, and a delta of 3 makes the
        // next one 6. seed must leave a length of at least 1, or the allocation or the first store
        // throws.
        int length = 53 - seed;
        byte[] buffer = new byte[length];
        int end = length - 1;
        int value = 104 - key;
        int position = arg + 4;
        int counter = 0;
        buffer[counter] = (byte) value;
        while (counter != end) {
            counter++;
            byte delta = encodedBytes[position];
            // Each step also advances the shared counters, moving baseIndex forward by 34 modulo
            // 128.
            lastIndex = (baseIndex + 29) % 128;
            value = value + delta - 1;
            position++;
            baseIndex = (lastIndex + 5) % 128;
            buffer[counter] = (byte) value;
        }
        return new String(buffer, 0).intern();
    }

    // Lets a checked throwable escape a method that does not declare it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
