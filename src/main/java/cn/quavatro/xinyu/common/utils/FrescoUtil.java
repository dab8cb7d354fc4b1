package cn.quavatro.xinyu.common.utils;

import android.net.Uri;

import cn.quavatro.xinyu.R;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

public class FrescoUtil {

    public static void setUri(SimpleDraweeView imageView, String url){
        if(imageView==null){
            return;
        }
        if(url==null){
            imageView.setImageURI((Uri)null);
            return;
        }
        // Protocol-relative URLs are given https.
        if(url.startsWith("//")){
            url = "https:"+url;
        }
        // The last URL set is kept under R.id.icon, so a rebind with the same URL does nothing.
        if(url.equals(imageView.getTag(R.id.icon))){
            return;
        }
        imageView.setTag(R.id.icon,url);
        // GIFs get a controller with auto-play so they animate.
        if(url.toLowerCase().endsWith(".gif")){
            imageView.setController(
                    Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse(url))
                            .build());
        }else{
            imageView.setImageURI(Uri.parse(url));
        }
    }
}
