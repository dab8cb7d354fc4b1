/*
 * Shows one named page at a time inside a single container. Pages are registered by name in a map,
 * and switchTo builds a page's view on its first visit, adds it to the container and toggles
 * visibility between the incoming and outgoing page, with currentKey recording the visible one.
 * saveState and restoreState wrap the host's parcel in a Bundle that also carries the current name
 * and each page's own entries, stored under the page name plus an underscore. remove and release
 * call each page's onRelease, and select is switchTo without a bundle.
 */
package app.menu;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 视图切换器实现
 * 对于切换器内部界面，提供addPage 与释放操作
 * 以及相应内部界面的显隐，生命期的管理
 */
public class ViewSwitcherImpl implements ViewSwitcher {

    /**
     * Pages by name; HashMap iteration order is unspecified, so switchTo and the state calls visit
     * pages in no fixed order.
     */
    public final Map<String, ViewPage> pages = new HashMap<>();
    public final ViewGroup container;
    public ChildEventListener eventListener;
    /**
     * Name of the page last switched to, or null when there is none; remove resets it when that
     * page is removed.
     */
    public String currentKey = null;

    public ViewSwitcherImpl(ViewGroup container) {
        this.container = container;
    }

    @Override
    public void select(String name) {
        ViewSwitcherUtil.switchTo(this, name);
    }

    @Override
    public void switchTo(String name,
                         Bundle bundle) {
        if (TextUtils.equals(name, currentKey) || container == null)
            return;
        // Counts the pages handled, at most two: the incoming one and the outgoing one. When
        // either name is null only one of them can be found, so the count starts at 1 and the loop
        // can stop early. For example, going from "a" to "b", matching "b" makes the count 1,
        // matching "a" makes it 2, and the loop breaks.
        int finish = 0;
        if (null == name || null == currentKey) {
            finish += 1;
        }
        Iterator<Map.Entry<String, ViewPage>> iterator = pages.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ViewPage> entry = iterator.next();
            ViewPage page = (entry == null) ? null : entry.getValue();
            if (page == null)
                continue;
            final String key = entry.getKey();
            if (key.equals(name)) {//切到该页面
                ++finish;
                // First visit creates the view and adds it at MATCH_PARENT size; only then
                // may savedState stand in for a missing bundle.
                if (page.view == null) {//页面没有创建
                    page.view = page.obtainView(container);
                    // If the page builds no view, it is neither added nor shown, but it still
                    // counts as handled and currentKey still moves to it.
                    if (page.view == null) continue;
                    container.addView(page.view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    if (bundle == null)
                        bundle = page.savedState;
                }
                // A page whose shouldRefresh returns true manages its own visibility, so it is
                // left as it was.
                if (!page.shouldRefresh(bundle)) {
                    page.view.setVisibility(View.VISIBLE);//显示该页面
                }
            } else if (key.equals(currentKey)) {
                if (page.view != null) {//隐藏之前的页面
                    ++finish;
                    // A keep-alive page stays visible under the new one.
                    if (!page.shouldKeepAlive())
                        page.view.setVisibility(View.GONE);
                }
            }
            if (finish >= 2) {
                break;
            }
        }
        currentKey = name;
    }

    public Parcelable restoreState(Parcelable parcel) {
        if (!(parcel instanceof Bundle))
            return parcel;
        Iterator<Map.Entry<String, ViewPage>> iterator = pages.entrySet().iterator();
        Bundle bd = (Bundle) parcel;
        // The saved page is selected before the pages read their entries. When no key was saved,
        // the current one is kept, which makes switchTo return at once.
        select(bd.getString("view_current_key", currentKey));
        while (iterator.hasNext()) {
            Map.Entry<String, ViewPage> entry = iterator.next();
            if (entry == null)
                continue;
            //允许自动子状态恢复
            ViewPage page = entry.getValue();
            page.saveState(entry.getKey() + "_", bd);
        }
        //返回保存时传入的原始状态
        Parcelable childState = bd.getParcelable("view_status");
        if (childState != null)
            return childState;
        return parcel;
    }

    public Parcelable saveState(Parcelable parcel) {
        Bundle bd = new Bundle();
        bd.putParcelable("view_status",
                parcel);
        bd.putString("view_current_key",
                currentKey);
        Iterator<Map.Entry<String, ViewPage>> iterator = pages.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ViewPage> entry = iterator.next();
            if (entry == null)
                continue;
            //允许自动子状态保存
            ViewPage page = entry.getValue();
            page.restoreState(
                    entry.getKey() + "_", bd);
        }
        //此处保存bd最后作为parcel返回
        return bd;
    }

    @Override
    public void addPage(@NonNull String name,
                        ViewPage page) {
        if (name == null || container == null)
            return;
        boolean wasCurrent = name.equals(currentKey);
        remove(name);
        pages.put(name, page);
        // wasCurrent is read before remove, which clears currentKey, so a replaced page that was
        // visible is shown again.
        if (wasCurrent)
            select(name);
    }

    @Override
    public ChildEventListener getEventListener() {
        return eventListener;
    }

    @Override
    public void release() {
        // Unlike remove, this takes no views out of the container and leaves currentKey as it is.
        Iterator<Map.Entry<String, ViewPage>> iterator = pages.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ViewPage> entry = iterator.next();
            ViewPage page = entry.getValue();
            if (page != null) {
                page.onRelease();//释放页面
            }
            iterator.remove();//移除页面
        }
    }

    @Override
    public ViewPage remove(String name) {
        if (name == null || container == null)
            return null;
        if (name.equals(currentKey))
            currentKey = null;
        ViewPage page = pages.remove(name);
        if (page != null) {
            if (page.view != null)
                container.removeView(page.view);
            page.onRelease();
        }
        return page;
    }

    @Override
    public void setEventListener(ChildEventListener l) {
        eventListener = l;
    }

    @Override
    public String status() {
        return currentKey;
    }
}
