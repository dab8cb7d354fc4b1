/*
 * A board layer that shows editable text in a padded TextView child, mirroring every style change
 * into its TextLayerBean. addToBoard turns the bean's stored sizes into pixels by multiplying by
 * the board scale, and onMeasureLayerData divides them back so the bean keeps scale-independent
 * values. Fonts load asynchronously through ResourceManager: a LoaderTask is started and the
 * typeface arrives later in setResource, with at most one task kept in mLoadTask. Changes that can
 * alter the text's height call onMeasureTransform, which remeasures at the current width and
 * resizes the layer, animated while selected.
 */
package cn.quavatro.drawing.board.layer.impl;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.quavatro.base.ContextHolder;
import cn.quavatro.base.utills.SystemUtil;
import cn.quavatro.drawing.board.bean.layer.impl.TextLayerBean;
import cn.quavatro.drawing.board.bean.params.FontBean;
import cn.quavatro.drawing.board.bean.params.ShadowBean;
import cn.quavatro.drawing.board.layer.LayerView;
import cn.quavatro.drawing.board.resource.ResourceLoader;
import cn.quavatro.drawing.board.resource.ResourceManager;
import cn.quavatro.drawing.board.resource.impl.FontLoader;
import cn.quavatro.drawing.board.utils.TextConvertManager;

/**
 *
 * 文本层
 */

public class TextLayer extends LayerView<TextLayerBean> implements ResourceLoader.ResourceView<Typeface>{

    private TextView mText;
    /**
     * The font load currently in flight; onDestoryLoadTask cancels it before a new one replaces
     * it, so a stale font cannot arrive after a newer choice.
     */
    private AsyncTask mLoadTask;

    public TextLayer(Context context, TextLayerBean data) {
        super(context, data);

        mText=new TextView(getContext());
        addView(mText,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT));

        // Padding is twice as wide horizontally as vertically, e.g. 10dp left and right and 5dp
        // top and bottom.
        int textPadding= SystemUtil.dip2px(getContext(),5);
        mText.setPadding(textPadding*2,textPadding,textPadding*2,textPadding);

    }

    @Override
    public void addToBoard(ViewGroup parent, float scale, int width, int height) {

        TextLayerBean data=getData();
        setTextContent(data.getText());

        // A stored size of zero or less falls back to 14sp; otherwise it is scaled, e.g. size 20
        // at scale 1.5 gives 30px.
        mText.setTextSize(TypedValue.COMPLEX_UNIT_PX,data.getSize() > 0 ? data.getSize() * scale : SystemUtil.sp2px(ContextHolder.getContext(),14));
        // The bean's spacing is overwritten with the scaled pixel value; onMeasureLayerData
        // divides it back by the same scale.
        data.setLetterSpacing(data.getLetterSpacing() * scale);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // setLetterSpacing takes ems, so pixels are divided by the text size, e.g. 6px spacing
            // on 30px text gives 0.2em.
            mText.setLetterSpacing(data.getLetterSpacing()/mText.getTextSize());
        }
        data.setLineSpacing(data.getLineSpacing() * scale);
        mText.setLineSpacing(data.getLineSpacing(),1.0f);

        mText.setTextColor(data.getColor());
        if(data.getBackground() != Color.TRANSPARENT){
            mText.setBackgroundColor(data.getBackground());
        }else{
            mText.setBackgroundDrawable(null);
        }

        mText.getPaint().setFakeBoldText(data.isBlod());
        mText.getPaint().setUnderlineText(data.isUnderLine());
        mText.getPaint().setStrikeThruText(data.isStrick());
        // Italic is imitated by skewing the glyphs, since no italic typeface is chosen here.
        mText.getPaint().setTextSkewX(data.isItalic() ? -0.25f : 0f);
        mText.setGravity(data.getAlign());

        // The shadow is scaled in place, like the spacings, and unscaled in onMeasureLayerData.
        if(data.getShadow() != null){
            data.getShadow().setRadius(data.getShadow().getRadius()*scale);
            data.getShadow().setDx(data.getShadow().getDx()*scale);
            data.getShadow().setDy(data.getShadow().getDy()*scale);
        }
        setTextShadow(data.getShadow());

        if(data.getFont() != null && data.getFont().isValid()){
            onDestoryLoadTask();
            // The load flag stays false until setResource receives a non-null typeface.
            data.getFont().setLoad(false);
            mLoadTask=ResourceManager
                    .get()
                    .loadResource(FontLoader.class,data.getFont().getKey(),this);
            mLoadTask.execute();
        }else{
            mText.setTypeface(null);
            data.setFont(null);
        }

        super.addToBoard(parent, scale, width, height);
    }

    @Override
    protected void onMeasureLayerData(TextLayerBean data, int width, int height, float scale) {
        // Pixel text size back to unscaled units, e.g. 30px at scale 1.5 stores 20.
        data.setSize(mText.getTextSize()/scale);

        data.setLetterSpacing(data.getLetterSpacing() / scale);
        data.setLineSpacing(data.getLineSpacing() / scale);

        if(data.getShadow() != null){
            data.getShadow().setRadius(data.getShadow().getRadius()/scale);
            data.getShadow().setDx(data.getShadow().getDx()/scale);
            data.getShadow().setDy(data.getShadow().getDy()/scale);
        }
    }

    /**
     * An empty or null text shows an empty view with a placeholder hint, and the raw text, not the
     * converted one, is what goes into the bean.
     */
    private void setTextContent(String text){

        if(TextUtils.isEmpty(text)){
            mText.setText("");
            mText.setHint("点击编辑文字");
        }else{
            mText.setText(TextConvertManager.get().convert(text));
            mText.setHint("");
        }

        getData().setText(text);

    }

    public void setText(String text){
        setTextContent(text);
        onMeasureTransform();
    }

    public void setTextColor(int color){
        // A transparent colour is drawn as dark grey so the text stays visible, while the bean
        // still records transparent.
        mText.setTextColor(color==Color.TRANSPARENT ? Color.DKGRAY: color);
        getData().setColor(color);
    }

    public void setTextBakgroundColor(int color){
        if(color!=Color.TRANSPARENT){
            mText.setBackgroundColor(color);
        }else{
            mText.setBackgroundDrawable(null);
        }
        getData().setBackground(color);
    }

    public void setTextLetterSpacing(float space){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // As in addToBoard, the pixel value is converted to ems against the current text size;
            // below Lollipop neither the view nor the bean changes.
            mText.setLetterSpacing(space/mText.getTextSize());
            getData().setLetterSpacing(space);
        }
        onMeasureTransform();
    }

    public void setTextLineSpacing(float space){
        mText.setLineSpacing(space,1.0f);
        getData().setLineSpacing(space);
        onMeasureTransform();
    }

    public float getTextSize(){
        // Reported in sp, converted from the view's pixel size.
        return SystemUtil.px2sp(getContext(),mText.getTextSize());
    }

    public void setTextSize(float size){
        // The single-argument setTextSize interprets the value as sp.
        mText.setTextSize(size);
        onMeasureTransform();
    }

    public void setTextBold(boolean bold){
        mText.getPaint().setFakeBoldText(bold);
        getData().setBlod(bold);
        mText.invalidate();
    }

    public void setTextUnderline(boolean underline){
        mText.getPaint().setUnderlineText(underline);
        getData().setUnderLine(underline);
        mText.invalidate();
    }

    public void setTextStrikeThru(boolean strike){
        mText.getPaint().setStrikeThruText(strike);
        getData().setStrick(strike);
        mText.invalidate();
    }

    public void setTextItalic(boolean italic) {
        mText.getPaint().setTextSkewX(italic ? -0.25f : 0f);
        getData().setItalic(italic);
        mText.invalidate();
    }

    public void setTextAlign(int gravity){
        mText.setGravity(gravity);
        getData().setAlign(gravity);
    }

    public void setTextFont(FontBean font) {

        // Compared by identity, so passing the very same FontBean instance again does nothing.
        if(font == getData().getFont()){
            return;
        }

        // Any earlier load is cancelled first; a cancelled AsyncTask does not run onPostExecute,
        // so its typeface never reaches setResource.
        onDestoryLoadTask();

        if(font != null && font.isValid()){
            font.setLoad(false);
            getData().setFont(font);
            mLoadTask=ResourceManager
                    .get()
                    .loadResource(FontLoader.class,font.getKey(),this);
            mLoadTask.execute();
        }else{
            getData().setFont(null);
            mText.setTypeface(null);
            onMeasureTransform();
        }

    }

    /**
     * Receives the typeface from a LoaderTask on the main thread; null means loading failed.
     */
    @Override
    public void setResource(Typeface font) {

        if(getData().getFont() != null){
            // The load flag reflects whether this result produced a typeface.
            getData().getFont().setLoad(font != null);
        }

        if(font == null){
            // On failure the current typeface is kept rather than cleared.
            return;
        }

        mText.setTypeface(font);
        onMeasureTransform();
    }

    public void setTextShadow(ShadowBean shadow) {
        getData().setShadow(shadow);
        if(shadow==null){
            // A zero radius with a transparent colour removes any shadow set before.
            mText.setShadowLayer(0,0,0,Color.TRANSPARENT);
        }else{
            mText.setShadowLayer(shadow.getRadius(),shadow.getDx(),shadow.getDy(),shadow.getColor());
        }
    }

    public void onMeasureTransform() {
        onMeasureTransform(getData().isSelect());
    }

    /**
     * Fits the layer's height to its content at the current width; select chooses an animated
     * change over an immediate one.
     */
    public void onMeasureTransform(boolean select) {

        final int width=getWidth();
        final int height=getHeight();
        // A width below 1 means the layer has not been laid out yet, so there is nothing to
        // measure against.
        if(width < 1){
            return;
        }

        ViewGroup.LayoutParams params=getLayoutParams();
        // Non-positive layout params such as MATCH_PARENT or WRAP_CONTENT are replaced with the
        // actual size so the height can be set explicitly.
        if(params.width < 1){
            params.width=width;
        }
        if(params.height < 1){
            params.height=height;
        }
        // A height spec of 0 is UNSPECIFIED, so the measured height is the content's natural
        // height at the exact current width.
        measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 0);
        final int currentHeight=getMeasuredHeight();
        if(currentHeight < 1 || height == currentHeight){
            return;
        }

        if(select) {
            // ObjectAnimator drives the "height" property through setHeight, e.g. from 100 to 140
            // pixels over 220 ms.
            ObjectAnimator animator = ObjectAnimator.ofInt(this, "height", height, currentHeight);
            animator.setDuration(220);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();
        }else{
            setHeight(currentHeight);
        }
    }

    private void onDestoryLoadTask(){
        // The field is cleared even when the task was already cancelled, leaving no reference
        // behind.
        if(mLoadTask != null && !mLoadTask.isCancelled()){
            mLoadTask.cancel(true);
        }
        mLoadTask=null;
    }

}
