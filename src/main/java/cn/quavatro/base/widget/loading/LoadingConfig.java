package cn.quavatro.base.widget.loading;

/**
 * Look of a LoadingLayout's status pages. Colors and images are resource ids; 0 leaves the page
 * without that color or image.
 */
public class LoadingConfig {

    private String emptyText = "暂无数据";
    private String errorText = "加载失败，点击重试";
    private int emptyImage;
    private int errorImage;
    private int allPageBackgroundColor;
    private int loadingBackgroundColor;

    public String getEmptyText() {
        return emptyText;
    }

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }

    public String getErrorText() {
        return errorText;
    }

    public int getEmptyImage() {
        return emptyImage;
    }

    public void setEmptyImage(int emptyImage) {
        this.emptyImage = emptyImage;
    }

    public int getErrorImage() {
        return errorImage;
    }

    public void setErrorImage(int errorImage) {
        this.errorImage = errorImage;
    }

    /**
     * Background of the empty and error pages.
     */
    public int getAllPageBackgroundColor() {
        return allPageBackgroundColor;
    }

    public void setAllPageBackgroundColor(int allPageBackgroundColor) {
        this.allPageBackgroundColor = allPageBackgroundColor;
    }

    /**
     * Background of the loading page.
     */
    public int getLoadingBackgroundColor() {
        return loadingBackgroundColor;
    }

    public void setLoadingBackgroundColor(int loadingBackgroundColor) {
        this.loadingBackgroundColor = loadingBackgroundColor;
    }
}
