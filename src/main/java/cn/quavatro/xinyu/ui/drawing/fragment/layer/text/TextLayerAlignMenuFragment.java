/*
 * Offers left, center and right alignment for a text layer and reports the choice through
 * sendMenuDataChange. initView wires the three buttons, reads the starting gravity from the
 * arguments built by getBundle, and highlights the matching button. Each click repaints the
 * highlight and sends the new gravity, and onStatusRecover re-sends the gravity read at start-up.
 */
package cn.quavatro.xinyu.ui.drawing.fragment.layer.text;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.drawing.fragment.TitleMenuFragment;

public class TextLayerAlignMenuFragment extends TitleMenuFragment
{
    /**
     * Slots 0, 1 and 2 hold the left, center and right buttons, and updateAlignStatus relies on
     * this order.
     */
    private TextView[] mViews = new TextView[]{null, null, null};
    private int mGravity;

    @Override
    protected void initView(View view)
    {
        super.initView(view);

        this.mViews[0] = view.findViewById(R.id.menu_layer_text_align_left);
        this.mViews[1] = view.findViewById(R.id.menu_layer_text_align_center);
        this.mViews[2] = view.findViewById(R.id.menu_layer_text_align_right);

        this.mViews[0].setOnClickListener(this);
        this.mViews[1].setOnClickListener(this);
        this.mViews[2].setOnClickListener(this);

        Bundle bundle = this.getArguments();
        // With no arguments, or no gravity entry in them, the menu starts at Gravity.LEFT.
        this.mGravity = bundle != null ? this.getArguments().getInt("gravity", Gravity.LEFT) : Gravity.LEFT;
        this.updateAlignStatus(mGravity);
    }

    private void updateAlignStatus(int gravity)
    {
        // default sits above LEFT, so any other value, such as Gravity.CENTER_HORIZONTAL,
        // highlights the left button, while CENTER and RIGHT must match exactly.
        switch (gravity){
            default:
            case Gravity.LEFT:
                this.setViewSeleced(this.mViews[0],true);
                this.setViewSeleced(this.mViews[1],false);
                this.setViewSeleced(this.mViews[2],false);
                break;
            case Gravity.CENTER:
                this.setViewSeleced(this.mViews[0],false);
                this.setViewSeleced(this.mViews[1],true);
                this.setViewSeleced(this.mViews[2],false);
                break;

            case Gravity.RIGHT:
                this.setViewSeleced(this.mViews[0],false);
                this.setViewSeleced(this.mViews[1],false);
                this.setViewSeleced(this.mViews[2],true);
                break;
        }
    }

    /**
     * Selection is shown only through text color, and the view's own selected state is left as it
     * is.
     */
    private void setViewSeleced(TextView view, boolean selected)
    {
        view.setTextColor(view.getResources().getColor(selected ? R.color.layer_menu_text : R.color.layer_menu_text_tip));
    }

    @Override
    protected void onStatusRecover()
    {
        // mGravity is set only in initView, so this sends the opening value even after clicks have
        // sent others.
        this.sendMenuDataChange(mGravity);
    }

    @Override
    public void onClick(View view)
    {
        if(view.getId() == R.id.menu_layer_text_align_left)
        {
            this.updateAlignStatus(Gravity.LEFT);
            this.sendMenuDataChange(Gravity.LEFT);
        }
        else if(view.getId() == R.id.menu_layer_text_align_center)
        {
            this.updateAlignStatus(Gravity.CENTER);
            this.sendMenuDataChange(Gravity.CENTER);
        }
        else if(view.getId() == R.id.menu_layer_text_align_right)
        {
            this.updateAlignStatus(Gravity.RIGHT);
            this.sendMenuDataChange(Gravity.RIGHT);
        }
        else
        {
            super.onClick(view);
        }
    }

    /**
     * Adds the starting gravity to the base bundle; pass Gravity.LEFT, CENTER or RIGHT to get a
     * matching highlight.
     */
    public static Bundle getBundle(String cmd, String title, int gravity)
    {
        Bundle bundle = getBundle(cmd,title);
        bundle.putInt("gravity",gravity);
        return bundle;
    }

    @Override
    protected int getLayoutViewId()
    {
        return R.layout.fragment_menu_text_layer_align;
    }
}
