/*
 * Wires an activity's editor toolbar to one shared click listener. The constructor looks up the
 * back, more, layer-manage and close views and the four action views by id, then calls
 * updateSelection(null) so delete, copy and alpha start disabled. Callers pass the current layer
 * to updateSelection whenever the selection changes, and that call also collapses the select
 * container. setMode changes only the export label and returns this for chaining.
 * setActionsVisible shows or hides the alpha button's row and the export label together.
 */
package app.editor.toolbar;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.quavatro.ui.R;
import cn.quavatro.xinyu.common.widget.ImageTextView;

import app.drawing.edit.RefreshTarget;

import app.drawing2.DrawableLayer;
import app.drawing2.Layer;

public class EditorToolbar extends RefreshTarget {
    public View selectContainer;
    public TextView exportText;
    public ImageTextView deleteButton;
    public ImageTextView copyButton;
    public ImageTextView alphaButton;

    /**
     * Every id must exist in the activity's layout, because each looked-up view is dereferenced
     * right away when its click listener is attached.
     */
    public EditorToolbar(@NonNull Activity activity, View.OnClickListener listener) {
        activity.findViewById(R.id.back).setOnClickListener(listener);
        activity.findViewById(cn.quavatro.xinyu.R.id.id_more).setOnClickListener(listener);
        activity.findViewById(cn.quavatro.xinyu.R.id.id_layer_manage).setOnClickListener(listener);
        activity.findViewById(R.id.close).setOnClickListener(listener);
        selectContainer = activity.findViewById(cn.quavatro.xinyu.R.id.id_select_container);
        exportText = activity.findViewById(cn.quavatro.xinyu.R.id.id_export);
        deleteButton = activity.findViewById(cn.quavatro.xinyu.R.id.id_delete);
        copyButton = activity.findViewById(cn.quavatro.xinyu.R.id.id_copy);
        alphaButton = activity.findViewById(cn.quavatro.xinyu.R.id.id_alpha);

        exportText.setOnClickListener(listener);
        deleteButton.setOnClickListener(listener);
        copyButton.setOnClickListener(listener);
        alphaButton.setOnClickListener(listener);

        // Runs after the listeners are attached, so the toolbar opens in the no-selection state:
        // actions disabled and select container gone.
        updateSelection(null);
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    /**
     * Any call, with or without a layer, hides the select container first. A DrawableLayer can be
     * deleted and have its alpha changed but not copied; any other non-null layer enables all
     * three actions.
     */
    public void updateSelection(Layer layer) {
        setSelectContainerVisible(false);
        if (layer != null) {
            copyButton.setEnabled(!(layer instanceof DrawableLayer));
            deleteButton.setEnabled(true);
            alphaButton.setEnabled(true);
        } else {
            deleteButton.setEnabled(false);
            copyButton.setEnabled(false);
            alphaButton.setEnabled(false);
        }
    }

    /**
     * equals is called on the literal, so a null or unknown mode falls through to the export label
     * instead of throwing.
     */
    public EditorToolbar setMode(String mode) {
        if ("result".equals(mode)) {
            exportText.setText(cn.quavatro.xinyu.R.string.string_done);
        } else if ("edit".equals(mode)) {
            exportText.setText(cn.quavatro.xinyu.R.string.string_submit);
        } else {
            exportText.setText(cn.quavatro.xinyu.R.string.string_export);
        }
        return this;
    }

    public void setSelectContainerVisible(boolean visible) {
        selectContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setActionsVisible(boolean visible) {
        // Hides the alpha button's parent view rather than the button itself, so every sibling
        // inside that same parent is hidden or shown with it.
        if (alphaButton != null) {
            ((View) alphaButton.getParent()).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (exportText != null) {
            exportText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
