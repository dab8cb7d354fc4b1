/*
 * Describes one image filter by display name, lookup key and intensity. A negative intensity marks
 * a filter with no adjustable parameter, and equality compares keys only.
 */
package cn.quavatro.xinyu.module.bean.drawing.image;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class ImageFilterBean {

    /**
     * 滤镜名称
     */
    @SerializedName("n")
    public String name;
    /**
     * 滤镜代码 相应的key 用来查询到指定的滤镜
     */
    @SerializedName("k")
    public String key;
    /**
     * 滤镜的参数值
     * 参数值为负数时，则为无需调节图片
     */
    @SerializedName("i")
    public int intensity;

    /**
     * 滤镜特效没有参数调节
     * @param name 名称
     * @param key  key
     */
    public ImageFilterBean(String name, String key) {
        this.name = name;
        this.key = key;
        this.intensity = -1;
    }

    /**
     * 可调节参数的滤镜效果
     * @param name 名称
     * @param key 键值
     * @param intensity 滤镜参数
     */
    public ImageFilterBean(String name, String key, int intensity) {
        this.name = name;
        this.key = key;
        this.intensity = intensity;
    }

    @Override
    public boolean equals(@androidx.annotation.Nullable Object obj) {
        if (this == obj){
            return true;
        }
        if (obj == null || getClass() != obj.getClass()){
            return false;
        }
        if (obj instanceof String){
           return ((String) obj).equals(this.key);
        }
        ImageFilterBean other = (ImageFilterBean) obj;
        // Name and intensity are ignored, so two filters with the same key but different
        // intensities are equal; TextUtils.equals also counts two null keys as equal.
        return (TextUtils.equals(this.key,other.key));
    }

    /**
     * True for intensity 0 and above; the two-argument constructor stores -1, so such filters
     * report false.
     */
    public boolean isSupportConfig(){
        return intensity>=0;
    }
}
