package cn.quavatro.xinyu.module.widget.span;

import log.Logger;

import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import androidx.annotation.NonNull;

import app.manager.ServiceLocator;

import resource.ClickGuard;

import app.launcher.ActivityLauncher;

import app.nav.FragmentLauncher;

public class UrlClickableSpan extends URLSpan {

    public final String title;
    public final boolean inApp;

    public UrlClickableSpan(String url,String title) {
        this(url,title,false);
    }

    public UrlClickableSpan(String url,String title, boolean inApp) {
        super(url);
        // This field holds the page title. The link itself is read back through getURL().
        this.title=title;
        this.inApp = inApp;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // Clicks are dropped while the ClickGuard reports blocked.
        if(ServiceLocator.get(ClickGuard.class).isBlocked()){
            return;
        }
        Logger.warn("UrlClickableSpan",this.getURL());
        // When inApp is true, ActivityLauncher opens the link. Otherwise FragmentLauncher receives
        // both the link and the title.
        if(inApp){
            ActivityLauncher.openUrl(widget.getContext(),this.getURL());
        }else {
            FragmentLauncher.openWebPage(widget.getContext(),this.getURL(),this.title,null);
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint textPaint) {
        super.updateDrawState(textPaint);
        textPaint.setUnderlineText(false);
    }
}
