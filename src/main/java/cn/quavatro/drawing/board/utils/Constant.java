/*
 * Holds the drawing format version and the static resource host string.
 */
package cn.quavatro.drawing.board.utils;

public class Constant {
    public static final int DRAWING_VERSION_CODE=1;
    public static final String DRAWING_VERSION_NAME="1.0.0";

    public static String getStaticResourceHost(){
        return "http://static.example/";
    }

    public static boolean isSupportDrawing(int version){
        // Versions at or below 1 are supported; for example, version 2 gives false.
        return DRAWING_VERSION_CODE>=version;
    }
}
