/*
 * Builds Fresco BasePostprocessor instances from filter names and string parameter maps. The
 * single-name get picks a processor class by name and reads its numeric settings through
 * getLongParam and getFloatParam. Those helpers return the given default when the map is null, the
 * key is absent, or the text does not parse. The map overload builds one processor per entry in
 * the LinkedHashMap's insertion order and chains them with CombinePostProcessors.Builder, except
 * that a single entry is returned as is. getKey turns a processor class name into a lowercase
 * short name.
 */
package cn.quavatro.drawing.board.fresco;

import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;

import cn.quavatro.base.ContextHolder;
import cn.quavatro.drawing.board.fresco.processors.BlurPostprocessor;
import cn.quavatro.drawing.board.fresco.processors.ColorFilterPostprocessor;
import cn.quavatro.drawing.board.fresco.processors.CombinePostProcessors;
import cn.quavatro.drawing.board.fresco.processors.GrayscalePostprocessor;
import cn.quavatro.drawing.board.fresco.processors.gpu.BrightnessFilterPostprocessor;
import cn.quavatro.drawing.board.fresco.processors.gpu.ContrastFilterPostprocessor;
import cn.quavatro.drawing.board.fresco.processors.gpu.InvertFilterPostprocessor;
import cn.quavatro.drawing.board.fresco.processors.gpu.KuawaharaFilterPostprocessor;
import cn.quavatro.drawing.board.fresco.processors.gpu.PixelationFilterPostprocessor;
import cn.quavatro.drawing.board.fresco.processors.gpu.SepiaFilterPostprocessor;
import cn.quavatro.drawing.board.fresco.processors.gpu.SketchFilterPostprocessor;
import cn.quavatro.drawing.board.fresco.processors.gpu.SwirlFilterPostprocessor;
import cn.quavatro.drawing.board.fresco.processors.gpu.ToonFilterPostprocessor;
import cn.quavatro.drawing.board.fresco.processors.gpu.VignetteFilterPostprocessor;

import com.facebook.imagepipeline.request.BasePostprocessor;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FrescoFilteFactory {


    public static BasePostprocessor get(String filterName, Map<String,String> params)
            {
        // A null or empty name yields null, and so does any name that matches no branch below.
        if(TextUtils.isEmpty(filterName)){
            return null;
        }
        BasePostprocessor post=null;
        if(filterName.equals("color")){
            // The default tint is red with alpha 80 out of 255.
            int color=Color.argb(80,255,0,0);
            if(null!=params&&params.containsKey("color")){
                // Color.parseColor throws on text it cannot read, and unlike the numeric helpers
                // nothing catches that here.
                color=Color.parseColor(params.get("color"));
            }
            post=new ColorFilterPostprocessor(color);
        } else if(filterName.equals("grayscale")){
            post=new GrayscalePostprocessor();
        } else if(filterName.equals("blur")){
            // The radius is parsed as a long and cast to int, so text like "2.5" fails to parse
            // and falls back to 25.
            post=new BlurPostprocessor(ContextHolder.getContext(),(int)getLongParam(params,"radius",25L));
        } else if(filterName.equals("toon")){
            post=new ToonFilterPostprocessor(ContextHolder.getContext());
        } else if(filterName.equals("sepia")){
            post=new SepiaFilterPostprocessor(ContextHolder.getContext(), getFloatParam(params,"intensity",1F));
        } else if(filterName.equals("contrast")){
            post=new ContrastFilterPostprocessor(ContextHolder.getContext(), getFloatParam(params,"contrast",1F));
        } else if(filterName.equals("invert")){
            post=new InvertFilterPostprocessor(ContextHolder.getContext());
        } else if(filterName.equals("pixel")||filterName.equals("pixelation")){
            post=new PixelationFilterPostprocessor(ContextHolder.getContext(), getFloatParam(params,"pixel",22F));
        } else if(filterName.equals("sketch")){
            post=new SketchFilterPostprocessor(ContextHolder.getContext());
        } else if(filterName.equals("swirl")){
            post=new SwirlFilterPostprocessor(ContextHolder.getContext(), getFloatParam(params,"radius",0.5F), getFloatParam(params,"angle",1F), new PointF(getFloatParam(params,"cx",0.5F),getFloatParam(params,"cy",0.5F)));
        } else if(filterName.equals("brightness")){
            post=new BrightnessFilterPostprocessor(ContextHolder.getContext(), getFloatParam(params,"brightness",0.2F));
        } else if(filterName.equals("kuawahara")){
            post=new KuawaharaFilterPostprocessor(ContextHolder.getContext(),(int)getLongParam(params,"radius",25L));
        } else if(filterName.equals("vignette")){
            // The vignette color is fixed at three zeros; only the center, start and end come from
            // params.
            post=new VignetteFilterPostprocessor(ContextHolder.getContext(), new PointF(getFloatParam(params,"cx",0.5F),getFloatParam(params,"cy",0.5F)), new float[]{0.0f, 0.0f, 0.0f}, getFloatParam(params,"start",0F), getFloatParam(params,"end",0.75F));
        }
        return post;
    }


    public static BasePostprocessor get(LinkedHashMap<String,HashMap<String,String>> filters){
        // A null or empty map yields null instead of an empty combination.
        if(null==filters||filters.size()<1){
            return null;
        }
        CombinePostProcessors.Builder builder=new CombinePostProcessors.Builder();
        BasePostprocessor item;
        int size=filters.size();
        for (Map.Entry<String,HashMap<String, String>> entry:filters.entrySet()){
            item=get(entry.getKey(),entry.getValue());
            // With exactly one entry, its processor is returned directly, possibly null for an
            // unknown name. With several entries, null results from unknown names are still passed
            // to add.
            if(size==1){
                return item;
            }
            builder.add(item);
        }
        return builder.build();
    }

    public static String getKey(Class<? extends BasePostprocessor> clazz){
        // "Postprocessor" is stripped before "Filter". For example, SepiaFilterPostprocessor
        // becomes "sepia" and ColorFilterPostprocessor becomes "color", both names that get
        // accepts.
        return clazz.getSimpleName().replace("Postprocessor","")
                .replace("Filter","")
                .toLowerCase();
    }

    public static String getStringParam(Map<String,String> params, String key, String defaultValue){
        // A key that is present but mapped to null returns null, not the default.
        return null!=params&&params.containsKey(key)?params.get(key):defaultValue;
    }

    public static long getLongParam(Map<String,String> params, String key, long defaultValue){
        if(null==params){
            return defaultValue;
        } else{
            if(params.containsKey(key)){
                try{
                    // A null or non-integer value throws NumberFormatException, which is caught
                    // and turned into the default.
                    return Long.parseLong(params.get(key));
                }catch (Exception e){
                    return defaultValue;
                }
            } else{
                return defaultValue;
            }
        }

    }


    /**
     * Every path returns a value, so the boxed Float is never null and unboxes safely at the call
     * sites.
     */
    public static Float getFloatParam(Map<String,String> params, String key, float defaultValue){
        if(null==params){
            return defaultValue;
        } else{
            if(params.containsKey(key)){
                try{
                    return Float.parseFloat(params.get(key));
                }catch (Exception e){
                    return defaultValue;
                }
            } else{
                return defaultValue;
            }
        }

    }
}
