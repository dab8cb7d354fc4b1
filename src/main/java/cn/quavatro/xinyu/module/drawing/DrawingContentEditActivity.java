/*
 * Base activity for editing a drawing. A DrawingMenuController created in initViews owns the
 * drawing view, editor and menus, and most host methods forward to it, returning null or false
 * while it is absent. Bottom panels are shown in bottomContainer, each on the fragment back stack
 * under its key. Back presses close those panels first and then check for unsaved edits. The
 * controller is released and cleared in onDestroy.
 */
package cn.quavatro.xinyu.module.drawing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import app.settings.SettingsStore;

import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.drawing.DrawingView;
import cn.quavatro.drawing.DrawingViewContainer;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.fragment.BottomFragment;

import app.drawing.DrawingHost;
import app.drawing.DrawingUtils;

import app.text.ImageLayer;

import app.callback.BottomFragmentListener;

import java.io.Serializable;
import java.util.HashMap;

import app.drawing.edit.DrawingMenuController;

import app.drawing2.Layer;

import app.drawing2.DrawingLayerHelper;

public abstract class DrawingContentEditActivity extends BaseActivity implements DrawingHost, BottomFragmentListener, View.OnClickListener {

    public View layerManageView;
    public DrawingMenuController presenter;

    @Override
    public DrawingView getDrawingView() {
        return null != this.presenter ? this.presenter.getDrawingView() : null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_drawing_content_edit;
    }

    @Override
    public void initViews() {
        this.layerManageView = this.findViewById(R.id.id_layer_manage);
        // The layer button is optional in the layout, and every use of it checks for null.
        if (null != this.layerManageView) this.layerManageView.setOnClickListener(this);

        this.presenter = new DrawingMenuController(this, this);
        try {
            // Starts with an empty fragment back stack, so back presses go to the editor checks
            // rather than to stale panels; any failure here is ignored.
            this.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception ignore) {
        }
    }

    public void handleBackAction() {
        // Unsaved edits go through closeEditor, otherwise the page just closes
        if (null != this.presenter && null != this.presenter.getDrawingView() && this.presenter.getEditor().hasChanges()) {
            this.closeEditor();
        } else {
            finish();
        }
    }

    @Override
    public void bindOption(Layer layer) {

    }

    public void closeEditor() {
        finish();
    }

    @Override
    public DrawingViewContainer getDrawingViewContainer() {
        return null != this.presenter ? this.presenter.getDrawingContainer() : null;
    }

    public void setLayerManageVisible(boolean visible) {
        if (null != this.presenter) this.presenter.setEditorVisible(visible);
        if (null != this.layerManageView) {
            // Visible only when the setting (default true) and the argument are both true.
            this.layerManageView.setVisibility(SettingsStore.getInstance().getBoolean("drawing_layout_layer", true) && visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showMessage(String action, String message) {
        if (null == this.presenter) return;

        if ("menu".equals(action)) {
            if ("background".equals(message)) {
                this.presenter.showBackgroundMenu(true);
            } else if ("background_convert_layer".equals(message)) {
                if (null != this.presenter.getDrawingView()) {
                    // Moves the background image into a regular layer and clears the background
                    ImageLayer imageLayer = this.presenter.getEditor().getBackground2().getImageLayer();
                    // A hidden background is left alone. Its property is cleared before the copy
                    // is built, and the copy goes to layer index 0.
                    if (imageLayer.isVisible()) {
                        imageLayer.setProperty(null);
                        this.presenter.getEditor().getBackground2().setBackground(0);
                        this.presenter.getEditor().getBackground2().setImage(null, null);
                        this.presenter.getEditor().insertLayers(0, DrawingLayerHelper.createLayer(new ImageLayer(imageLayer)));
                    }

                }
            }
        }
    }

    @Override
    public boolean onSaveState(Bundle bundle, HashMap<String, Serializable> buckets) {
        // Without a controller nothing is saved and false is returned.
        return null != this.presenter && this.presenter.saveState(buckets);
    }

    @Override
    public boolean onRestoreState(Bundle bundle, HashMap<String, Serializable> buckets) {
        // Returns true only when a controller exists and its restore did not throw.
        try {
            if (null != this.presenter) {
                this.presenter.restoreState(buckets);
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    @Override
    public void setTitle(String title) {
        // The title is not shown in a window title bar; it is passed to the controller as a menu
        // action.
        if (null != this.presenter) this.presenter.onAddMenuAction(title);
    }

    @Override
    public void setToolbarVisible(boolean visible, boolean cancelFullscreen) {
        DrawingUtils.configure(this, visible, cancelFullscreen);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The controller sees the result first; super gets it only when there is no controller or
        // the controller declines.
        if (null == this.presenter || !this.presenter.handleActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back order: pop an open panel, then close when nothing is unsaved, then let the
        // controller consume it; closeEditor runs only if all of these fail. The empty branch
        // means the controller handled it.
        if (this.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else if (null == this.presenter || null == this.presenter.getDrawingView() || !this.presenter.getEditor().hasChanges()) {
            super.onBackPressed();
        } else if (null != this.presenter && this.presenter.handleBackPressed()) {

        } else {
            this.closeEditor();
        }
    }

    @Override
    public void onBottomFragment(BottomFragment fragment) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // A null fragment closes every open panel.
        if (null == fragment) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            String key = fragment.getKey();
            // A panel is added only if it is not added already and no fragment holds its tag, so
            // repeated requests for one key do not stack. Committing with state loss lets this run
            // after state is saved, but the transaction is then not kept on restore.
            if (!fragment.isAdded()) {
                if (fragmentManager.findFragmentByTag(key) == null) {
                    fragmentManager.beginTransaction()
                        .addToBackStack(key)
                        .replace(R.id.bottomContainer, fragment, key)
                        .commitAllowingStateLoss();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The controller sees each click first, and true means it handled it. With no controller,
        // all clicks are ignored.
        if (null == this.presenter || this.presenter.onAddLayerClick(view)) {
            return;
        }
        int id = view.getId();
        if (id == R.id.back) {
            this.handleBackAction();
        } else if (id == R.id.id_layer_manage) {
            this.presenter.showMenuPopup();
        }
    }

    @Override
    public void onDestroy() {
        if (null != this.presenter) {
            try {
                // Errors from release are ignored so that super.onDestroy always runs.
                this.presenter.release();
            } catch (Exception ignore) {
            }
        }
        this.presenter = null;
        super.onDestroy();
    }
}
