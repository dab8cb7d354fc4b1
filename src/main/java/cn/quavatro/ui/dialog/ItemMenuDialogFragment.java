/*
 * A bottom-sheet menu. show copies the items and stores the listener before the sheet is shown.
 * initView then builds one centred TextView row per item, with the item's key as the row's tag.
 * Row taps, the cancel row and onCancel all go through report. report clears the listener before
 * calling it, so whichever of these comes first is the only result delivered.
 */
package cn.quavatro.ui.dialog;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import cn.quavatro.ui.R;
import cn.quavatro.xinyu.ui.dialog.BaseBottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet listing menu items, one a row, and a cancel row. The listener hears once per
 * showing: the tapped row's view and key with canceled false, or (null, true, null) when the sheet
 * is cancelled.
 */
public class ItemMenuDialogFragment extends BaseBottomSheetDialogFragment {

    /**
     * One row: the key reported when tapped, its title, and optionally a text colour (0 keeps
     * the default) and bold text.
     */
    public static class MenuItem {
        public final String key;
        public final CharSequence title;
        public final int color;
        public final boolean bold;

        public MenuItem(String key, CharSequence title) {
            // Colour 0 and bold false make initView use colorText at normal weight.
            this(key, title, 0, false);
        }

        public MenuItem(String key, CharSequence title, int color, boolean bold) {
            this.key = key;
            this.title = title;
            this.color = color;
            this.bold = bold;
        }

        public String getKey() {
            return key;
        }
    }

    public interface OnMenuItemClickListener {
        /**
         * action is the key taken from the tapped row's tag, or null when canceled is true.
         */
        void onMenuItemClick(View view, boolean canceled, String action);
    }

    /**
     * The same callback under the name its users implement.
     */
    public interface OnMenuItemListener extends OnMenuItemClickListener {
        void onMenuItemChecked(View view, boolean canceled, String action);

        /**
         * The default forwards the single callback, so an implementer writes only
         * onMenuItemChecked.
         */
        @Override
        default void onMenuItemClick(View view, boolean canceled, String action) {
            onMenuItemChecked(view, canceled, action);
        }
    }

    /**
     * Same forwarding as OnMenuItemListener, here to onMenuResult.
     */
    public interface OnMenuListener extends OnMenuItemClickListener {
        void onMenuResult(View view, boolean canceled, String action);

        @Override
        default void onMenuItemClick(View view, boolean canceled, String action) {
            onMenuResult(view, canceled, action);
        }
    }

    /**
     * Same forwarding, here to onItemClick.
     */
    public interface ItemClickListener extends OnMenuItemClickListener {
        void onItemClick(View view, boolean canceled, String action);

        @Override
        default void onMenuItemClick(View view, boolean canceled, String action) {
            onItemClick(view, canceled, action);
        }
    }

    /**
     * Same forwarding, here to onMenuAction.
     */
    public interface OnMenuActionListener extends OnMenuItemClickListener {
        void onMenuAction(View view, boolean canceled, String action);

        @Override
        default void onMenuItemClick(View view, boolean canceled, String action) {
            onMenuAction(view, canceled, action);
        }
    }

    /**
     * Filled by show and read only when initView builds the rows, so it must be set before the
     * view is created.
     */
    public final List<MenuItem> items = new ArrayList<>();
    /**
     * Set by show and cleared by report; if it is null when initView runs, the sheet dismisses
     * itself.
     */
    public OnMenuItemClickListener listener;

    /**
     * Shows the items in a new sheet.
     */
    public static ItemMenuDialogFragment show(FragmentManager manager, List<MenuItem> items, OnMenuItemClickListener listener) {
        ItemMenuDialogFragment fragment = new ItemMenuDialogFragment();
        // The class name serves as the fragment tag, so every sheet made here uses the same tag.
        fragment.show(manager, ItemMenuDialogFragment.class.getName(), items, listener);
        return fragment;
    }

    public static ItemMenuDialogFragment showMenu(FragmentManager manager, List<MenuItem> items, OnMenuItemClickListener listener) {
        return show(manager, items, listener);
    }

    public void show(FragmentManager manager, String tag, List<MenuItem> items, OnMenuItemClickListener listener) {
        // Clearing first keeps rows from an earlier show out of a reused instance; null items
        // leave the list empty, so only the cancel row appears.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        this.listener = listener;
        show(manager, tag);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dialog_item_menu;
    }

    @Override
    public void initView(View view, Bundle arguments, Bundle savedInstanceState) {
        // A sheet recreated without its listener has nothing to report to.
        if (listener == null) {
            dismissAllowingStateLoss();
            return;
        }
        LinearLayout list = view.findViewById(R.id.list);
        // 16dp converted to pixels for the current screen; at density 2.0 this gives 32 px of
        // padding on each side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        for (MenuItem item : items) {
            TextView row = new TextView(view.getContext());
            row.setGravity(Gravity.CENTER);
            row.setPadding(padding, padding, padding, padding);
            row.setText(item.title);
            row.setTextColor(item.color != 0 ? item.color : getResources().getColor(R.color.colorText));
            if (item.bold) {
                row.setTypeface(Typeface.DEFAULT_BOLD);
            }
            // Storing the key as the tag lets onClick read it back without keeping a view-to-item
            // map.
            row.setTag(item.key);
            row.setOnClickListener(this);
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        view.findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the cancel row has this id; any other clicked view is one of the item rows built in
        // initView.
        if (v.getId() == R.id.cancel) {
            report(null, true, null);
        } else {
            report(v, false, (String) v.getTag());
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // This runs when the sheet is cancelled rather than tapped. If a row has already reported,
        // listener is null and this call is dropped.
        report(null, true, null);
    }

    /**
     * Passes the result on once; later calls are dropped.
     */
    public final void report(View view, boolean canceled, String action) {
        // The listener is taken and cleared before the call, so a report made while the listener
        // runs, or a later cancel, finds null and is dropped.
        OnMenuItemClickListener l = listener;
        listener = null;
        if (l != null) {
            l.onMenuItemClick(view, canceled, action);
        }
    }
}
