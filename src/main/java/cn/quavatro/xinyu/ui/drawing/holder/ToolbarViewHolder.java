/*
 * Connects the drawing screen's toolbar buttons to one click listener and enables or greys out the
 * copy and alpha buttons to match the selected layer. The constructor starts with no selection, so
 * both buttons begin disabled until onSelectLayer receives a layer.
 */
package cn.quavatro.xinyu.ui.drawing.holder;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import cn.quavatro.drawing.board.layer.LayerView;
import cn.quavatro.drawing.board.layer.impl.BackgroundLayer;
import cn.quavatro.xinyu.R;

public class ToolbarViewHolder {

    public TextView mLayerCopy;
    public TextView mLayerAlpha;
    public TextView mUpload;

    public ToolbarViewHolder(Activity activity, View.OnClickListener listener) {
        int[] items = new int[]{
                R.id.back,R.id.id_export,R.id.id_upload,R.id.id_layer
        };
        for (int i = 0, l = items.length; i < l; i++) {
            activity.findViewById(items[i]).setOnClickListener(listener);
        }
        mUpload = activity.findViewById(R.id.id_upload);
         mLayerCopy = activity.findViewById(R.id.id_copy);
         mLayerAlpha = activity.findViewById(R.id.id_alpha);
        mUpload.setOnClickListener(listener);
        mLayerCopy.setOnClickListener(listener);
        mLayerAlpha.setOnClickListener(listener);
        onSelectLayer(null);
    }

    /**
     * A null selection disables both buttons. A background layer allows alpha but not copy, and
     * any other layer enables both. Enabled buttons get black text and disabled ones grey.
     */
    public void onSelectLayer(LayerView select){
        if(select != null){
            if(select instanceof BackgroundLayer){
                mLayerCopy.setEnabled(false);
                mLayerCopy.setTextColor(Color.GRAY);
            }else {
                mLayerCopy.setEnabled(true);
                mLayerCopy.setTextColor(Color.BLACK);
            }
            mLayerAlpha.setEnabled(true);
            mLayerAlpha.setTextColor(Color.BLACK);
        }else{
            mLayerCopy.setEnabled(false);
            mLayerAlpha.setEnabled(false);
            mLayerCopy.setTextColor(Color.GRAY);
            mLayerAlpha.setTextColor(Color.GRAY);
        }
    }
}
