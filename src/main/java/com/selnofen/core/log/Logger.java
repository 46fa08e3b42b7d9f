/*
 * Implements ILogger with one process-wide level and default tag shared by every instance, plus a
 * per-instance tag that overrides the default. Every string the class uses is rebuilt at runtime
 * by parse from the byte table. Class loading uses the same method to build a class name, then
 * resolves two public methods of that class by reflection. The user and error calls format the
 * message with a caller prefix and separator, then invoke those reflected methods statically; the
 * other level methods only compute the prefix. Reflection and stack failures are passed to
 * CaughtExceptionManager instead of propagating.
 */
package com.selnofen.core.log;

import com.selnofen.core.Exceptions.CaughtExceptionManager;
import com.selnofen.core.util.Utility;

import java.lang.reflect.Method;
import java.util.Locale;

public class Logger implements ILogger {

    /**
     * Levels run from VERBOSE at 2 to ASSERT at 7; a call proceeds only when the shared level is
     * at or below that call's own constant.
     */
    public static final int DEBUG = 3;

    public static final int INFO = 4;

    public static final int WARN = 5;

    public static final int ERROR = 6;

    public static final int VERBOSE = 2;

    public static final int ASSERT = 7;

    /**
     * Encoded data from which the strings of this class are built.
     */
    private static final byte[] STRING_TABLE = {26, -117, -42, 39, 78, -57, -21, 78, 35, -8, 0, -2, 13, 51, -21, 2,
            11, 4, -11, 6, -1, -78, 73, 5, -78, 44, 35, -8, 0, -2, 13, 44, 3, -13, -69, 53, 31, -11, 3, 7, 35, -8, 0,
            -2, 13, -68, 57, -2, 15, -49, 30, 11, 0, -3, 5, -7, -36, 41, -11, 18, 0, -75, 1, -9, 13, -13, 71, 8, 5,
            -84, 83, -11, 7, 3, 2, -84, 83, 1, -19, 2, 8, 9, -2, -17, 2, 2, 13, -10, 14, -3, -6, -5, -54, 71, -1, -11,
            3, 78, -57, 27, 25, -3, 3, 1, 8, -9, -43, 41, -11, 18, 0, 30, 13, 0, 1, 5, -84, 76, 3, -14, 3, -68, 44,
            35, -8, 12, -83, 26, 30, 35, -8, 13, -13};

    /**
     * Only read in this class, to derive start arguments for parse: 90 >>> 2 is 22 and 90 + 3 is
     * 93.
     */
    private static int stringSeed = 90;

    /**
     * When null, getTag falls back to the static globalTag.
     */
    private String tag = null;
    private static String globalTag = parse(STRING_TABLE[81], STRING_TABLE[8], 102);
    /**
     * Static, so a setLevel call affects all loggers at once; it starts at VERBOSE, which lets
     * every level method pass.
     */
    private static int level = VERBOSE;
    /**
     * Checked first by every level method; it starts true and nothing in this class reassigns it.
     */
    private static boolean enabled = true;

    /**
     * Stays null if the lookup throws or no public method matches; invoking a null Method throws
     * NullPointerException, which error and user catch and hand to CaughtExceptionManager.
     */
    private static Method errorLogMethod;

    private static Method userLogMethod;

    static {
        // If several public methods share a matched name, the last one returned by getMethods is
        // kept, and getMethods guarantees no order.
        try {
            Method[] methods = Class.forName(parse(STRING_TABLE[16], (short) 65, 47)
                    + parse(STRING_TABLE[32], STRING_TABLE[88], STRING_TABLE[23])).getMethods();

            for (Method method : methods) {
                if (parse(STRING_TABLE[10], (byte) -STRING_TABLE[34], STRING_TABLE[15]).equals(method.getName())) {
                    errorLogMethod = method;
                } else if (parse(STRING_TABLE[10], STRING_TABLE[22], STRING_TABLE[15]).equals(method.getName())) {
                    userLogMethod = method;
                }
            }
        } catch (Throwable t) {
            CaughtExceptionManager.handleException(t);
            byte first = STRING_TABLE[23];
            byte second = STRING_TABLE[25];
            parse(first, second, (short) (second | 0x51));
            parse((byte) -STRING_TABLE[83], STRING_TABLE[8], (short) (stringSeed >>> 2));
            t.getMessage();
        }
    }

    /**
     * @param tag log name
     */
    public Logger(String tag) {
        this.tag = tag;
    }

    public Logger() {
    }

    /**
     * Only affects instances whose own tag is null, since getTag prefers the instance tag.
     */
    public static void setGlobalDefaultTag(String tag) {
        globalTag = tag;
    }

    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }

    private String getTag() {
        String result = null;

        if (tag != null) {
            result = tag;

        } else {
            result = globalTag;

        }

        return result;
    }

    /**
     * Out-of-range values are ignored: setLevel(1) or setLevel(8) leaves the level unchanged.
     * setLevel(5) makes v, d and i skip their work while w and e proceed, since 5 <= 5 and 5 <= 6.
     */
    public static void setLevel(int newLevel) {
        if (newLevel < VERBOSE || newLevel > ASSERT) {
            return;
        }
        level = newLevel;
    }

    @Override
    public int currentLevel() {
        return level;
    }

    // The level methods below build the caller prefix and separator but write nothing.
    @Override
    public void v(String msg, String... args) {
        if (!enabled) {
            return;
        }
        // With the level at DEBUG, 3 <= 2 fails, so this branch is skipped.
        if (level <= VERBOSE) {
            buildCallerPrefix();
            parse(STRING_TABLE[15], STRING_TABLE[10], STRING_TABLE[15]);
        }
    }

    @Override
    public void d(String msg, String... args) {
        if (!enabled) {
            return;
        }
        if (level <= DEBUG) {
            buildCallerPrefix();
            parse(STRING_TABLE[15], STRING_TABLE[10], STRING_TABLE[15]);
        }
    }

    @Override
    public void i(String msg, String... args) {
        if (!enabled) {
            return;
        }
        if (level <= INFO) {
            buildCallerPrefix();
            parse(STRING_TABLE[15], STRING_TABLE[10], STRING_TABLE[15]);
        }
    }

    @Override
    public void w(String msg, String... args) {
        if (!enabled) {
            return;
        }
        if (level <= WARN) {
            buildCallerPrefix();
            parse(STRING_TABLE[15], STRING_TABLE[10], STRING_TABLE[15]);
        }
    }

    @Override
    public void e(String msg, String... args) {
        if (!enabled) {
            return;
        }
        if (level <= ERROR) {
            buildCallerPrefix();
            parse(STRING_TABLE[15], STRING_TABLE[10], STRING_TABLE[15]);
        }
    }

    @Override
    public void e(Throwable throwable, String msg, String... args) {
        if (!enabled) {
            return;
        }
        if (level <= ERROR) {
            buildCallerPrefix();
            parse(STRING_TABLE[15], STRING_TABLE[10], STRING_TABLE[15]);
        }
    }

    @Override
    public void s(String msg, String... args) {
        if (!enabled) {
            return;
        }
        if (level <= ASSERT) {
            buildCallerPrefix();
            parse(STRING_TABLE[15], STRING_TABLE[10], STRING_TABLE[15]);
        }
    }

    @Override
    public void x(String msg, String... args) {
        if (!enabled) {
            return;
        }

        if (level <= ASSERT) {
            buildCallerPrefix();
            parse(STRING_TABLE[15], STRING_TABLE[10], STRING_TABLE[15]);
        }
    }

    @Override
    public void user(String msg, String... args) {
        if (!enabled) {
            return;
        }

        if (level <= ASSERT) {
            // String.format runs outside the try, so a malformed format, or a specifier that
            // cannot take a String argument, throws to the caller instead of reaching
            // CaughtExceptionManager.
            msg = buildCallerPrefix() + parse(STRING_TABLE[15], STRING_TABLE[10], STRING_TABLE[15])
                    + String.format(Locale.US, msg, args);

            try {
                // The null receiver calls the reflected method as a static method, with three
                // arguments: the tag, the built text and null.
                userLogMethod.invoke(null, getTag(), msg, null);
            } catch (Throwable e) {
                CaughtExceptionManager.handleException(e);
                e.getMessage();
            }
        }
    }

    @Override
    public void error(String m, String... args) {
        if (!enabled) {
            return;
        }

        if (level <= ASSERT) {
            String msg = buildCallerPrefix() + parse(STRING_TABLE[15], STRING_TABLE[10], STRING_TABLE[15])
                    + String.format(Locale.US, m, args);
            try {
                // The same three-argument static call as in user, made through the other resolved
                // method.
                errorLogMethod.invoke(null, getTag(), msg, null);

            } catch (Throwable e) {
                CaughtExceptionManager.handleException(e);
                e.getMessage();
            }
        }
    }

    @Override
    public String getLogLine() {
        String logLine = "";
        try {
            // Index 4 is read without a length check; a shorter stack throws
            // ArrayIndexOutOfBoundsException, which the catch turns into an empty result.
            StackTraceElement e = Thread.currentThread().getStackTrace()[4];
            String fileName = e.getFileName();
            int line = e.getLineNumber();
            // Places the file name and line number between three table-built fragments. A frame
            // without source info gives a null file name and a negative line, and both are
            // concatenated as they are.
            fileName = parse(STRING_TABLE[10], STRING_TABLE[67], STRING_TABLE[15]) + fileName
                    + parse(STRING_TABLE[10], STRING_TABLE[0], STRING_TABLE[10])
                    + line + parse(STRING_TABLE[10], STRING_TABLE[81], STRING_TABLE[15]);
            logLine = fileName;
        } catch (Exception e) {
            CaughtExceptionManager.handleException(e);
            e.getMessage();
        }

        return logLine;
    }

    private static String buildCallerPrefix() {
        String name = Thread.currentThread().getName();
        String message;
        try {
            StackTraceElement[] st = Thread.currentThread().getStackTrace();
            // Reading st[4] needs at least five frames. Otherwise the current stack is recorded as
            // a new Exception and the prefix is formatted from the thread name alone.
            if (st.length < 5) {
                String st2 = Utility.getCurrentStacktrace(Thread.currentThread());
                Exception e = new Exception(st2);
                CaughtExceptionManager.handleException(e);
                parse(46, STRING_TABLE[25], (short) (stringSeed + 3));
                message = String.format(Locale.ENGLISH,
                        parse(STRING_TABLE[88], STRING_TABLE[23], (short) -STRING_TABLE[56]), name);
            } else {
                // Only the class name of this frame goes into the prefix, together with the thread
                // name.
                String callerClass = st[4].getClassName();
                message = String.format(Locale.ENGLISH, parse(STRING_TABLE[17], STRING_TABLE[23], 129), name,
                        callerClass);
            }
        } catch (Exception e) {
            CaughtExceptionManager.handleException(e);
            parse(STRING_TABLE[59], (short) 37, 120);
            // Any failure while reading frames falls back to the same name-only prefix as the
            // short-stack branch.
            message = String.format(Locale.ENGLISH,
                    parse(STRING_TABLE[88], STRING_TABLE[23], (short) -STRING_TABLE[56]), name);
        }

        return message;
    }

    /**
     * Builds a string of lastIndex + 1 characters: starts at start + 32 and adds
     * successive entries of the string table beginning after 132 - offset.
     */
    private static String parse(int lastIndex, short start, int offset) {
        // lastIndex must be non-negative, because the output length is lastIndex + 1.
        byte[] out = new byte[lastIndex + 1];
        // The running value is an int, but each step is stored through a byte cast, so it wraps
        // modulo 256.
        int value = start + 32;
        // index is incremented before each addition. With offset 102, the first entry added is
        // STRING_TABLE[31], then [32], and so on; the index must stay inside the table or the read
        // throws.
        int index = 132 - offset;
        int pos = 0;
        while (true) {
            out[pos] = (byte) value;
            index++;
            // Breaks right after writing the last byte, so a lastIndex of 0 gives a one-character
            // result of start + 32 and reads no table entry.
            if (pos == lastIndex) {
                break;
            }
            pos++;
            value += STRING_TABLE[index];
        }
        // The hibyte constructor maps each byte to a char from 0 to 255 with a zero high byte, and
        // intern returns the shared canonical instance.
        return new String(out, 0).intern();
    }
}
