/*
 * Offers static logging entry points by severity, but every method body is empty, so calls output
 * and record nothing and their arguments are ignored.
 */
package app.util;

public abstract class Logger2 {
    public static void verbose(String tag, String message) {
    }

    public static void debug(String tag, String message) {
    }

    public static void error(String tag, String message, Throwable throwable) {
    }

    public static void venom(String tag, String message) {
    }

    public static void info(String tag, String message) {
    }

    public static void warn(String tag, String message) {
    }

    public static void warnWithThrowable(String tag, String message, Throwable throwable) {
    }
}
