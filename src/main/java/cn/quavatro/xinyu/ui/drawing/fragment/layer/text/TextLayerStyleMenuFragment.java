/*
 * Toggles bold, italic, underline, strike and shadow styles for a text layer. initView reads the
 * five starting flags from the arguments built by getBundle and paints each button. A click flips
 * that button's selected state and sends the new flag under its key. The keys "blod", "italic",
 * "under_line", "strick" and "shadow" must match across getBundle, initView, onClick and
 * onStatusRecover, or a flag is lost. onStatusRecover re-sends the flags read at start-up.
 */
package cn.quavatro.xinyu.ui.drawing.fragment.layer.text;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.drawing.fragment.TitleMenuFragment;

public class TextLayerStyleMenuFragment extends TitleMenuFragment
{
    private boolean mBlod;
    private boolean mStrick;
    private boolean mItalic;
    private boolean mUnderLine;
    private boolean mShadow;

    @Override
    protected void initView(View view)
    {
        super.initView(view);

        Bundle bundle = this.getArguments();
        // Without arguments, every flag starts false.
        if(bundle == null)
        {
            bundle = new Bundle();
        }

        this.mBlod = bundle.getBoolean("blod", false);
        this.mItalic = bundle.getBoolean("italic", false);
        this.mUnderLine = bundle.getBoolean("under_line", false);
        this.mStrick = bundle.getBoolean("strick", false);
        this.mShadow = bundle.getBoolean("shadow", false);

        // This order fixes which flag each loop index paints: 0 blod, 1 italic, 2 under_line, 3
        // strick, 4 shadow. The loop bound of 5 must track this array's length.
        int []viewsIds = new int[]{
                R.id.menu_layer_text_style_blod,
                R.id.menu_layer_text_style_italic,
                R.id.menu_layer_text_style_under_line,
                R.id.menu_layer_text_style_strick,
                R.id.menu_layer_text_style_shadow};
        for (int index = 0; index < 5; index ++)
        {
            TextView button = view.findViewById(viewsIds[index]);
            button.setOnClickListener(this);
            if(index == 0)
            {
                this.setViewSeleced(button,mBlod);
            }
            else if(index == 1)
            {
                this.setViewSeleced(button,mItalic);
            }
            else if(index == 2)
            {
                this.setViewSeleced(button,mUnderLine);
            }
            else if(index == 3)
            {
                this.setViewSeleced(button,mStrick);
            }
            else if(index == 4)
            {
                this.setViewSeleced(button,mShadow);
            }
        }
    }

    @Override
    protected void onStatusRecover()
    {
        // The fields are set only in initView, so toggles made since then are not reflected, and
        // the flags sent are the starting ones.
        this.sendMenuDataChange("blod",mBlod);
        this.sendMenuDataChange("italic",mItalic);
        this.sendMenuDataChange("under_line", mUnderLine);
        this.sendMenuDataChange("strick",mStrick);
        this.sendMenuDataChange("shadow",mShadow);
    }

    /**
     * Besides the color, the view's selected state is set, because onClick reads it as the current
     * toggle value.
     */
    private void setViewSeleced(TextView view, boolean selected)
    {
        view.setTextColor(view.getResources().getColor(selected ? R.color.layer_menu_text : R.color.layer_menu_text_tip));
        view.setSelected(selected);
    }

    @Override
    public void onClick(View view)
    {
        // The new value is the inverse of the view's selected state. For example, a bold button
        // painted selected at start sends false on its first click and true on the next.
        boolean selected = !view.isSelected();
        if(view.getId() == R.id.menu_layer_text_style_blod)
        {
            this.sendMenuDataChange("blod",selected);
            this.setViewSeleced((TextView) view,selected);
        }
        else if(view.getId() == R.id.menu_layer_text_style_italic)
        {
            this.sendMenuDataChange("italic",selected);
            this.setViewSeleced((TextView) view,selected);
        }
        else if(view.getId() == R.id.menu_layer_text_style_under_line)
        {
            this.sendMenuDataChange("under_line", selected);
            this.setViewSeleced((TextView) view,selected);
        }
        else if(view.getId() == R.id.menu_layer_text_style_strick)
        {
            this.sendMenuDataChange("strick",selected);
            this.setViewSeleced((TextView) view,selected);
        }
        else if(view.getId() == R.id.menu_layer_text_style_shadow)
        {
            this.sendMenuDataChange("shadow",selected);
            this.setViewSeleced((TextView) view,selected);
        }
        else
        {
            // Ids not handled here go to TitleMenuFragment.onClick.
            super.onClick(view);
        }
    }

    /**
     * Adds the five starting flags to the base bundle under the keys initView reads.
     */
    public static Bundle getBundle(String cmd, String title, boolean blod, boolean italic, boolean underLine, boolean strick, boolean shadow)
    {
        Bundle bundle = getBundle(cmd,title);
        bundle.putBoolean("blod",blod);
        bundle.putBoolean("italic",italic);
        bundle.putBoolean("under_line",underLine);
        bundle.putBoolean("strick",strick);
        bundle.putBoolean("shadow",shadow);
        return bundle;
    }

    @Override
    protected int getLayoutViewId()
    {
        return R.layout.fragment_menu_text_layer_style;
    }

}
