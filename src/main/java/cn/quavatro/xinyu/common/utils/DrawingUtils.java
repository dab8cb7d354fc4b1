/*
 * Writes a Bitmap to a file as JPEG. It then evicts that file's URI from Fresco's image pipeline,
 * so later loads of the path read the new content and not a cached image.
 */
package cn.quavatro.xinyu.common.utils;

import app.resources.AppContext;
import android.graphics.Bitmap;

import cn.quavatro.xinyu.App;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DrawingUtils {

    public static boolean saveBitmap(File toFile,Bitmap bitmap){
        // Uses JPEG quality 80 when no quality is given.
        return saveBitmap(toFile,bitmap, 80);
    }

    public static boolean saveBitmap(File toFile,Bitmap bitmap,int quality){
        if(toFile==null||bitmap==null)
            return false;
        boolean isSuccess = false;
        FileOutputStream fileOutStr = null;
        try {
            if(toFile.exists()){
                toFile.delete();
            }
            toFile.createNewFile();
            fileOutStr = new FileOutputStream(toFile);
            //以JPEG格式按指定质量写入文件
            isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutStr);
            // A failed encode deletes the file, but the flush and cache eviction below still run
            // and false is returned.
            if(!isSuccess){
                if(toFile.exists()){
                    toFile.delete();
                }
            }
            fileOutStr.flush();
            Fresco.getImagePipeline().evictFromCache(AppContext.getFileUri(toFile));
        } catch (Exception e) {
            isSuccess = false;
            // An exception, such as a failed create or write, removes the file and gives false.
            if(toFile.exists()){
                toFile.delete();
            }
            e.printStackTrace();
        }finally {
            if(fileOutStr!=null){
                try {
                    fileOutStr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isSuccess;
    }


}
