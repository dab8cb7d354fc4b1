/*
 * A titleless dialog for choosing the size of a new drawing board, with two tab panels: preset
 * ratio buttons and a custom width/height form. Tab selection swaps which panel is visible and
 * then shows or hides the keyboard. A preset click turns the button's tag into a pixel size built
 * around 1080. A submit click parses and checks the typed numbers. Either way the result goes to
 * the Callback passed to show(Callback), and the dialog then closes, unless typed input was
 * rejected.
 */
package cn.quavatro.xinyu.ui.dilaog.board;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import cn.quavatro.base.core.log.ELog;
import cn.quavatro.base.utills.ToastUtil;
import cn.quavatro.drawing.board.widget.drawable.ColorRoundedDrawable;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.common.utils.InputMethodManagerUtil;
import cn.quavatro.xinyu.common.widget.NavigationTabStrip;

/**
 * Listens to its own tab strip and to every button click, so all user input funnels into
 * onStartTabSelected, onEndTabSelected and onClick.
 */
public class NewDrawingBoardDialog extends Dialog implements NavigationTabStrip.OnTabStripSelectedIndexListener,View.OnClickListener{
    private View mCommon;
    private View mCustom;
    private EditText mWidth;
    private EditText mHeight;
    /**
     * Set by show(Callback) and replaced on each call; while null, clicks still validate and
     * dismiss but report nothing.
     */
    private Callback mCallback;

    public NewDrawingBoardDialog(Context context) {
        super(context);
        // Window features must be requested before setContentView, or Android throws; this also
        // drops the default title bar.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_new_drawing_board);
        ((NavigationTabStrip)findViewById(R.id.tabs)).setOnTabStripSelectedIndexListener(this);
        ((NavigationTabStrip)findViewById(R.id.tabs)).setTabIndex(0);
        mCommon=findViewById(R.id.common);
        mCustom=findViewById(R.id.custom);
        mWidth=findViewById(R.id.editWidth);
        mHeight=findViewById(R.id.editHeight);
        TextView view=findViewById(R.id.submit);
        // setBackground exists only from API 16; older versions fall back to the deprecated
        // setBackgroundDrawable with the same drawable.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            view.setBackground(new ColorRoundedDrawable(99999,0xFF000000));
        }else {
            view.setBackgroundDrawable(new ColorRoundedDrawable(99999,0xFF000000));
        }
        view=findViewById(R.id.cancel);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            view.setBackground(new ColorRoundedDrawable(99999,0xFFCCCCCC));
        }else {
            view.setBackgroundDrawable(new ColorRoundedDrawable(99999,0xFFCCCCCC));
        }
        // Cancel, submit and the eight preset buttons all route to onClick; the presets fall into
        // its default branch and are told apart by their tags, not their ids.
        int[] ids=new int[]{R.id.view_scale_1,R.id.view_scale_2,R.id.view_scale_3,R.id.view_scale_4,R.id.view_scale_5,R.id.view_scale_6,R.id.view_scale_7,R.id.view_scale_8,R.id.cancel,R.id.submit};
        for (int i=0;i<ids.length;i++){
            findViewById(ids[i]).setOnClickListener(this);
        }

    }

    @Override
    public void onStartTabSelected(String title, int index) {
        // Panel visibility changes when selection starts, and keyboard handling waits for
        // onEndTabSelected.
        showView(index);
    }

    @Override
    public void onEndTabSelected(String title, int index) {
        // Tab 0 is the preset panel and needs no typing, so the keyboard is hidden there; any
        // other tab opens it on the width field.
        if (index==0){
            InputMethodManagerUtil.hideSoftInput((EditText)findViewById(R.id.editWidth));
        }else {
            InputMethodManagerUtil.showSoftInput((EditText)findViewById(R.id.editWidth));
        }
    }
    private void showView(int index){
        // INVISIBLE rather than GONE keeps both panels' space in the layout, so the dialog does
        // not resize when tabs switch.
        mCommon.setVisibility(index==0?View.VISIBLE:View.INVISIBLE);
        mCustom.setVisibility(index==0?View.INVISIBLE:View.VISIBLE);
    }
    public void show(Callback callback){
        this.mCallback=callback;
        this.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel:
                dismiss();
                return;
            case R.id.submit:
                try {
                    // Empty fields stay 0 and then fail the 99 check, so blank input gets the size
                    // toast. Non-numeric text or a number outside int range throws and reaches the
                    // catch below.
                    int w=0,h=0;
                    if (mWidth.getText().toString().length()>0){
                        w=Integer.parseInt(mWidth.getText().toString());
                    }
                    if (mHeight.getText().toString().length()>0){
                        h=Integer.parseInt(mHeight.getText().toString());
                    }
                    // Width is checked before height, so only the first failing field takes focus
                    // and gets a toast.
                    if (w<99){
                        mWidth.requestFocus();
                        ToastUtil.s("宽度不能小于99px");
                        return;
                    }
                    if (h<99){
                        mHeight.requestFocus();
                        ToastUtil.s("高度不能小于99px");
                        return;
                    }
                    if (mCallback!=null){
                        mCallback.onCallback(w,h);
                    }
                }catch (Exception e){
                    ToastUtil.s("输入不合法！");
                    ELog.e(e.getLocalizedMessage());
                    // Returning here keeps the dialog open so the user can correct the input,
                    // unlike the break paths, which reach dismiss().
                    return;
                }
                break;
            default:
                try {
                    if (mCallback!=null){
                        // The tag must be a String holding a float; a missing or non-numeric tag
                        // throws, and that error is toasted but the dialog still dismisses.
                        float scale=Float.parseFloat((String) v.getTag());
                        float w=1080,h=1080;
                        // 该处比较需要注意精度问题,所以不能用==
                        if (scale>-0.0001&&scale<0.0001){
                            w=0;
                            h=0;
                        }else if (scale>1){
                            h=1080;
                            w=h*scale;
                        }else{
                            h=1080/scale;
                        }
                        mCallback.onCallback(w,h);
                    }
                }catch (Exception e){
                    ELog.e(e.getLocalizedMessage());
                    ToastUtil.s("输入不合法！");
                }
                break;
        }
        // Reached after a successful submit or after any preset click, including one whose tag
        // failed to parse.
        dismiss();
    }
    public interface Callback{
        /**
         * Sizes arrive in pixels as floats, since preset ratios can produce fractional values.
         */
        void onCallback(float widthPx, float heightPx);
    }
}
