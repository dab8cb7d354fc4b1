/*
 * Holds the settings for one data view page: the path it loads from, its cell type ids, span and
 * span type, refresh and reload flags, the empty-state and no-data texts, scroll-to-top, and cache
 * mode. Gson fills the fields by their short JSON names, and the bean is Serializable so the pager
 * adapters can put it in a fragment's argument Bundle. isValid gates page creation on a non-empty
 * path, getName feeds the tab title, and equals lets a bean match a String or any TagInterface.
 */
package cn.quavatro.base.module.dataview.bean;

import android.text.TextUtils;

import cn.quavatro.base.bean.common.BaseBean;
import cn.quavatro.base.module.tagdrag.bean.TagInterface;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 控件数据参数
 */

public class DataViewBean extends BaseBean implements TagInterface, Serializable {

    /**
     * 缓存模式
     */
    @SerializedName("cachemodel")
    private int cacheMode = 1;

    /**
     * 一个Item占几列数据
     */
    @SerializedName("span")
    private int span = 1;

    /**
     * 列宽类型
     */
    @SerializedName("spantype")
    private int spanType = 1;

    /**
     * ID | KEY 唯一标识
     */
    @SerializedName("key")
    private String key;

    /**
     * 名称（Tab切换时使用）
     */
    @SerializedName("name")
    private String name;

    /**
     * 访问路径
     */
    @SerializedName("path")
    private String path;

    /**
     * Cell类型ID
     */
    @SerializedName("cids")
    private int[] cellIds;

    /**
     * 是否启用刷新功能
     */
    @SerializedName("ref")
    private boolean enableRefresh = true;

    /**
     * 是否启动刷新重新加载
     */
    @SerializedName("reload")
    private boolean enableReload = false;

    /**
     * 空数据时描述
     */
    @SerializedName("empty")
    private String emptyText;

    /**
     * 不满一页时显示未数据
     */
    @SerializedName("nodata")
    private String nodataText;

    /**
     * 列表定位置顶
     */
    @SerializedName("top")
    private boolean top = true;


    /**
     * Gson uses this constructor when one exists, so the field defaults hold for keys missing from
     * the JSON: cacheMode 1, span 1, spanType 1, refresh on, reload off, top on.
     */
    public DataViewBean() {
    }

    /**
     * cacheMode is not a parameter here and keeps its default of 1.
     */
    public DataViewBean(String key, String name, String path, int[] cellIds, boolean enableRefresh, boolean enableReload, String emptyText, String nodataText, boolean top, int span, int spanType) {
        this.key = key;
        this.name = name;
        this.path = path;
        this.cellIds = cellIds;
        this.enableRefresh = enableRefresh;
        this.enableReload = enableReload;
        this.emptyText = emptyText;
        this.nodataText = nodataText;
        this.top = top;
        this.span = span;
        this.spanType = spanType;
    }

    /**
     * key stays null, while top, span, spanType and cacheMode keep their defaults of true, 1, 1
     * and 1.
     */
    public DataViewBean(String name, String path, int[] cellIds, boolean enableRefresh, boolean enableReload, String emptyText, String nodataText) {
        this.name = name;
        this.path = path;
        this.cellIds = cellIds;
        this.enableRefresh = enableRefresh;
        this.enableReload = enableReload;
        this.emptyText = emptyText;
        this.nodataText = nodataText;
    }

    public int getCacheMode() {
        return cacheMode;
    }

    public void setCacheMode(int cacheMode) {
        this.cacheMode = cacheMode;
    }

    public int getSpan() {
        return span;
    }

    public void setSpan(int span) {
        this.span = span;
    }

    public int getSpanType() {
        return spanType;
    }

    public void setSpanType(int spanType) {
        this.spanType = spanType;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Read by the pager adapters as the page title and compared against in equals.
     */
    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int[] getCellIds() {
        return cellIds;
    }

    public void setCellIds(int[] cellIds) {
        this.cellIds = cellIds;
    }

    public boolean isEnableRefresh() {
        return enableRefresh;
    }

    public void setEnableRefresh(boolean enableRefresh) {
        this.enableRefresh = enableRefresh;
    }

    public boolean isEnableReload() {
        return enableReload;
    }

    public void setEnableReload(boolean enableReload) {
        this.enableReload = enableReload;
    }

    public String getEmptyText() {
        return emptyText;
    }

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }

    public String getNodataText() {
        return nodataText;
    }

    public void setNodataText(String nodataText) {
        this.nodataText = nodataText;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    @Override
    public boolean isValid(){
        // True only when path is non-null and non-empty; the adapters show an empty Fragment for a
        // bean that fails this check.
        return !TextUtils.isEmpty(this.path);
    }

    @Override
    public boolean equals(Object obj) {
        // Matching is loose: the first branch that fits the argument's type decides the result,
        // and anything that fits no branch is unequal.
        if (obj==null){
            return false;
        }
        // A String equals this bean if it equals its name, its path or its key, e.g. "news"
        // matches a bean whose path is "news" even when its name differs.
        if (obj instanceof String){
            if (obj.equals(name)
                    || obj.equals(path)
                    || obj.equals(key)
            ){
                return true;
            }
        }else if(obj instanceof TagInterface){
            // Any TagInterface, a DataViewBean included, is compared by its getName() against this
            // bean's name or path; a null name never matches.
            final TagInterface data = (TagInterface) obj;
            if (data.getName() != null && (data.getName().equals(name)
                    || data.getName().equals(path))
            ){
                return true;
            }
        }else if (obj instanceof DataViewBean){
            if ((""+ key).equals(""+((DataViewBean)obj).getKey())){
                return true;
            }
        }
        return false;
    }

    @Override
    public DataViewBean clone(){
        // The copy's cacheMode comes from the field default of 1, not from this bean, and the copy
        // shares the same cellIds array.
        return new DataViewBean(key,name,path,cellIds,enableRefresh,enableReload,emptyText,nodataText,top,span,spanType);
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" when cellIds is null.
        return "DataViewBean{" +
                "key='" + key + '\'' +
                ", name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", cellIds=" + Arrays.toString(cellIds) +
                ", enableRefresh=" + enableRefresh +
                ", enableReload=" + enableReload +
                ", emptyText='" + emptyText + '\'' +
                ", nodataText='" + nodataText + '\'' +
                ", top=" + top +
                ", span=" + span +
                ", spanType=" + spanType +
                ", cacheMode=" + cacheMode +
                '}';
    }
}
