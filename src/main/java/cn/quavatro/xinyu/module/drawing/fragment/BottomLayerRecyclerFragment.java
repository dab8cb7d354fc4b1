/*
 * Layer-bound bottom panel built around a single CustomRecyclerView. createView inflates the
 * shared recycler layout and hands the list to setupRecycler for subclass setup. It then registers
 * this fragment for item clicks. The default click handler does nothing, and the long-click
 * handler reports the long click as unhandled.
 */
package cn.quavatro.xinyu.module.drawing.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.drawing2.Layer;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.xinyu.R;

public abstract class BottomLayerRecyclerFragment<T extends Layer>
    extends BottomLayerFragment<T> implements CustomRecyclerView.OnLoadListener {

    @Override
    public void initView(View view) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.drawing_bottom_fragment_recycler;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        // This runs only while the base has no kept view, so the recycler is set up once until
        // onDestroy clears that view.
        View view = super.createView(inflater, container);
        CustomRecyclerView recyclerView = view.findViewById(R.id.recycler);
        setupRecycler(recyclerView);
        recyclerView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
    }

    @Override
    public boolean onLongClick(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
        return false;
    }

    public abstract void setupRecycler(CustomRecyclerView customRecyclerView);
}
