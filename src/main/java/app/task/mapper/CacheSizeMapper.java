package app.task.mapper;

import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.annotations.NonNull;
import android.content.Context;
import android.os.Environment;

import app.resources.AppContext;

import com.facebook.drawee.backends.pipeline.Fresco;



import app.storage.FileSize;

/**
 * 计算缓存大小
 */
public class CacheSizeMapper  implements Function<Object,Long> {

    /**
     * The input is ignored. The result is the image disk cache size plus the internal and external cache
     * sizes.
     */
    @Override
    public Long apply(@NonNull Object object) throws Exception {
        //context
        FileSize size = new FileSize();
        Context context = AppContext.get();
        long fs = Fresco.getImagePipelineFactory().getMainFileCache().getSize();
        //内置缓存
        fs += size.sizeOf(context.getCacheDir());
        //sd卡缓存
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            fs += size.sizeOf(context.getExternalCacheDir());
        }
        return fs;
    }

}
