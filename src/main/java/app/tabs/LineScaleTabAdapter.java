/*
 * Supplies tabs for a MagicIndicator CommonNavigator: the tab count, a line indicator in
 * MODE_EXACTLY, and one title view per title. The base class fades title colour from dark gray to
 * black as a tab becomes current. onEnter and onLeave interpolate the title scale, and onSelected
 * and onDeselected toggle fake bold. A click on a title reports its position to the optional
 * listener, if one is set.
 */
package app.tabs;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import app.indicator.DensityUtils;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import cn.quavatro.ui.R;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * Tab adapter with a 4dp rounded line indicator; the title text scales between 1 and 1.08 and
 * turns bold in onSelected.
 */
public class LineScaleTabAdapter extends CommonNavigatorAdapter {

    /**
     * May be null, in which case getCount reports zero tabs. getTitleView reads titles.get(index),
     * so the list must be non-null and hold that index whenever views are built.
     */
    private List<String> titles;
    private OnTabClickListener listener;

    public LineScaleTabAdapter(List<String> titles, OnTabClickListener listener) {
        this.titles = titles;
        this.listener = listener;
    }

    /**
     * Peak title scale; onEnter and onLeave scale between 1 and this value.
     */
    private float scale = 1.08f;

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.size();
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        // MODE_EXACTLY takes the indicator's own line width rather than the title width. No width
        // is set here.
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        // The height is set before the radius line reads it back, so the radius becomes half of
        // the 4dp pixel height. If the conversion yields 12px, the radius is 6px. Swapping these
        // two lines would round against the default height instead.
        indicator.setLineHeight(DensityUtils.dipToPx(context, 4));
        indicator.setRoundRadius(indicator.getLineHeight() / 2f);
        indicator.setColors(context.getResources().getColor(R.color.colorAccent));
        return indicator;
    }

    @Override
    public IPagerTitleView getTitleView(Context context, int index) {
        ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context) {
            @Override
            public void onDeselected(int index, int totalCount) {
                // Bold is a step change on selection and is not interpolated.
                getPaint().setFakeBoldText(false);
            }

            @Override
            public void onEnter(int index, int totalCount, float leavePercent, boolean leftToRight) {
                super.onEnter(index, totalCount, leavePercent, leftToRight);
                // leavePercent 0 gives 1.0, 0.25 gives 1 + 0.08 × 0.25 = 1.02, and 1 gives 1.08.
                float scale = 1f + (LineScaleTabAdapter.this.scale - 1f) * leavePercent;
                setScaleX(scale);
                setScaleY(scale);
            }

            @Override
            public void onSelected(int index, int totalCount) {
                getPaint().setFakeBoldText(true);
            }

            @Override
            public void onLeave(int index, int totalCount, float enterPercent, boolean leftToRight) {
                super.onLeave(index, totalCount, enterPercent, leftToRight);
                // enterPercent 0 gives 1.08, 0.5 gives 1.08 − 0.08 × 0.5 = 1.04, and 1 gives 1.0.
                float scale = LineScaleTabAdapter.this.scale - (LineScaleTabAdapter.this.scale - 1f) * enterPercent;
                setScaleX(scale);
                setScaleY(scale);
            }
        };
        titleView.setNormalColor(Color.DKGRAY);
        titleView.setSelectedColor(Color.BLACK);
        titleView.setTextSize(15.6f);
        titleView.setText(titles.get(index));
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // index is captured per view from getTitleView's parameter. The null check
                    // lets the adapter run without a listener.
                    listener.onTabClick(index);
                }
            }
        });
        return titleView;
    }

    public List<String> getTitles() {
        return titles;
    }

    public interface OnTabClickListener {
        void onTabClick(int position);
    }
}
