/*
 * Edits the selected layer's opacity with a single seek bar. Progress p from 0 to 100 maps to
 * alpha p/100, and the stored alpha is mapped back to percent when the view opens.
 */
package cn.quavatro.xinyu.module.drawing.fragment.layer;

import android.view.View;

import app.drawing.widget.SeekBarItemHolder;
import app.drawing.widget.ToolbarViewHolder;
import app.drawing2.Layer;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.fragment.BottomLayerFragment;
import cn.quavatro.xinyu.module.widget.CustomSeekBar;

public class LayerAlphaFragment extends BottomLayerFragment implements CustomSeekBar.OnSeekBarChangeListener {

    public SeekBarItemHolder alphaPanel;

    @Override
    public void initView(View view) {
        ToolbarViewHolder toolbarViewHolder=new ToolbarViewHolder(view,this);
        toolbarViewHolder.setTitleRes(R.string.string_layer_alpha);
        this.alphaPanel=new SeekBarItemHolder(view).setNameRes(R.string.string_layer_alpha);
        // The listener is attached even when there is no selection; onProgressChanged then returns
        // early.
        this.alphaPanel.seekBar.setOnSeekBarChangeListener(this);

        Layer item=this.getItem();
        if(item==null){
          return;
        }

        // An alpha of 0.456 shows as round(45.6) = 46.
        this.alphaPanel.setMax(100).setUnit("%").setValue(Math.round(item.getDrawingLayer().getAlpha()*100));
    }

    @Override
    public int getLayoutId() {
        return R.layout.drawing_bottom_fragment_layer_seekbar;
    }

    @Override
    public void onStartTrackingTouch(CustomSeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(CustomSeekBar seekBar, int progress, boolean fromUser) {
        Layer item=this.getItem();
        if(item==null || this.alphaPanel==null){
            return;
        }
        // Progress 46 sets alpha 0.46f, and the label is updated to match.
        item.setAlpha(progress/100f);
        this.alphaPanel.setValue(progress);
    }

    @Override
    public void onStopTrackingTouch(CustomSeekBar seekBar) {

    }
}
