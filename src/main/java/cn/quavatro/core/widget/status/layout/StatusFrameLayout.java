/*
 * Lets a FrameLayout act as a ViewSwitcher by passing every call of that interface unchanged to
 * one ViewSwitcherImpl built around the layout itself. The layout keeps no status state of its
 * own; page names and the current status live in the switcher.
 */
package cn.quavatro.core.widget.status.layout;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.menu.ViewPage;
import app.menu.ViewSwitcher;
import app.menu.ViewSwitcherImpl;

/**
 * FrameLayout whose status pages (loading, error, empty...) are shown over its content. Selecting
 * "" hides the shown page so the content shows again.
 */
public class StatusFrameLayout extends FrameLayout implements ViewSwitcher {

    /**
     * Field initialisers run after the FrameLayout constructor returns, so the switcher always
     * receives a fully built view. Because the field is public and final, callers may also reach
     * this same instance directly.
     */
    public final ViewSwitcherImpl switcher = new ViewSwitcherImpl(this);

    public StatusFrameLayout(Context context) {
        super(context);
    }

    public StatusFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addPage(String name, ViewPage page) {
        switcher.addPage(name, page);
    }

    @Override
    public String status() {
        return switcher.status();
    }

    @Override
    public ChildEventListener getEventListener() {
        return switcher.getEventListener();
    }

    @Override
    public void setEventListener(ChildEventListener l) {
        switcher.setEventListener(l);
    }

    @Override
    public void select(String name) {
        switcher.select(name);
    }

    @Override
    public void switchTo(String name, Bundle bundle) {
        switcher.switchTo(name, bundle);
    }

    @Override
    public ViewPage remove(String name) {
        return switcher.remove(name);
    }

    @Override
    public void release() {
        switcher.release();
    }
}
