/*
 * Loads font files as Typeface objects by overriding the ResourceLoader hooks for file naming, zip
 * detection, cache limit and the type name fonts.
 */
package cn.quavatro.drawing.board.resource.impl;

import android.graphics.Typeface;

import cn.quavatro.base.core.log.ELog;
import cn.quavatro.drawing.board.resource.ResourceLoader;

import java.io.File;

public class FontLoader extends ResourceLoader<Typeface> {
    @Override
    protected Typeface getResourceData(File file) {
        //fonts
        if(file==null || !file.exists()){
            return null;
        }
        Typeface font=null;
        try {
            font=Typeface.createFromFile(file);
        } catch (Exception e) {
            ELog.e("字体加载失败!"+e.getLocalizedMessage());
        }
        return font;
    }

    /**
     * The check ignores case, so FONT.TTF downloads directly, and a null url is treated as a zip.
     */
    @Override
    protected boolean isDownloadZipFile(String url) {
        //不以 .ttf 结尾的地址按压缩包下载
        return url==null||!url.toLowerCase().endsWith(".ttf");
    }

    @Override
    protected String getResourceFileName(String url) {
        // For example, url abc gives abc.ttf.
        return url+".ttf";
    }
    @Override
    protected int getMaxCacheNum() {
        return 3;
    }

    @Override
    protected String getResourceType() {
        return "fonts";
    }
}
