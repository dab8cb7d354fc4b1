/*
 * Bitmap helpers that save memory by reading only the image bounds first and then decoding with a
 * power-of-two inSampleSize. They also offer a raw decode from a Uri and a header check for the
 * image type. revitionImageSize halves the image until both sides are at most 1000 pixels. The two
 * decodeSampled methods pick the sample size with calculateInSampleSize and then stretch the
 * result to the exact requested size through createScaleBitmap, which recycles the intermediate
 * bitmap. isGifByFile reads the first ten bytes of a file and classifies them with getType.
 */
package cn.quavatro.base.utills;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * 通过此方法来获取bitmap对象，这里使用options来对相片进行采样压缩
     */
    public static Bitmap revitionImageSize(String filepath) throws IOException {
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(
                filepath)));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 这里是整个方法的关键，inJustDecodeBounds设为true时将不为图片分配内存。
        options.inJustDecodeBounds = true;
        Rect outPadding = null;
        // The bounds-only pass fills outWidth and outHeight without allocating a bitmap, and it
        // consumes the stream, so the file is reopened for the real decode.
        BitmapFactory.decodeStream(in, outPadding, options);
        in.close();
        int i = 0;
        while (true) {
            // 宽高都不超过1000时停止缩小
            if ((options.outWidth >> i <= 1000)
                    && (options.outHeight >> i <= 1000)) {
                in = new BufferedInputStream(new FileInputStream(
                        new File(filepath)));
                // 采样率为2的i次方
                options.inSampleSize = (int) Math.pow(2.0D, i);
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeStream(in, outPadding, options);
                in.close();
                return bitmap;
            }
            i += 1;
        }
    }

    /**
     * 通过uri获取bitmap,不是压缩后的bitmap,会保存该图片原始样式
     */
    public static Bitmap decodeUriAsBitmap(Context context, Uri uri){
        if(context==null||uri==null){
            return null;
        }
        // Try-with-resources closes the stream. A FileNotFoundException from openInputStream is an
        // IOException, so it is caught and the method returns null.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 计算缩放比例
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Example: a 2000x1500 image with 400x300 requested has halves 1000 and 750. The size goes
        // 1→2→4, and stops when 1000/4=250 is no longer above 400, so it decodes at about 500x375.
        // An image already within the request keeps 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * 创建指定宽高缩放的位图
     */
    private static Bitmap createScaleBitmap(Bitmap bitmap, int rawWidth, int rawHeight) {
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, rawWidth, rawHeight, false);
        // createScaledBitmap can hand back the same object when the size already matches, so the
        // source is recycled only when a new bitmap was made.
        if (bitmap != newBitmap) {
            bitmap.recycle();
        }
        return newBitmap;
    }

    /**
     * 采样法：获取来自资源内部的图片
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
                                                         int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
        // The result is stretched to exactly reqWidth by reqHeight, so its aspect ratio follows
        // the request, not the image.
        return createScaleBitmap(bitmap, reqWidth, reqHeight);
    }

    /**
     * 采样法：获取SD卡中的图片
     */
    public static Bitmap decodeSampledBitmapFromFd(String fileName,
                                                   int reqWidth, int reqHeight) {
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        // RGB_565 stores two bytes per pixel and has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(fileName, options);
        // decodeFile returns null for a missing or undecodable file; returning early keeps null
        // away from createScaleBitmap.
        if (bitmap == null) {
            return null;
        }
        return createScaleBitmap(bitmap, reqWidth, reqHeight);
    }

    /**
     * 校验文件是否为gif格式文件
     */
    public static boolean isGifByFile(File file) {
        try {
            InputStream is = new FileInputStream(file);
            byte[] header = new byte[10];
            is.read(header);
            String type = getType(header);
            is.close();
            // Only a "gif" result returns true; any exception, such as a missing file, is logged
            // and gives false.
            if(type.equals("gif")){
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 根据文件头字节判断图片类型
     * 1-3位为PNG,分别为80,78,71
     * 0-2位为gif,分别为71,73,70
     * jpg不确定,6-9位分别为74,70,73,70
     */
    public static String getType(byte[] header) {
        // The tests run in order (png, then gif, then jpg) against fixed byte positions, and the
        // first match wins; with no match the result is an empty string. The array must hold at
        // least ten bytes, since index 9 is read.
        if (header[1] == 80 && header[2] == 78 && header[3] == 71) {
            return "png";
        } else if (header[0] == 71 && header[1] == 73 && header[2] == 70) {
            return "gif";
        } else if (header[6] == 74 && header[7] == 70 && header[8] == 73 && header[9] == 70) {
            return "jpg";
        }
        return "";
    }
}
