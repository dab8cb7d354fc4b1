package tabs;

import android.os.Bundle;

import java.io.Serializable;

/**
 * One tab of a resource pager: its title, the page type that ResourceFragmentFactory builds
 * (resource_data_view, resource_album...), the page's data and extra page arguments, and an
 * optional icon (favicon url) shown in place of the title at the given width/height ratio.
 */
public class ResourceTab implements Serializable {

    private float faviconRatio;
    private String title;
    private String type;
    private Serializable data;
    private String favicon;
    private Bundle arguments;

    public ResourceTab() {
    }

    public ResourceTab(float faviconRatio, String title, String type, Serializable data) {
        this.faviconRatio = faviconRatio;
        this.title = title;
        this.type = type;
        this.data = data;
    }

    /**
     * Arguments that the built page gets on top of its own.
     */
    public ResourceTab withArguments(Bundle arguments) {
        this.arguments = arguments;
        return this;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Serializable getData() {
        return data;
    }

    public String getFavicon() {
        return favicon;
    }

    public void setFavicon(String favicon) {
        this.favicon = favicon;
    }

    public float getFaviconRatio() {
        return faviconRatio;
    }

    public void setFaviconRatio(float faviconRatio) {
        this.faviconRatio = faviconRatio;
    }
}
