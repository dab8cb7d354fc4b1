/*
 * Reads a font file's display name and wraps it in a font resource bean keyed by the file's file:
 * URI, with cid set to 100000. A missing file, or one the name reader cannot load, ends the chain
 * with an error.
 */
package app.function;

import io.reactivex.rxjava3.functions.Function;
import android.net.Uri;

import cn.quavatro.xinyu.module.bean.resource.impl.ResourceFontBean;

import java.io.File;

import poster.FontNameReader;


/**
 * 解析字体信息
 */
public class FontParseFunction implements Function<File, ResourceFontBean> {
    @Override
    public ResourceFontBean apply(File fontFile) throws Exception {
        ResourceFontBean model = null;
        if(fontFile == null || !fontFile.exists()){
            throw new Exception("文件不存在!");
        }
        FontNameReader reader = new FontNameReader();
        try{
            reader.loadFile(fontFile);
        }catch (Exception e){
            // Any load error is replaced by this fixed message, so the original cause is not
            // passed on.
            throw new Exception("字体解析失败，仅支持TTF格式!");
        }
        model = new ResourceFontBean();
        model.setKey(Uri.fromFile(fontFile).toString());
        model.setName(reader.getDisplayName());
        model.setCid(100000);
        return model;
    }
}
