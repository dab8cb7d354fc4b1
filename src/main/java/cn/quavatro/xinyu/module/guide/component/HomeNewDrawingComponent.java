/*
 * Supplies a fixed guide bubble that inflates guide_home_new_drawing and styles its text. It
 * reports a top anchor, end fit and a y offset of 20 for the guide to place it relative to the
 * target.
 */
package cn.quavatro.xinyu.module.guide.component;

import android.graphics.Color;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.quavatro.xinyu.R;

import cn.quavatro.xinyu.ui.test.Spanny;

import cn.quavatro.guideview.Component;

public class HomeNewDrawingComponent implements Component{

    @Override
    public View getView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.guide_home_new_drawing, null);
        TextView textView = view.findViewById(R.id.text);
        // Spanny joins three segments. Only the middle one, padded with spaces, is drawn at 1.2
        // times the text size and colored yellow.
        Spanny spanny = new Spanny("点这里可以新建画布，创建")
                .append(" 海报 ", new RelativeSizeSpan(1.2f), new ForegroundColorSpan(Color.YELLOW))
                .append("哦！");
        textView.setText(spanny);
        return view;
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
