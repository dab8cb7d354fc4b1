/*
 * Turns text into an int or long after trimming surrounding whitespace, so " 42 " reads as 42.
 * Null, empty text and anything the Integer or Long parser rejects give back the caller's default;
 * parse just forwards to parseInt.
 */
package convert;

/**
 * Number parsing that gives a default instead of throwing on empty or malformed text.
 */
public final class IntParser {

    private IntParser() {
    }

    public static int parseInt(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            // Values outside int range, such as "3000000000", also throw NumberFormatException and
            // so yield the default.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int parse(String text, int defaultValue) {
        return parseInt(text, defaultValue);
    }

    public static long parseLong(String text, long defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
