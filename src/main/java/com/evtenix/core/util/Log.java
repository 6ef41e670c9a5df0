/*
 * Routes every log call through one private print method that writes to the Android system log
 * under the shared TAG, prefixed with the calling thread and the source file and line of the first
 * caller frame outside this class. Each level has four overloads: text plus throwable, throwable
 * only, format string with optional throwable, and plain text. Console output is controlled by
 * isEnabled. The w and e overloads that take a throwable also report it to Crashlytics, and the
 * plain-text w and e add the text to the Crashlytics log.
 */
package com.evtenix.core.util;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

public class Log {

    private static boolean SHOW_DEBUG_LOGS = true;
    public static String TAG = "HSLog";
    private static String PACKAGE_NAME = "com.evtenix";

    /**
     * Each constant carries the matching android.util.Log priority, so print can pass intValue
     * straight to android.util.Log.println.
     */
    public static enum Level {
        VERBOSE(android.util.Log.VERBOSE),
        DEBUG(android.util.Log.DEBUG),
        INFO(android.util.Log.INFO),
        WARN(android.util.Log.WARN),
        ERROR(android.util.Log.ERROR),
        ASSERT(android.util.Log.ASSERT);
        private final int intValue;

        Level(int intValue) {
            this.intValue = intValue;
        }

        public int intValue() {
            return intValue;
        }

        /**
         * True when the argument is at least as severe as this level: DEBUG.includes(ERROR) holds
         * because 3 <= 6, ERROR.includes(DEBUG) does not, and null is never included.
         */
        public boolean includes(Level level) {
            return level != null && this.intValue() <= level.intValue();
        }
    }

    /**
     * Throws so that even reflective instantiation fails; every member is static.
     */
    private Log() {
        throw new UnsupportedOperationException();
    }

    /**
     * Gates only console output. The Crashlytics calls in w and e come before this check, so they
     * run even when it returns false.
     */
    public static boolean isEnabled() {
        return SHOW_DEBUG_LOGS;
    }

    public static void v(String text, Throwable throwable) {
        if (isEnabled()) {
            print(Level.VERBOSE, throwable, text);
        }
    }

    public static void d(String text, Throwable throwable) {
        if (isEnabled()) {
            print(Level.DEBUG, throwable, text);
        }
    }

    public static void i(String text, Throwable throwable) {
        if (isEnabled()) {
            print(Level.INFO, throwable, text);
        }
    }

    public static void w(String text, Throwable throwable) {
        Crashlytics.logException(throwable);

        if (isEnabled()) {
            print(Level.WARN, throwable, text);
        }
    }

    public static void e(String text, Throwable throwable) {
        Crashlytics.logException(throwable);

        if (isEnabled()) {
            print(Level.ERROR, throwable, text);
        }
    }

    public static void a(String text, Throwable throwable) {
        if (isEnabled()) {
            print(Level.ASSERT, throwable, text);
        }
    }

    public static void v(Throwable throwable) {
        if (isEnabled()) {
            print(Level.VERBOSE, throwable, null);
        }
    }

    public static void d(Throwable throwable) {
        if (isEnabled()) {
            print(Level.DEBUG, throwable, null);
        }
    }

    public static void i(Throwable throwable) {
        if (isEnabled()) {
            print(Level.INFO, throwable, null);
        }
    }

    public static void w(Throwable throwable) {
        Crashlytics.logException(throwable);

        if (isEnabled()) {
            print(Level.WARN, throwable, null);
        }
    }

    public static void e(Throwable throwable) {
        Crashlytics.logException(throwable);

        if (isEnabled()) {
            print(Level.ERROR, throwable, null);
        }
    }

    public static void a(Throwable throwable) {
        if (isEnabled()) {
            print(Level.ASSERT, throwable, null);
        }
    }

    public static void v(Throwable throwable, String messageFormat, Object... args) {
        if (isEnabled()) {
            print(Level.VERBOSE, throwable, messageFormat, args);
        }
    }

    public static void d(Throwable throwable, String messageFormat, Object... args) {
        if (isEnabled()) {
            print(Level.DEBUG, throwable, messageFormat, args);
        }
    }

    public static void i(Throwable throwable, String messageFormat, Object... args) {
        if (isEnabled()) {
            print(Level.INFO, throwable, messageFormat, args);
        }
    }

    public static void w(Throwable throwable, String messageFormat, Object... args) {
        Crashlytics.logException(throwable);

        if (isEnabled()) {
            print(Level.WARN, throwable, messageFormat, args);
        }
    }

    public static void e(Throwable throwable, String messageFormat, Object... args) {
        Crashlytics.logException(throwable);

        if (isEnabled()) {
            print(Level.ERROR, throwable, messageFormat, args);
        }
    }

    public static void a(Throwable throwable, String messageFormat, Object... args) {
        if (isEnabled()) {
            print(Level.ASSERT, throwable, messageFormat, args);
        }
    }

    public static void v(String messageFormat, Object... args) {
        if (isEnabled()) {
            print(Level.VERBOSE, null, messageFormat, args);
        }
    }

    public static void d(String messageFormat, Object... args) {
        if (isEnabled()) {
            print(Level.DEBUG, null, messageFormat, args);
        }
    }

    public static void i(String messageFormat, Object... args) {
        if (isEnabled()) {
            print(Level.INFO, null, messageFormat, args);
        }
    }

    /**
     * Unlike the throwable overloads, formatted warnings and errors with no throwable send nothing
     * to Crashlytics.
     */
    public static void w(String messageFormat, Object... args) {
        if (isEnabled()) {
            print(Level.WARN, null, messageFormat, args);
        }
    }

    public static void e(String messageFormat, Object... args) {
        if (isEnabled()) {
            print(Level.ERROR, null, messageFormat, args);
        }
    }

    public static void a(String messageFormat, Object... args) {
        if (isEnabled()) {
            print(Level.ASSERT, null, messageFormat, args);
        }
    }

    public static void v(String text) {
        if (isEnabled()) {
            print(Level.VERBOSE, null, text);
        }
    }

    public static void d(String text) {
        if (isEnabled()) {
            print(Level.DEBUG, null, text);
        }
    }

    public static void i(String text) {
        if (isEnabled()) {
            print(Level.INFO, null, text);
        }
    }

    /**
     * The text goes to Crashlytics' custom log rather than being recorded as an exception.
     */
    public static void w(String text) {
        Crashlytics.log(text);

        if (isEnabled()) {
            print(Level.WARN, null, text);
        }
    }

    public static void e(String text) {
        Crashlytics.log(text);

        if (isEnabled()) {
            print(Level.ERROR, null, text);
        }
    }

    public static void a(String text) {
        if (isEnabled()) {
            print(Level.ASSERT, null, text);
        }
    }

    /**
     * Builds the body from message and throwable, then prepends the caller prefix, giving for
     * example "[main] [(LoginActivity.java:42)] text".
     */
    private static void print(Level level, Throwable throwable, String message) {
        String dynamicMsg = message;
        // The body is empty when both are null, the stack trace alone when only the throwable is
        // given, and message, newline, stack trace when both are given.
        if (dynamicMsg == null) {
            if (throwable == null) {
                dynamicMsg = "";
            } else {
                dynamicMsg = android.util.Log.getStackTraceString(throwable);
                // If the trace string comes back empty, the throwable's own message is used
                // instead, and that may be null.
                if (TextUtils.isEmpty(dynamicMsg)) {
                    dynamicMsg = throwable.getMessage();
                }
            }

        } else {
            if (throwable != null) {
                dynamicMsg += "\n" + android.util.Log.getStackTraceString(throwable);
            }
        }

        StackTraceElement ste = getCallerStackTrace();

        StringBuilder logSb = new StringBuilder();
        // A negative line number, such as -2 for a native frame, drops the thread name and leaves
        // only the file name.
        if (ste.getLineNumber() >= 0) {
            logSb.append("[");
            logSb.append(Thread.currentThread().getName());
            logSb.append("] ");
            logSb.append(String.format("[(%s:%d)]", ste.getFileName(), ste.getLineNumber()));
        } else {
            logSb.append(String.format("[(%s)]", ste.getFileName()));
        }

        String tagStr = logSb.toString();
        // The prefix always starts with '[', so this always adds one space before the body.
        if (tagStr.length() > 0 && !Character.isWhitespace(tagStr.charAt(0))) {
            tagStr += " ";
        }

        android.util.Log.println(level.intValue(), TAG, tagStr + dynamicMsg);
    }

    /**
     * Walks the current thread's stack from the top and returns the first frame whose class is
     * under PACKAGE_NAME and whose file is known and is not Log.java. This skips
     * Thread.getStackTrace and this logger's own frames. If no frame qualifies, the bottom-most
     * frame is returned.
     */
    public static StackTraceElement getCallerStackTrace() {
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();
        if (sts == null || sts.length <= 0) {
            return null;
        }
        for (StackTraceElement st : sts) {
            if (!st.getClassName().startsWith(PACKAGE_NAME)) {
                continue;
            }

            if (st.getFileName() == null || st.getFileName().equals("Log.java")) {
                continue;
            }

            return st;
        }

        return sts[sts.length - 1];
    }


    /**
     * Formats the message, then delegates to the three-argument print. A null format with no args
     * logs only the throwable.
     */
    private static void print(Level level, Throwable throwable, String messageFormat, Object... args) throws IllegalArgumentException {
        try {
            // A null format with arguments would silently lose the arguments, so it is rejected
            // here.
            if (messageFormat == null && args != null && args.length > 0) {
                throw new IllegalArgumentException("message format is not set but arguments are presented");
            }
            print(level, throwable, messageFormat == null ? null : String.format(messageFormat, args));
        } catch (Exception ex) {
            // Any failure, including a bad format string from String.format, is caught and logged
            // as a warning, which also reports it to Crashlytics, so callers never see it. The
            // recursion ends because w(Throwable) uses the non-format print.
            w(ex);
        }
    }
}
