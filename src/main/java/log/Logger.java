/*
 * Static logging front end that sends every level through print to one shared LogPrinter. print
 * passes the printer the level, a tag number, whether the level is above WARN, the TAG prefix and
 * the message parts. The enabled flag is global, so setEnabled affects every caller in the
 * process.
 */
package log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Logger {

    /**
     * The levels are ordered so print can compare them, and ERROR and FATAL are the only levels
     * passed to the printer as above WARN.
     */
    public static final int VERBOSE = 0;
    public static final int DEBUG = 1;
    public static final int INFO = 2;
    public static final int WARN = 3;
    public static final int ERROR = 4;
    public static final int FATAL = 5;

    public static final String TAG = "EXAMPLE_Logger";
    public static final LogPrinter printer = new LogPrinter();
    public static boolean enabled = true;

    /**
     * Kept in source only, so it marks int tag parameters and adds no check at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LogTag {

    }

    public static LogPrinter getPrinter() {
        return printer;
    }

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static void verbose(Object... msgs) {
        // Each level method passes tag 0, while infoDefault uses tag 2 and infoAt takes the
        // caller's tag.
        log(VERBOSE, 0, msgs);
    }

    public static void debug(Object... msgs) {
        log(DEBUG, 0, msgs);
    }

    public static void info(Object... msgs) {
        log(INFO, 0, msgs);
    }

    public static void warn(Object... msgs) {
        log(WARN, 0, msgs);
    }

    public static void error(Object... msgs) {
        log(ERROR, 0, msgs);
    }

    public static void fatal(Object... msgs) {
        log(FATAL, 0, msgs);
    }


    public static void infoDefault(Object... msgs) {
        print(INFO, 2, TAG, msgs);
    }

    public static void infoAt(@LogTag int tag, Object... msgs) {
        print(INFO, tag, TAG, msgs);
    }


    public static void log(int priority, @LogTag int tag, Object... msgs) {
        print(priority, tag, TAG, msgs);
    }

    // Fatal messages are printed even when logging is disabled.
    public static void print(int priority, @LogTag int tag, String prefix, Object... msgs) {
        if (enabled || priority == FATAL) printer.print(priority, tag, priority > WARN, prefix, msgs);
    }

}
