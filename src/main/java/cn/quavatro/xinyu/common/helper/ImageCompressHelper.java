/*
 * Shrinks an image given by a content URI into a file on disk. The URI is opened twice. The first
 * pass reads only the bounds and MIME type into BitmapFactory.Options. A fresh stream is then
 * decoded with a sample size worked out from those bounds and the target size, and the bitmap is
 * written in the chosen format and quality. Each overload returns false instead of throwing.
 */
package cn.quavatro.xinyu.common.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import cn.quavatro.base.ContextHolder;
import cn.quavatro.base.core.log.ELog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 压缩图片
 * 调用 compress 方法之前需要预先调用方法 getBitmapOptions 获取图片宽度和高度以减少内存使用
 */
public class ImageCompressHelper {

    /**
     *
     * @param srcImageUri 原始图片地址
     * @param destImage 压缩后的图片
     * @param targetWidth 目标宽度，用于计算采样率
     * @param targetHeight 目标高度，用于计算采样率
     * @param quality 压缩的质量
     * @param compressFormat 压缩格式，为空时按原图类型选择PNG或JPEG
     * @return 是否压缩成功
     */
    public boolean compress(Uri srcImageUri, File destImage, final int targetWidth, final int targetHeight, int quality, Bitmap.CompressFormat compressFormat){
        //获取原图的宽度高度信息
        BitmapFactory.Options options = null;
        InputStream isBm = null;
        try {
            isBm = ContextHolder.getContext().getContentResolver().openInputStream(srcImageUri);
            // options stays null only when opening the stream throws FileNotFoundException, and
            // the check below turns that into false.
            options = getBitmapOptions(isBm);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }finally {
            if(isBm!=null){
                try {
                    isBm.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if(options==null){
           return false;
        }
        // 如果压缩后的原始图太大，就以增加压缩率为方案，
        //压缩倍率按照以1递增，耗时较长
        try {
            // The bounds pass has already read the first stream, so the real decode needs a new
            // one.
            isBm = ContextHolder.getContext().getContentResolver().openInputStream(srcImageUri);
            // With no explicit format, a MIME type containing "png" gives PNG, and anything else,
            // including an unknown type, gives JPEG. Returning inside try still runs the finally
            // that closes the stream.
            return compress(isBm,options,destImage,targetWidth,targetHeight,quality,
                    compressFormat!=null?compressFormat:options.outMimeType!=null&&options.outMimeType.toLowerCase().contains("png")? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG);
        }catch (FileNotFoundException e){
            e.printStackTrace();
        }finally {
            if(isBm!=null){
                try {
                    isBm.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 获取原始数据信息
     * @param srcImage 原始图片
     * @return 获取的对象
     */
    public BitmapFactory.Options getBitmapOptions(InputStream srcImage){
        //获取原图的宽度高度信息
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream fills outWidth, outHeight and outMimeType
        // without allocating pixel memory.
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeStream(srcImage, null, options);
        return options;
    }

    /**
     * 根据需求的宽和高以及图片实际的宽和高计算SampleSize
     */
    private static int computeSampleSize(BitmapFactory.Options options, int reqwidth, int reqheight) {

        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        // First take the smaller of the rounded height and width ratios; for example, a 4000x3000
        // image with a 1000x1000 target gives ratios 3 and 4, so 3.
        if (height > reqheight || width > reqwidth) {
            int heightRatio = Math.round((float) height / (float) reqheight);
            int widthRatio = Math.round((float) width / (float) reqwidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        float totalPixels = width * height;
        float desiredPixels = reqwidth * reqheight * 2;
        // Then raise the size by 1 until the decoded area is at most twice the target area. In the
        // example, 12,000,000 / 9 ≈ 1,333,333 is under 2,000,000, so 3 stands.
        while(totalPixels / (inSampleSize * inSampleSize) > desiredPixels) {
            inSampleSize++;
        }
        return inSampleSize;
    }

    /**
     * 按指定格式和质量对图片进行压缩
     * @param isImage 输入的数据
     * @param options 已经得到的图片数据长宽信息
     * @param destImage 图片的压缩文件
     * @param targetWidth 目标宽度，用于计算采样率
     * @param targetHeight 目标高度，用于计算采样率
     * @param quality 图片的质量
     * @param compressFormat 压缩格式
     * @return 是否处理成功
     */
    public boolean compress(InputStream isImage,BitmapFactory.Options options,File destImage, final int targetWidth,final int targetHeight,int quality,Bitmap.CompressFormat compressFormat){
        //设置进行压缩的宽高，以防图片较大时注入内存，OOM
        FileOutputStream fileOutStr = null;
        if(isImage==null||destImage==null)
            return false;
        // This must be reset because the options come from the bounds-only pass. targetWidth serves
        // as the width and targetHeight as the height.
        options.inJustDecodeBounds = false;
        // computeSampleSize reads the outWidth and outHeight that the bounds pass left in options,
        // so the same options object must be passed in.
        options.inSampleSize = computeSampleSize(options, targetWidth, targetHeight);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(isImage, null, options);
            // Any old file is removed and a new empty one is created, so no stale bytes remain
            // past the new data.
            if(destImage.exists()){
                destImage.delete();
            }
            destImage.createNewFile();
            fileOutStr = new FileOutputStream(destImage);
            boolean success = bitmap.compress(compressFormat, quality, fileOutStr);
            // Recycling frees the pixel memory right after encoding, because the bitmap is not
            // used again.
            bitmap.recycle();
            fileOutStr.flush();
            return success;
        } catch (Exception e) {
            ELog.e("压缩出错:"+e.getLocalizedMessage());
            // A failure removes the partly written file, and false is returned below.
            if(destImage.exists()){
                destImage.delete();
            }
        }finally {
            if(fileOutStr!=null){
                try {
                    fileOutStr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

}
