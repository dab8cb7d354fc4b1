/*
 * Toolbar holder that also wires the done view to the shared click callback, so the layout must
 * contain that view.
 */
package app.drawing.widget;

import android.view.View;

import cn.quavatro.xinyu.R;

public class DoneToolbarViewHolder extends ToolbarViewHolder {

    public DoneToolbarViewHolder(View itemView, View.OnClickListener callback) {
        super(itemView, callback);
        itemView.findViewById(R.id.done).setOnClickListener(callback);
    }
}
