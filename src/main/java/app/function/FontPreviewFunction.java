/*
 * Draws a font's own name in that font to a PNG beside the font file as a preview, and passes the
 * bean on unchanged. Only beans with a file: key and a non-empty name get a preview. Rendering
 * errors are logged and never stop the chain.
 */
package app.function;

import io.reactivex.rxjava3.functions.Function;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import cn.quavatro.xinyu.module.bean.resource.impl.ResourceFontBean;

import java.io.File;
import java.net.URI;

import log.Logger;
import util.BitmapSaver;


public class FontPreviewFunction implements Function<ResourceFontBean,ResourceFontBean> {
    @Override
    public ResourceFontBean apply(ResourceFontBean data) throws Exception {
        //  生成预览图
        if(data != null && !TextUtils.isEmpty(data.getKey()) && data.getKey().startsWith("file:") && !TextUtils.isEmpty(data.getName())){
            // java.net.URI turns the file: key back into a File path.
            File fontFile = new File(URI.create(data.getKey()));
            renderFontPreview(data.getName(), fontFile);
        }
        return data;
    }

    /**
     * Returns the PNG file, or null when the name is empty, the file is null, or drawing or saving
     * throws.
     */
    public File renderFontPreview(String name, File file){
        File target = null;
        if(!TextUtils.isEmpty(name) && file != null){
            try {
                int size = 60;
                Rect boundary = new Rect();
                Paint painter = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                painter.setColor(Color.WHITE);
                painter.setTextSize(size);
                painter.setTypeface(Typeface.createFromFile(file));
                painter.getTextBounds(name, 0, name.length(), boundary);
                // The bitmap fits the measured text bounds plus one pixel on each side. Drawing at
                // 1 - left and 1 - top moves the bounds to start at (1,1); e.g. a top of -45 puts
                // the baseline at y 46.
                Bitmap bitmap = Bitmap.createBitmap(boundary.width() + 2, boundary.height() + 2, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawText(name,1 - boundary.left,1 - boundary.top,painter);
                // The preview path is the font path plus .png, e.g. a.ttf becomes a.ttf.png.
                target = new File(file.getAbsolutePath() + ".png");
                BitmapSaver.save(bitmap,target, Bitmap.CompressFormat.PNG,100);
                bitmap.recycle();
            } catch (Exception e) {
                Logger.error("字体预览失败:",e.getLocalizedMessage());
                target = null;
            }
        }
        return target;
    }
}
