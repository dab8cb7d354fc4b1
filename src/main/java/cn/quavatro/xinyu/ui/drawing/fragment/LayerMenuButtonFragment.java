/*
 * Base for layer menus that show a row of up to five text buttons from one shared layout;
 * subclasses choose how many appear by overriding the count and handle taps by overriding onClick,
 * since every shown button reports to this fragment.
 */
package cn.quavatro.xinyu.ui.drawing.fragment;

import android.view.View;
import android.widget.TextView;

import cn.quavatro.drawing.board.layer.LayerView;
import cn.quavatro.xinyu.R;

public abstract class LayerMenuButtonFragment<T extends LayerView> extends LayerMenuFragment<T> implements View.OnClickListener {

    protected TextView[] mButtonViews={
            null,
            null,
            null,
            null,
            null,
    };


    @Override
    public void onClick(View v) {

    }


    @Override
    protected void initView(View rootView) {
        // Buttons with an index below the count are shown and get this fragment as click listener
        // while the rest are set to GONE, so the default count of 4 hides only the fifth button.
        int num=getButtonViewNum();
        mButtonViews[0]=rootView.findViewById(R.id.menu_layer_btn_0);
        mButtonViews[1]=rootView.findViewById(R.id.menu_layer_btn_1);
        mButtonViews[2]=rootView.findViewById(R.id.menu_layer_btn_2);
        mButtonViews[3]=rootView.findViewById(R.id.menu_layer_btn_3);
        mButtonViews[4]=rootView.findViewById(R.id.menu_layer_btn_4);
        for (int i=0;i<mButtonViews.length;i++){
            if(i< num){
                mButtonViews[i].setVisibility(View.VISIBLE);
                mButtonViews[i].setOnClickListener(this);
            }else{
                mButtonViews[i].setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.fragment_menu_layer_common_btn_view;
    }


    protected int getButtonViewNum(){
        return 4;
    }




}
