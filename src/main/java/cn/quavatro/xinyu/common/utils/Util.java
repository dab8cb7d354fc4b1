/*
 * Static helpers that share no state. They format a timestamp given in seconds, read an asset file
 * into one string, build a two-level image path from an id, set a view background across API
 * levels, and deep-copy an object by serializing it in memory. The asset reader and the copier
 * never throw: they print the exception and return partial text or null.
 */
package cn.quavatro.xinyu.common.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import cn.quavatro.base.utills.Md5;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;

public class Util {

    /**
     * 按照给定的时间戳（秒），获取时间格式化后的值
     *
     * @param pattern 解析格式
     * @param time 时间戳（秒）
     */
    public static String getFormatTime(String pattern, long time) {

        // A new formatter is built on each call, with the default locale and time zone; an invalid
        // pattern makes this constructor throw IllegalArgumentException.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // The formatter takes milliseconds, so seconds are scaled by 1000: 1_700_000_000 becomes
        // 1_700_000_000_000, computed in long arithmetic.
        return format.format(time * 1000L);
    }


    /**
     * 从资源目录读取文本
     */
    public static String getJson(Context context, String resName){
        //将json数据变成字符串
        StringBuilder stringBuilder = new StringBuilder();
        //获取assets资源管理器
        AssetManager assetManager = context.getAssets();
        //通过管理器打开文件并读取
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader bf= null;
        try {
            is = assetManager.open(resName);
            // Without an explicit charset, the reader decodes with the platform default charset.
            isr = new InputStreamReader(is);
            bf = new BufferedReader(isr);
            String line;
            // readLine drops line terminators and nothing is appended between lines, so lines "{"
            // and "}" yield "{}".
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            // A missing asset or a read error is only printed; the method still returns what was
            // read so far, possibly an empty string.
            e.printStackTrace();
        }finally {
            // Each close has its own try so that one failure does not skip the others; closing bf
            // also closes the readers it wraps, so the later closes then do nothing.
            try {
                if(bf != null) bf.close();
            } catch (Exception e) {
            }
            try {
                if(isr != null) isr.close();
            } catch (Exception e) {
            }
            try {
                if(is != null) is.close();
            } catch (Exception e) {
            }

        }
        return stringBuilder.toString();
    }

    public static String getTemplateIcon(long id) {

        // Ids below 1 have no icon and give null.
        if(id < 1) return null;
        return "http://image.cdn.example/cover/"+ getTemplateIconKey(id);
    }


    public static String getTemplateIconKey(long id) {

        // The id goes in as decimal text, for example 42 becomes "42"; substring below throws if
        // the returned string is shorter than two characters.
        String md5 = Md5.md5(id+"");
        StringBuffer buffer = new StringBuffer();
        // The first two characters become two one-character directories: a string starting "3f"
        // gives "3/f/" followed by the whole string and ".jpg".
        for (int i = 0; i < 2; i++) {
            buffer.append(md5.substring(i, i+1)).append("/");
        }
        buffer.append(md5).append(".jpg");
        return buffer.toString();
    }


    /**
     * 设置View的背景
     */
    public static void setViewBackground(View view, Drawable drawable) {

        // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            view.setBackground(drawable);
        }
        else {
            view.setBackgroundDrawable(drawable);
        }
    }


    /**
     * 深拷贝（通过序列化实现）
     *
     * @param source：待拷贝对象
     * @param <T> 对象类型
     */
    @SuppressWarnings("unchecked")
    public static <T> T clone(T source) {

        // 用于读取对象的临时中转
        Object copy = null;
        ByteArrayOutputStream arrayOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        ByteArrayInputStream arrayInputStream = null;
        ObjectInputStream objectInputStream = null;

        // source and every object it reaches must be Serializable, or writeObject throws and null
        // is returned; transient fields come back with default values.
        try {
            // 写入字节流
            arrayOutputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(arrayOutputStream);
            objectOutputStream.writeObject(source);
            // 分配内存，写入原始对象，生成新对象
            arrayInputStream = new ByteArrayInputStream(arrayOutputStream.toByteArray());
            objectInputStream = new ObjectInputStream(arrayInputStream); // 分配内存，写入原始对象
            // readObject builds new objects from the bytes, so the copy shares no object graph
            // with source; a null source round-trips to null.
            copy = objectInputStream.readObject();
        } catch (Exception e) {

            // After any failure copy stays null, so callers must check the result.
            System.out.println("克隆出错" + e.getStackTrace());
        } finally {
            try {
                // 关闭字节流
                if (arrayOutputStream != null) {
                    arrayOutputStream.close();
                }
            } catch (Exception ignored) {
            }

            try {
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }
            } catch (Exception ignored) {
            }

            try {
                if (arrayInputStream != null) {
                    arrayInputStream.close();
                }
            } catch (Exception ignored) {
            }

            try {
                if (objectInputStream != null) {
                    objectInputStream.close();
                }
            } catch (Exception ignored) {
            }
        }

        // On success the deserialized object has the runtime class of source, so the unchecked
        // cast holds.
        return (T) copy;
    }

}
