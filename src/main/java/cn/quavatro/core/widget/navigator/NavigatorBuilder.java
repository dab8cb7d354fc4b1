package cn.quavatro.core.widget.navigator;

import java.util.ArrayList;
import java.util.List;

import tabrender.IndicatorRenderer;
import tabstyle.IndicatorStyle;

/**
 * Collects what a text navigator is made of: its titles, their style and the renderer of its
 * indicator.
 */
public class NavigatorBuilder<T> {
    private final List<T> titles = new ArrayList<>();
    private IndicatorStyle indicatorStyle;
    private IndicatorRenderer indicatorDrawer;

    public List<T> getTitles() {
        return titles;
    }

    public void setIndicatorStyle(IndicatorStyle indicatorStyle) {
        this.indicatorStyle = indicatorStyle;
    }

    public void setIndicatorDrawer(IndicatorRenderer indicatorDrawer) {
        this.indicatorDrawer = indicatorDrawer;
    }
}
