package layout;

import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.xinyu.ui.holder.StagePickerViewHolder;

/**
 * Spacing for the two lists of a stage picker: both get an inner padding and scroll under it.
 */
public class PickerRecyclers {

    public static void setup(StagePickerViewHolder.StagePickerView view, RecyclerView left, RecyclerView right) {
        float density = left.getResources().getDisplayMetrics().density;
        int padding = (int) (8 * density);
        left.setPadding(0, padding, 0, padding);
        left.setClipToPadding(false);
        right.setPadding(padding, padding, padding, padding);
        right.setClipToPadding(false);
    }
}
