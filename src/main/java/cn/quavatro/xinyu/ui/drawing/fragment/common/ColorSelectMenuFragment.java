/*
 * Offers two grids of color swatches: a fixed palette from the colors array resource, and a
 * recent-colors row that starts with a plus entry for opening ColorPickerMenuFragment. Both
 * adapters share one selected color, and clicking a swatch marks it in both and reports it via
 * sendMenuDataChange. Recent colors load asynchronously from the app cache under "record_colors"
 * and are cut to six, with the starting color first. They are written back when a color is
 * submitted or confirmed in the picker, whose results arrive through onMenuDataChange.
 */
package cn.quavatro.xinyu.ui.drawing.fragment.common;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import cn.quavatro.base.ContextHolder;
import cn.quavatro.base.utills.SystemUtil;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.common.widget.ColorView;
import cn.quavatro.xinyu.ui.drawing.fragment.TitleMenuFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ColorSelectMenuFragment extends TitleMenuFragment implements AdapterView.OnItemClickListener {

    /**
     * Starting color from the arguments, or Color.TRANSPARENT when none was given; it is resent on
     * status recovery.
     */
    private int mColor;
    private ColorSelectAdapter mRecordColorAapter;
    private ColorSelectAdapter mCommonColorAapter;
    /**
     * Recent colors without the leading plus entry. It stays null until the async cache callback
     * runs, and while it is null saveRecordColors does nothing.
     */
    private List<Integer> mRecordColors;

    @Override
    protected void initView(View view) {
        super.initView(view);

        int viewSize = SystemUtil.dip2px(ContextHolder.getContext(), 40);
        int padding = SystemUtil.dip2px(ContextHolder.getContext(), 3);
        int bg = ContextHolder.getContext().getResources().getColor(R.color.windowBackground);
        mColor = null == getArguments() ? Color.TRANSPARENT : getArguments().getInt("color", Color.TRANSPARENT);
        int[] colorArrayRes = ContextHolder.getContext().getResources().getIntArray(R.array.colors);

        final List<Integer> commonColors = new ArrayList<Integer>();
        for (int i = 0; i < colorArrayRes.length; i++) {
            commonColors.add(colorArrayRes[i]);
        }
        mCommonColorAapter = new ColorSelectAdapter(commonColors, mColor, viewSize, padding, bg);
        mRecordColorAapter = new ColorSelectAdapter(null, mColor, viewSize, padding, bg);
        // 0 equals Color.TRANSPARENT, which onItemClick treats as the request to open the picker;
        // it is added before the cache load so the entry shows at once.
        mRecordColorAapter.getDatas().add(0);// 加号选择按钮

        // 读取历史颜色
        App.get().getCache().<ArrayList<Integer>>getAsync("record_colors", (ok, colors) -> {

            // An empty cache falls back to five grays, from black to white.
            if (null == colors) {
                colors = new ArrayList<Integer>();
                colors.add(Color.BLACK);
                colors.add(Color.DKGRAY);
                colors.add(Color.GRAY);
                colors.add(Color.LTGRAY);
                colors.add(Color.WHITE);
            }

            mRecordColors = new ArrayList<>(colors);
            // A given start color moves to the front and any earlier copy is dropped; the Integer
            // cast makes remove() match by value, not by index. Example: cached [RED, BLUE] with
            // mColor BLUE gives [BLUE, RED].
            if (mColor != Color.TRANSPARENT) {
                mRecordColors.remove((Integer) mColor);
                mRecordColors.add(0, mColor);
            }

            // Keeps the first six entries: index counts from 1, and entries numbered 7 and up are
            // removed, so eight colors become six.
            if (mRecordColors.size() > 6) {
                int index = 0;
                for (Iterator<Integer> it = mRecordColors.iterator(); it.hasNext(); ) {
                    it.next();
                    if ((++index) > 6) {
                        it.remove();
                    }
                }
            }
            // The callback can run after onDestroy has nulled the adapter; the list is still kept,
            // but the grid is not touched.
            if (null == mRecordColorAapter) {
                return;
            }
            // Rebuilds the adapter's own list in place, because the adapter reads this same list
            // object directly.
            mRecordColorAapter.getDatas().clear();
            mRecordColorAapter.getDatas().add(0);// 加号放置到前面，剩下的是历史色表
            mRecordColorAapter.getDatas().addAll(mRecordColors);
            mRecordColorAapter.notifyDataSetChanged();
        });



        GridView commonColorsView = view.findViewById(R.id.commonColors);
        commonColorsView.setAdapter(mCommonColorAapter);
        commonColorsView.setOnItemClickListener(this);

        GridView recordColorsView = view.findViewById(R.id.recordColors);
        recordColorsView.setAdapter(mRecordColorAapter);
        recordColorsView.setOnItemClickListener(this);
    }

    /**
     * Every picker update is forwarded upward. A finished pick is also recorded and closes this
     * menu via popBackStack(true), while a live preview only moves the selection mark in both
     * grids.
     */
    @Override
    public void onMenuDataChange(String name, String action, boolean finish, Object data) {

        // Only results from the picker sub-menu are handled. Its name is its simple class name.
        if (ColorPickerMenuFragment.class.getSimpleName().equals(name)) {
            sendMenuDataChange(data);
            if (finish) {
                // The cast unboxes data, so the picker must send an Integer here.
                saveRecordColors((int) data);
                popBackStack(true);
            } else {
                // 更新选中
                if (null != mRecordColorAapter && null != mCommonColorAapter) {
                    mRecordColorAapter.setSelectColor((int) data);
                    mCommonColorAapter.setSelectColor((int) data);
                }
            }
        }
    }

    @Override
    protected void onStatusRecover() {
        sendMenuDataChange(mColor);
    }

    @Override
    protected void onSubmit() {
        // Records the common adapter's selection; each click and picker preview sets the same
        // color in both adapters, so either one holds the current choice.
        if (null != mCommonColorAapter) {
            saveRecordColors(mCommonColorAapter.getSelectColor());
        }
    }

    /**
     * Moves the color to the front of the recent list and stores the whole list asynchronously. It
     * is skipped before the cache load and for transparent, the plus entry's value. The list is
     * not cut here, so it can hold seven entries until the next load trims it.
     */
    protected void saveRecordColors(int color) {
        if (null != mRecordColors && color != Color.TRANSPARENT) {
            mRecordColors.remove((Integer) color);
            mRecordColors.add(0, color);
            App.getApp().getCache().setAsync("record_colors", (ArrayList<Integer>) mRecordColors, 0, null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (null == mCommonColorAapter || null == mRecordColorAapter) {
            return;
        }

        // Integer.MAX_VALUE means no grid matched, so clicks from any other parent change nothing.
        int color = Integer.MAX_VALUE;
        if (parent.getId() == R.id.commonColors) {
            color = mCommonColorAapter.getItem(position);
        } else if (parent.getId() == R.id.recordColors) {
            color = mRecordColorAapter.getItem(position);
        }
        // Transparent is the plus entry's value; the picker opens seeded with the current selected
        // color.
        if (color == Color.TRANSPARENT) {
            // 打开颜色选择器
            Bundle bundle = ColorPickerMenuFragment.getBundle("color", "选择颜色", mRecordColorAapter.getSelectColor());
            showMenuFragment(ColorPickerMenuFragment.class.getSimpleName(), bundle);
            return;
        }
        if (color != Integer.MAX_VALUE) {
            mRecordColorAapter.setSelectColor(color);
            mCommonColorAapter.setSelectColor(color);
            sendMenuDataChange(color);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Late cache callbacks and click handlers check these for null and stop once the fragment
        // is destroyed.
        mCommonColorAapter = null;
        mRecordColorAapter = null;
    }


    @Override
    protected int getLayoutViewId() {
        return R.layout.fragment_menu_common_color_select;
    }


    /**
     * Draws each color as a fixed-size square ColorView and marks the one equal to the shared
     * selected color. The list passed in is used as is, so callers change it through getDatas()
     * and then notify.
     */
    static class ColorSelectAdapter extends BaseAdapter {

        private final int mViewSize;
        private final int mPadding;
        private final int mBackgroundColor;
        private final List<Integer> mDatas;
        private int mSelectColor;

        public ColorSelectAdapter(List<Integer> colorArray, int selectColor, int viewSize, int padding, int backgroundColor) {
            mDatas = null == colorArray ? new ArrayList<Integer>() : colorArray;
            mSelectColor = selectColor;
            mViewSize = viewSize;
            mPadding = padding;
            mBackgroundColor = backgroundColor;
        }

        public List<Integer> getDatas() {
            return mDatas;
        }

        public int getSelectColor() {
            return mSelectColor;
        }

        /**
         * Redraws every cell so the old mark clears and the new one shows.
         */
        public void setSelectColor(int selectColor) {
            this.mSelectColor = selectColor;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Integer getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ColorView colorView;
            if (null == convertView) {
                colorView = new ColorView(parent.getContext());
                colorView.setLayoutParams(new AbsListView.LayoutParams(mViewSize, mViewSize));
                colorView.setPadding(mPadding, mPadding, mPadding, mPadding);
            } else {
                colorView = (ColorView) convertView;
            }
            int color =  getItem(position);
            colorView.setBackgroundColor(mBackgroundColor);
            colorView.setColor(color, mSelectColor);
            return colorView;
        }
    }
}
