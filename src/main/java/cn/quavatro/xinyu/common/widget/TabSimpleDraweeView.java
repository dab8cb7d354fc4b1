/*
 * Image view that shows one of two URIs depending on its selected state, loading them through
 * FrescoUtil.setUri. Setting the URIs applies them at once, and refreshDrawableState reloads only
 * when the selected state differs from the one last applied.
 */
package cn.quavatro.xinyu.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.quavatro.xinyu.common.utils.FrescoUtil;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class TabSimpleDraweeView extends SimpleDraweeView {
    private String mDefaultUri;
    private String mSelectUri;
    private boolean mLastSelectStatus = false;

    public TabSimpleDraweeView(Context context) {
        super(context);
    }

    public TabSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabSimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TabSimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public TabSimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public void setSelectUri(String[] uris) {
        // Index 0 is the unselected image and index 1 is the selected one; missing entries, or a
        // null array, leave that state with no URI.
        mDefaultUri = uris != null && uris.length > 0 ? uris[0] : null;
        mSelectUri = uris != null && uris.length > 1 ? uris[1] : null;
        updateSelectStatus();
    }

    public void setSelectUri(String defaultUri, String selectUri) {
        mDefaultUri = defaultUri;
        mSelectUri = selectUri;
        updateSelectStatus();
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        // Drawable state refreshes for many reasons, such as press and focus; only a change in
        // selection triggers a reload.
        if (mLastSelectStatus == isSelected()) return;
        updateSelectStatus();
    }

    private void updateSelectStatus() {
        final String uri;
        mLastSelectStatus = isSelected();
        if (mLastSelectStatus) uri = mSelectUri;
        else uri = mDefaultUri;
        // A null URI leaves the current image in place, so a state without a URI keeps showing the
        // previous picture.
        if (uri != null) FrescoUtil.setUri(this, uri);
    }

}
