/*
 * Lets the user set the letter and line spacing of a text layer with two SlidrBar controls, each
 * capped at 100. initView reads both starting values from the arguments built by getBundle. Every
 * slider change is forwarded under the key "lineSpacing" or "letterSpacing", and onStatusRecover
 * re-sends the values read at start-up.
 */
package cn.quavatro.xinyu.ui.drawing.fragment.layer.text;

import android.os.Bundle;
import android.view.View;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.common.widget.SlidrBar;
import cn.quavatro.xinyu.ui.drawing.fragment.TitleMenuFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.common.SeekbarMenuFragment;

public class TextLayerSpaceMenuFragment extends TitleMenuFragment implements SlidrBar.Listener
{
    private float mLineSpacing;

    private float mLetterSpacing;

    @Override
    protected void initView(View view)
    {
        super.initView(view);

        // A missing argument bundle is replaced by an empty one, so both spacings default to 0.
        Bundle bundle = this.getArguments();
        if(bundle == null)
        {
            bundle = new Bundle();
        }

        this.mLineSpacing = bundle.getFloat("lineSpacing", 0);
        this.mLetterSpacing = bundle.getFloat("letterSpacing", 0);

        SlidrBar bar = view.findViewById(R.id.menu_layer_text_space);
        bar.setMax(100);
        bar.setCurrentValue(mLetterSpacing);
        bar.setListener(this);
        bar.setTextFormatter(new SeekbarMenuFragment.CommonTextFormatter("字间距 : %.0f px"));

        bar = view.findViewById(R.id.menu_layer_text_space_line);
        bar.setMax(100);
        bar.setCurrentValue(mLineSpacing);
        bar.setListener(this);
        bar.setTextFormatter(new SeekbarMenuFragment.CommonTextFormatter("行间距 : %.0f px"));
    }

    @Override
    public void valueChanged(SlidrBar bar, float value)
    {
        // Both bars share this listener, and any bar other than the line-spacing one is treated as
        // letter spacing.
        if(bar.getId() == R.id.menu_layer_text_space_line)
        {
            this.sendMenuDataChange("lineSpacing",value);
        }
        else
        {
            this.sendMenuDataChange("letterSpacing",value);
        }
    }

    @Override
    protected void onStatusRecover()
    {
        // Both fields are set only in initView, so slider moves made since then do not change what
        // is re-sent here.
        this.sendMenuDataChange("lineSpacing",mLineSpacing);
        this.sendMenuDataChange("letterSpacing",mLetterSpacing);
    }

    public static Bundle getBundle(String cmd, String title, float letterSpace, float lineSpace)
    {
        Bundle bundle = getBundle(cmd,title);
        bundle.putFloat("letterSpacing",letterSpace);
        bundle.putFloat("lineSpacing",lineSpace);
        return bundle;
    }

    @Override
    protected int getLayoutViewId()
    {
        return R.layout.fragment_menu_text_layer_space;
    }
}
