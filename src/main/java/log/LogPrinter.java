package log;

import android.util.Log;

/**
 * Writes Logger's messages to logcat. Logger's levels VERBOSE 0 to FATAL 5 map onto logcat's
 * VERBOSE to ASSERT.
 */
public class LogPrinter {

    /**
     * The messages are joined with spaces. With withTrace (ERROR and FATAL), a Throwable among
     * them is printed with its stack trace; otherwise only its text.
     */
    public void print(int priority, int tag, boolean withTrace, String prefix, Object... msgs) {
        StringBuilder builder = new StringBuilder();
        if (msgs != null) {
            for (Object msg : msgs) {
                if (builder.length() > 0) {
                    builder.append(' ');
                }
                if (msg instanceof Throwable && withTrace) {
                    builder.append(Log.getStackTraceString((Throwable) msg));
                } else {
                    builder.append(msg);
                }
            }
        }
        String name = tag == 0 ? prefix : prefix + "_" + tag;
        Log.println(Math.min(Log.ASSERT, Log.VERBOSE + priority), name, builder.toString());
    }
}
