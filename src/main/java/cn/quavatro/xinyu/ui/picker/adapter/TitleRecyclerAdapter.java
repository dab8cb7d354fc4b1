/*
 * Shows a list of strings as centered, black, full-width text rows and highlights one selected row
 * with the window background colour. Callers fill the public datas list and call
 * setSelectedPosition; each bind then compares the row index with selectedPosition to decide the
 * background. Selection starts at 0, so the first row is highlighted as soon as data is present.
 */
package cn.quavatro.xinyu.ui.picker.adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.xinyu.R;

import java.util.ArrayList;
import java.util.List;

import app.display.DisplayUtils;

public class TitleRecyclerAdapter extends RecyclerView.Adapter<TitleRecyclerAdapter.TitleViewHolder> {

    /**
     * Converted once from 16dp and used only as top and bottom padding of each row; the sides get
     * zero.
     */
    public final int padding = DisplayUtils.dpToPx(16);
    /**
     * Changes to this list are not reported to RecyclerView by the adapter itself, so whoever
     * edits it must call a notify method.
     */
    public final List<String> datas = new ArrayList<>();
    public int selectedPosition = 0;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    // Refreshes both the previously selected item and the newly selected one
    public void setSelectedPosition(int selectedPosition) {
        // The old index is refreshed only when it still falls inside the list. For example, moving
        // from 2 to 5 rebinds row 2 (background cleared) and then row 5 (background set).
        if (this.selectedPosition >= 0 && this.selectedPosition < getItemCount()) {
            notifyItemChanged(this.selectedPosition);
        }
        this.selectedPosition = selectedPosition;
        notifyItemChanged(this.selectedPosition);
    }
    public List<String> getDatas() {
        return datas;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onBindViewHolder(@NonNull TitleViewHolder holder, int itemIndex) {
        // The empty-string concatenation turns a null entry into the text "null" instead of
        // passing null to setText.
        final String text = ""+this.datas.get(itemIndex);
        holder.textView.setText(text);
        if (selectedPosition == itemIndex) {
            holder.textView.setBackgroundResource(R.color.windowBackground);
        } else {
            // Clearing the background is needed because recycled holders may still carry the
            // highlight from an earlier selected row.
            holder.textView.setBackground(null);
        }
    }

    @NonNull
    @Override
    public TitleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0,padding,0,padding);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(14);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,RecyclerView.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        return new TitleViewHolder(textView);
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public TitleViewHolder(@NonNull TextView textView) {
            super(textView);
            this.textView = textView;
        }
    }
}
