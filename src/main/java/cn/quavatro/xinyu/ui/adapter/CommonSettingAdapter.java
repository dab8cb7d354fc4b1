/*
 * RecyclerView adapter for a settings screen built from a flat list of SettingItem objects:
 * spacers, section titles, explanatory notes, plain action rows and rows with a switch.
 * getItemViewType maps each item class to a number, and onCreateViewHolder builds the matching
 * holder: plain views for spacers, titles and notes, inflated layouts for action rows.
 * onBindViewHolder copies the item's fields into the holder only when holder and item kinds agree.
 * Sizes are multiples of dpUnit, the pixel size of one dp.
 */
package cn.quavatro.xinyu.ui.adapter;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.SwitchButton;
import cn.quavatro.core.widget.adapter.recycler.SimpleRecyclerAdapter;
import cn.quavatro.xinyu.R;

import app.resources.AppContext;

import app.display.DisplayUtils;

public class CommonSettingAdapter extends SimpleRecyclerAdapter<CommonSettingAdapter.SettingItem, RecyclerView.ViewHolder> {

    /**
     * One dp converted to pixels once per adapter; spacer heights and paddings multiply it, e.g.
     * if dpUnit is 3, a SpaceItem(8) is 24 px tall.
     */
    public final int dpUnit = DisplayUtils.dp2px(1.0F);

    @Override
    public int getItemViewType(int position) {
        SettingItem item = getItem(position);
        // Type 0 is the fallback: SpaceItem, a null item and any SettingItem subclass not listed
        // all get a SpaceViewHolder, and for anything but SpaceItem the bind step leaves it
        // untouched.
        int type = 0;
        if(item!=null){
            // Type codes are 1 for title, 2 for explain, 3 for common action and 4 for checked
            // action; they must match the cases in onCreateViewHolder.
            if(item instanceof CommonActionItem){
                type=3;
            }else if(item instanceof CheckedActionItem){
                type=4;
            }else if (item instanceof TitleItem) {
                type = 1;
            } else if (item instanceof ExplainItem) {
                type = 2;
            }
        }
        return type;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SettingItem item = getItem(position);
        if (holder instanceof SpaceViewHolder && item instanceof SpaceItem) {
            // The dp height is multiplied by dpUnit; the layout params are the ones set in the
            // SpaceViewHolder constructor.
            holder.itemView.getLayoutParams().height = item instanceof SpaceItem ? dpUnit * ((SpaceItem) item).height : 0;
        } else if (holder instanceof TitleViewHolder && item instanceof TitleItem) {
            ((TitleViewHolder) holder).setTitle(((TitleItem) item).title);
        } else if (holder instanceof ExplainViewHolder && item instanceof ExplainItem) {
            ((ExplainViewHolder) holder).setText(((ExplainItem) item).text);
        }else if(holder instanceof CheckedActionViewHolder&& item instanceof CheckedActionItem){
            ((CheckedActionViewHolder) holder).bind((CheckedActionItem) item);
        }else if(holder instanceof CommonActionViewHolder&& item instanceof CommonActionItem){
            ((CommonActionViewHolder) holder).bind((CommonActionItem) item);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // getItemViewType only returns codes 0 to 4, so each call lands in one of these cases.
        switch (viewType) {
            case 0:
                holder = new SpaceViewHolder(new View(parent.getContext()));
                break;
            case 1:
                holder = new TitleViewHolder(new TextView(parent.getContext()), dpUnit);
                break;
            case 2:
                holder = new ExplainViewHolder(new TextView(parent.getContext()), dpUnit);
                break;
            case 3:
                holder = new CommonActionViewHolder(getLayoutInflater(parent).inflate(R.layout.cell_item_setting_common_action_view, parent, false));
                break;
            case 4:
                holder = new CheckedActionViewHolder(getLayoutInflater(parent).inflate(R.layout.cell_item_setting_checked_action_view, parent, false));
                break;
        }
        return holder;
    }

    public static class SpaceViewHolder extends RecyclerView.ViewHolder {

        public SpaceViewHolder(@NonNull View itemView) {
            super(itemView);
            // Full width, with the height replaced on bind by the SpaceItem's converted height.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            itemView.setBackgroundResource(R.color.windowBackground);
        }
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {


        public TitleViewHolder(@NonNull TextView itemView, int unit) {
            super(itemView);
            // Padding is 16 dp on the left, top and right and half of that (8 dp) below, so a
            // title sits nearer the row under it.
            int padding = unit * 16;
            itemView.setTextSize(12);
            itemView.setSingleLine();
            itemView.setTextColor(AppContext.getColor(R.color.colorHint));
            itemView.setPadding(padding, padding, padding, padding / 2);
            itemView.setBackgroundResource(R.color.windowBackground);
        }

        public void setTitle(CharSequence title) {
            ((TextView) itemView).setText(title);
        }
    }

    public static class ExplainViewHolder extends RecyclerView.ViewHolder {


        public ExplainViewHolder(@NonNull TextView itemView, int unit) {
            super(itemView);
            int padding = unit * 16;
            // Uniform 16 dp padding and centered text with 1.2 times line spacing, for notes that
            // may wrap over several lines.
            itemView.setGravity(Gravity.CENTER);
            itemView.setLineSpacing(0, 1.2F);
            itemView.setTextSize(12);
            itemView.setTextColor(AppContext.getColor(R.color.colorHint));
            itemView.setPadding(padding, padding, padding, padding);
            itemView.setBackgroundResource(R.color.windowBackground);
        }

        public void setText(CharSequence title) {
            ((TextView) itemView).setText(title);
        }
    }


    /**
     * Blank gap whose height field is in dp, not pixels; onBindViewHolder converts it.
     */
    public static class SpaceItem extends SettingItem {

        public int height;

        public SpaceItem(int height) {
            super();
            this.height = height;
        }
    }

    public static class TitleItem extends SettingItem {

        public CharSequence title;

        public TitleItem(CharSequence title) {
            super();
            this.title = title;
        }
    }

    public static class ExplainItem extends SettingItem {

        public CharSequence text;

        public ExplainItem(CharSequence text) {
            super();
            this.text = text;
        }
    }

    /**
     * Action row with a switch whose state is set from checked on every bind.
     */
    public static class CheckedActionItem extends ActionItem {

        public boolean checked;

        public CheckedActionItem(CharSequence title, CharSequence text,  boolean checked,
                                 String actionKey,
                                 String actionValue) {

            super(title, text, actionKey, actionValue);
            this.checked = checked;
        }
    }

    /**
     * Action row with an optional status label and a "more" indicator; the constructor's haveMore
     * flag becomes showMore.
     */
    public static class CommonActionItem extends ActionItem {

        public CharSequence status;
        public boolean showMore;

        public CommonActionItem(CharSequence title, CharSequence text, CharSequence status,
                                boolean haveMore,
                                String actionKey,
                                String actionValue) {

            super(title, text, actionKey, actionValue);
            this.status = status;
            this.showMore = haveMore;
        }
    }

    /**
     * Fields shared by both action rows; actionKey and actionValue are stored but not read
     * anywhere in this adapter.
     */
    public static abstract class ActionItem extends SettingItem {

        public CharSequence title;
        public CharSequence text;
        public CharSequence actionKey;
        public CharSequence actionValue;

        public ActionItem(CharSequence title,
                          CharSequence text,
                          String actionKey,
                          String actionValue) {
            super();
            this.title = title;
            this.text = text;
            this.actionKey = actionKey;
            this.actionValue = actionValue;
        }
    }


    /**
     * Empty base type so one list can hold every row kind; the adapter tells them apart with
     * instanceof.
     */
    public abstract static class SettingItem {

    }

    /**
     * Binds the title and secondary text shared by action rows; views are looked up by id and may
     * be null when a layout lacks them, which is why each one is checked.
     */
    public static class ActionViewHolder<T extends ActionItem> extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView textView;

        public ActionViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            textView = itemView.findViewById(R.id.text);
        }

        public void bind(T item) {
            if (item == null) {
                return;
            }

            if (titleView != null) {
                // A null title is shown as empty text so a recycled row never keeps the previous
                // title.
                titleView.setText(item.title == null ? "" : item.title);
            }
            if (textView != null) {
                // Null or empty text hides the line with GONE, so a row without a description
                // collapses to its title.
                if (TextUtils.isEmpty(item.text)) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setText(item.text);
                    textView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public static class CommonActionViewHolder extends ActionViewHolder<CommonActionItem> {

        public TextView statusView;
        public View moreView;

        public CommonActionViewHolder(@NonNull View itemView) {
            super(itemView);

            statusView = itemView.findViewById(R.id.status);
            moreView = itemView.findViewById(R.id.more);
        }

        @Override
        public void bind(CommonActionItem item) {
            // The base class fills the title and text first, then this row adds its own extras.
            super.bind(item);

            if (item != null) {
                if(moreView!=null){
                    moreView.setVisibility(item.showMore?View.VISIBLE:View.GONE);
                }

                if (statusView != null) {
                    // Status is shown only when non-empty and is otherwise GONE, matching how the
                    // text line is handled.
                    if (!TextUtils.isEmpty(item.status)) {
                        statusView.setText(item.status);
                        statusView.setVisibility(View.VISIBLE);
                    } else {
                        statusView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    public static class CheckedActionViewHolder extends ActionViewHolder<CheckedActionItem> {

        public SwitchButton switchButton;

        public CheckedActionViewHolder(@NonNull View itemView) {
            super(itemView);

            switchButton = itemView.findViewById(R.id.switch_button);
        }

        @Override
        public void bind(CheckedActionItem item) {
            super.bind(item);
            // Setting the state on every bind keeps a recycled switch from showing another row's
            // value.
            if (switchButton != null && item != null) {
                switchButton.setChecked(item.checked);
            }
        }
    }

}
