/*
 * Pushes each emitted Boolean into the referenced tab's selected state, passing false as the
 * second argument; errors are ignored.
 */
package app.ui.observer;

import io.reactivex.rxjava3.annotations.NonNull;
import cn.quavatro.ui.widget.TabLottieView;

import app.observer.ReferenceObserver;


public class TabSelectionObserver extends ReferenceObserver<TabLottieView, Boolean> {

    public TabSelectionObserver(TabLottieView referent) {
        super(referent);
    }

    @Override
    public void onReferenceNext(@NonNull TabLottieView refer, Boolean selected) {
        refer.setSelected(selected, false);
    }

    @Override
    public void onReferenceError(@NonNull TabLottieView refer, Throwable e) {

    }
}
