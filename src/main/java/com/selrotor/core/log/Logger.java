/*
 * Filters log calls through a process-wide enable flag and level threshold. For error and user it
 * then builds a line from a caller prefix, a decoded separator and the formatted message, and
 * hands it with a tag to one of two static methods found by reflection at class load. The tag is
 * the instance tag when set, otherwise the shared global tag. Literal text comes from decode,
 * which XORs slices of a static character table. The other level methods run only the threshold
 * check and build the prefix.
 */
package com.selrotor.core.log;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.util.Utility;

import java.lang.reflect.Method;
import java.util.Locale;

public class Logger implements ILogger {

    /**
     * Levels run from VERBOSE (2) up to ASSERT (7); a call passes when the current threshold is at
     * or below its level, so a higher threshold silences more calls.
     */
    public static final int ASSERT = 7;
    public static final int DEBUG = 3;
    public static final int ERROR = 6;
    public static final int INFO = 4;
    public static final int VERBOSE = 2;
    public static final int WARN = 5;
    /**
     * decodeKey and encodedChars are the inputs that decode combines to produce every literal
     * string this class uses.
     */
    private static long decodeKey = 904392979699467988L;
    private static char[] encodedChars = new char[]{};
    /**
     * Fallback tag passed to the reflected methods when an instance has no tag of its own; it is
     * static, so setGlobalDefaultTag changes it for every such instance.
     */
    private static String globalTag = decode(92, 10, '\0').intern();
    /**
     * Threshold shared by all instances; it starts at VERBOSE, so every level passes until
     * setLevel raises it.
     */
    protected static int mCurrentLevel = VERBOSE;
    /**
     * Every logging method checks this first and does nothing else when it is false.
     */
    protected static boolean mIsEnabled = true;
    /**
     * Set by the static initializer; both stay null if the lookup throws or finds no match, and
     * error and user then fail inside their try blocks.
     */
    private static Method errorLogMethod;
    private static Method userLogMethod;
    // Looks up the two logging methods by reflection
    static  {
        try {
            // Scans the public methods of a class whose name is joined from two decoded pieces,
            // and keeps the method matching each decoded name; if overloads share a name, the last
            // one returned by getMethods wins, and that order is unspecified.
            for (Method method : Class.forName(decode(102, 12, '\0').intern() + decode(114, 4, '\u76ae').intern()).getMethods()) {
                if (decode(118, 1, '\0').intern().equals(method.getName())) {
                    errorLogMethod = method;
                } else
                if (decode(119, 1, '\u573c').intern().equals(method.getName())) {
                    userLogMethod = method;
                }
            }
        } catch (Throwable th) {
            CaughtExceptionManager.handleException(th);
            decode(120, 6, '\u9220').intern();
            decode(126, 18, '\uacab').intern();
            th.getMessage();
        }
    }

    private String mTag = null;

    public Logger() {
    }

    public Logger(String tag) {
        this.mTag = tag;
    }

    public static void setGlobalDefaultTag(String tag) {
        globalTag = tag;
    }

    @Override
    public void setTag(String tag) {
        this.mTag = tag;
    }

    /**
     * Values outside 2..7 are ignored: setLevel(5) lets only WARN-, ERROR- and ASSERT-gated calls
     * through, while setLevel(9) leaves the threshold unchanged.
     */
    public static void setLevel(int level) {
        if (level >= VERBOSE) {
            if (level <= ASSERT) {
                mCurrentLevel = level;
            }
        }
    }

    @Override
    public int currentLevel() {
        return mCurrentLevel;
    }

    @Override
    public void v(String format, Object... args) {
        // Passes only when the threshold is VERBOSE, the lowest accepted value.
        if (mIsEnabled) {
            if (mCurrentLevel > VERBOSE) {
                return;
            }
            callerTag();
            decode(0, 3, '\0').intern();
        }
    }

    @Override
    public void d(String format, Object... args) {
        if (mIsEnabled) {
            // With the threshold at INFO (4) or higher this check fails and nothing runs.
            if (mCurrentLevel <= DEBUG) {
                callerTag();
                decode(0, 3, '\0').intern();
            }
        }
    }

    @Override
    public void i(String format, Object... args) {
        if (mIsEnabled) {
            if (mCurrentLevel > INFO) {
                return;
            }
            callerTag();
            decode(0, 3, '\0').intern();
        }
    }

    @Override
    public void w(String format, Object... args) {
        if (mIsEnabled) {
            if (mCurrentLevel <= WARN) {
                callerTag();
                decode(0, 3, '\0').intern();
            }
        }
    }

    @Override
    public void e(String format, Object... args) {
        if (mIsEnabled) {
            if (mCurrentLevel <= ERROR) {
                callerTag();
                decode(0, 3, '\0').intern();
            }
        }
    }

    @Override
    public void e(Throwable e) {
        if (mIsEnabled) {
            if (mCurrentLevel <= ERROR) {
                callerTag();
                decode(0, 3, '\0').intern();
            }
        }
    }

    @Override
    public void e(Throwable e, String format, Object... args) {
        if (mIsEnabled) {
            if (mCurrentLevel <= ERROR) {
                callerTag();
                decode(0, 3, '\0').intern();
            }
        }
    }

    @Override
    public void s(String format, Object... args) {
        if (mIsEnabled) {
            // setLevel never accepts values above ASSERT, so unless a subclass writes
            // mCurrentLevel directly, this passes whenever logging is enabled.
            if (mCurrentLevel <= ASSERT) {
                callerTag();
                decode(0, 3, '\0').intern();
            }
        }
    }

    @Override
    public void x(String format, Object... args) {
        if (mIsEnabled) {
            if (mCurrentLevel > ASSERT) {
                return;
            }
            callerTag();
            decode(0, 3, '\0').intern();
        }
    }

    @Override
    public void error(String format, Object... args) {
        if (mIsEnabled) {
            if (mCurrentLevel > ASSERT) {
                return;
            }
            // String.format sits outside the try, so a pattern that does not match its arguments
            // throws to the caller instead of reaching CaughtExceptionManager.
            String format2 = callerTag() + decode(0, 3, '\0').intern() + String.format(Locale.US, format, args);
            try {
                // Invoked with a null receiver, so the target must be static, and a third argument
                // of null is passed. Any failure, including a null method field, is reported here
                // instead of thrown.
                errorLogMethod.invoke(null, mTag != null ? mTag : globalTag, format2, null);
            } catch (Throwable th) {
                CaughtExceptionManager.handleException(th);
                th.getMessage();
            }
        }
    }

    @Override
    public void user(String format, Object... args) {
        if (mIsEnabled) {
            if (mCurrentLevel <= ASSERT) {
                // Built the same way as in error, but the line goes to the second reflected
                // method.
                String tempLogLine = callerTag() + decode(0, 3, '\0').intern()+String.format(Locale.US, format, args);
                try {
                    userLogMethod.invoke(null, mTag != null ? mTag : globalTag, tempLogLine, null);
                } catch (Throwable th) {
                    CaughtExceptionManager.handleException(th);
                    th.getMessage();
                }
            }
        }
    }

    @Override
    public String getLogLine() {
        try {
            // Index 4 skips getStackTrace, this method and two more frames on a typical JVM, so
            // the file and line belong to code two calls above whoever calls getLogLine.
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[4];
            String fileName = stackTraceElement.getFileName();
            int lineNumber = stackTraceElement.getLineNumber();
            return new StringBuilder().append(decode(3, 1, '\ufe78').intern()).append(fileName).append(decode(4, 1, '\ub842').intern()).append(lineNumber).append(decode(5, 1, '\u5ca7').intern()).toString();
        } catch (Exception e) {
            CaughtExceptionManager.handleException(e);
            e.getMessage();
            return "";
        }
    }

    // Builds a prefix from the current thread name and the calling class
    private static String callerTag() {
        String name = Thread.currentThread().getName();
        try {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            // Index 4 counts getStackTrace, callerTag, the logging method and its direct caller,
            // so the class named is the one that called that caller; the length check guards the
            // index.
            if (stackTrace.length >= 5) {
                String className = stackTrace[4].getClassName();
                return String.format(Locale.ENGLISH, decode(6, 5, '\ud7fa').intern(), name, className);
            }
            // With too few frames, the current stack is wrapped in an Exception and reported, and
            // the prefix falls back to a form built from the thread name alone.
            String currentStacktrace = Utility.getCurrentStacktrace(Thread.currentThread());
            Throwable trace = new Exception(currentStacktrace);
            CaughtExceptionManager.handleException(trace);
            decode(11, 47, '\ubcc7').intern();
            return String.format(Locale.ENGLISH, decode(58, 15, '\u90dc').intern(), name);
        } catch (Exception e2) {
            CaughtExceptionManager.handleException(e2);
            decode(73, 19, '\0').intern();
            return String.format(Locale.ENGLISH, decode(58, 15, '\u90dc').intern(), name);
        }
    }

    // Decodes a string from the packed character table
    private static String decode(int start, int length, char key) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // Character i is the table entry at start plus i, XORed with i times decodeKey
            // (computed as a long) and with key, then narrowed to 16 bits; start plus length must
            // not exceed the table size, or the read throws ArrayIndexOutOfBoundsException.
            chars[i] = (char) (encodedChars[start + i] ^ i * decodeKey ^ key);
        }
        return new String(chars);
    }
}
