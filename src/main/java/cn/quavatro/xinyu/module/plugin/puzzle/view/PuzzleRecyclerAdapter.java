/*
 * Lists PuzzleItem entries as PuzzleItemView rows and tracks one selected row by position, where
 * -1 means none. moveItem, called by the drag callback, swaps the data and makes the selection
 * follow the moved row, and toggleSelection refreshes both the old and new selected rows so their
 * borders are redrawn.
 */
package cn.quavatro.xinyu.module.plugin.puzzle.view;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.adapter.recycler.SimpleRecyclerAdapter;

import java.util.Collections;

import puzzle.PuzzleItem;

public class PuzzleRecyclerAdapter extends SimpleRecyclerAdapter<PuzzleItem, PuzzleRecyclerAdapter.ViewHolder> {

    public int selectedPosition = -1;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public boolean moveItem(int fromPosition, int toPosition) {
        int size = getItemCount();
        // Out-of-range positions, including -1 from a detached holder, reject the move without
        // changing data.
        if(fromPosition < 0 || toPosition < 0 || fromPosition >= size || toPosition >= size){
            return false;
        }
        // Drag steps move between neighbouring rows, where a swap matches notifyItemMoved.
        Collections.swap(getDatas(),fromPosition,toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // The selection follows the item: selected 2 and a move from 2 to 3 make row 3 selected;
        // if row 3 was selected, selection moves to 2.
        if(this.selectedPosition == fromPosition){
            toggleSelection(toPosition);
        }else if(this.selectedPosition == toPosition){
            toggleSelection(fromPosition);
        }
        return true;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public PuzzleItemView puzzleView;

        public ViewHolder(@NonNull PuzzleItemView itemView) {
            super(itemView);
            this.puzzleView = itemView;
            // Views are built in code, so inflation never runs; calling onFinishInflate here
            // creates the inner image view before the first bind.
            this.puzzleView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
            this.puzzleView.onFinishInflate();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PuzzleItem item = getItem(position);
        holder.puzzleView.setLayer(item);
        holder.puzzleView.setSelected(this.selectedPosition == position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder( new PuzzleItemView(parent.getContext()));
    }


    public boolean toggleSelection(int position) {
        int previous = this.selectedPosition;
        // Choosing the selected position again clears the selection; any other position replaces
        // it.
        this.selectedPosition = (previous == position ? -1 : position);
        // Both the old and new rows are rebound so one border disappears and the other appears;
        // the return value tells whether a row is now selected.
        if (previous >= 0) {
            this.notifyItemChanged(previous);
        }
        if (this.selectedPosition >= 0) {
            this.notifyItemChanged(this.selectedPosition);
        }
        return this.selectedPosition >= 0;
    }
}
