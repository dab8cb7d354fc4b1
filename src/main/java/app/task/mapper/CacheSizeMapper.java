package app.task.mapper;

import android.content.Context;
import android.os.Environment;

import app.core.AppContext;

import uh.d_2;

import vn.f_2;

import zn.o;

import app.storage.FileSize;

/**
 * 计算缓存大小
 */
public class CacheSizeMapper  implements o<Object,Long> {

    /**
     * The input is ignored. The result is the d_2 value plus the internal and external cache
     * sizes.
     */
    @Override
    public Long apply(@f_2 Object object) throws Exception {
        //context
        FileSize size = new FileSize();
        Context context = AppContext.get();
        long fs = d_2.c().n().s();
        //内置缓存
        fs += size.sizeOf(context.getCacheDir());
        //sd卡缓存
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            fs += size.sizeOf(context.getExternalCacheDir());
        }
        return fs;
    }

}
