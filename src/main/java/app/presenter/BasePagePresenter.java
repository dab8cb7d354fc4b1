package app.presenter;

import java.lang.ref.WeakReference;

import app.view.PageView;

/**
 * DataPresenter attached to a PageView, held weakly so a closed page is not kept alive.
 */
public abstract class BasePagePresenter extends DataPresenter {

    private WeakReference<PageView> viewRef;

    public BasePagePresenter(PageView view) {
        this.viewRef = view == null ? null : new WeakReference<>(view);
    }

    public PageView getAttachedView() {
        return viewRef == null ? null : viewRef.get();
    }

    @Override
    public void onDestroy() {
        if (viewRef != null) {
            viewRef.clear();
        }
        viewRef = null;
        super.onDestroy();
    }
}
