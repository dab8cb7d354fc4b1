package app.ui.observer;

import cn.quavatro.ui.widget.TabLottieView;

import observer.ReferenceObserver;

import vn.f_2;

public class TabSelectionObserver extends ReferenceObserver<TabLottieView, Boolean> {

    public TabSelectionObserver(TabLottieView referent) {
        super(referent);
    }

    @Override
    public void onReferenceNext(@f_2 TabLottieView refer, Boolean aBoolean) {
        refer.setSelected(aBoolean, false);
    }

    @Override
    public void onReferenceError(@f_2 TabLottieView refer, Throwable e) {

    }
}
