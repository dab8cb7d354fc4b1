package app.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Gaussian blur through RenderScript's intrinsic. Throws RSRuntimeException where RenderScript is
 * not available, so callers can fall back to SoftwareBlur.
 */
public class RenderScriptBlur {

    /**
     * Returns a new bitmap; the radius is limited to RenderScript's 1..25.
     */
    public static Bitmap blur(Context context, Bitmap source, int radius) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript rs = RenderScript.create(context);
        try {
            Allocation input = Allocation.createFromBitmap(rs, source);
            Allocation result = Allocation.createTyped(rs, input.getType());
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setRadius(Math.max(1, Math.min(25, radius)));
            script.setInput(input);
            script.forEach(result);
            result.copyTo(output);
            input.destroy();
            result.destroy();
            script.destroy();
        } finally {
            rs.destroy();
        }
        return output;
    }
}
