package app.util;

/**
 * Shared int constants; each name states its value.
 */
public interface Codes {

    // the value of the number (0)
    int VALUE_ZERO = 0;
    // the value of the number (-1)
    int VALUE_MINUS_ONE = -1;
    // the value of the number (+1)
    int VALUE_ONE = 1;
    // the value of the number (-3000)
    int VALUE_MINUS_3000 = -3000;
}
