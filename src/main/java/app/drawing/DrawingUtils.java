/*
 * Static helper that takes a drawing host with bulleted and numbered flags.
 */
package app.drawing;

public final class DrawingUtils {

    public static void configure(DrawingHost host,boolean bulleted, boolean numbered) {
    }
}
