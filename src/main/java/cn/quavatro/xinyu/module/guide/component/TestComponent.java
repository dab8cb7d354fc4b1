/*
 * Builds a guide component entirely in code instead of from a layout: a vertical LinearLayout
 * holding one accent-colored TextView at size 20 that shows a short toast when tapped. Its
 * placement matches HomeNewDrawingComponent: top anchor, end fit and a y offset of 20.
 */
package cn.quavatro.xinyu.module.guide.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.quavatro.xinyu.R;

import cn.quavatro.guideview.Component;

public class TestComponent implements Component {
    @Override
    public View getView(LayoutInflater inflater) {

        // Set explicitly because no layout XML supplies them; the width matches the parent and the
        // height wraps the text.
        LinearLayout ll = new LinearLayout(inflater.getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(lp);
        TextView textView = new TextView(inflater.getContext());
        textView.setText("查看附件的人");
        textView.setTextColor(inflater.getContext().getResources().getColor(R.color.colorAccent));
        // setTextSize with one argument uses scaled pixels, so 20 means 20 sp.
        textView.setTextSize(20);
        ll.removeAllViews();
        ll.addView(textView);

        // The listener is on the container, so a tap anywhere on the component, not only on the
        // text, shows the toast.
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(v.getContext(), "引导层被点击了", Toast.LENGTH_SHORT).show();
            }
        });
        return ll;


    }

    @Override
    public int getAnchor() {
        return ANCHOR_TOP;
    }

    @Override
    public int getFitPosition() {
        return FIT_END;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 20;
    }


}
