package cn.quavatro.core.bean.view;

import android.text.TextUtils;

import cn.quavatro.base.bean.common.BaseBean;

/**
 * Describes one data list: where its pages come from (path), which cells show the items (cids,
 * registry indexes), how it is laid out and what it says when empty.
 */
public class DataViewBean extends BaseBean {

    /**
     * ID | KEY 唯一标识
     */
    private String key;
    /**
     * 名称（Tab切换时使用）
     */
    private String name;
    /**
     * 访问路径
     */
    private String path;
    /**
     * Cell类型ID
     */
    private int[] cids;
    /**
     * 是否启用下拉刷新
     */
    private boolean enableRefresh;
    /**
     * 是否启用加载更多
     */
    private boolean enableLoadMore;
    /**
     * 是否在重新显示时重新加载
     */
    private boolean enableReload;
    /**
     * 列数，1 及以下为单列列表
     */
    private int spanNum;
    /**
     * 是否瀑布流
     */
    private boolean staggered;
    /**
     * 空数据时描述
     */
    private String emptyText;
    /**
     * 没有更多数据时底部描述，为空时不显示底部
     */
    private String nodataText;
    /**
     * 缓存模式，小于 0 不缓存
     */
    private int cacheMode;

    public DataViewBean() {
    }

    public DataViewBean(String key, String name, String path, int[] cids, boolean enableRefresh, boolean enableLoadMore, boolean enableReload, int spanNum, boolean staggered, String emptyText, String nodataText, int cacheMode) {
        this.key = key;
        this.name = name;
        this.path = path;
        this.cids = cids;
        this.enableRefresh = enableRefresh;
        this.enableLoadMore = enableLoadMore;
        this.enableReload = enableReload;
        this.spanNum = spanNum;
        this.staggered = staggered;
        this.emptyText = emptyText;
        this.nodataText = nodataText;
        this.cacheMode = cacheMode;
    }

    /**
     * A list needs a path to load from.
     */
    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(path);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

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

    public int[] getCids() {
        return cids;
    }

    public boolean isEnableRefresh() {
        return enableRefresh;
    }

    public boolean isEnableLoadMore() {
        return enableLoadMore;
    }

    public boolean isEnableReload() {
        return enableReload;
    }

    public int getSpanNum() {
        return spanNum;
    }

    public boolean isStaggered() {
        return staggered;
    }

    public String getEmptyText() {
        return emptyText;
    }

    public String getNodataText() {
        return nodataText;
    }

    public int getCacheMode() {
        return cacheMode;
    }
}
