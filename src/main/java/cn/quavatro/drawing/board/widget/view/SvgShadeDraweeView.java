/*
 * A Fresco drawee view whose image is clipped to a solid SVG path. setShadeUri picks the source:
 * http URIs are loaded by a ShadeLoader task from ResourceManager, which calls back setResource,
 * and other URIs are parsed at once with SVGParser. onDraw clips before the superclass draws, so
 * the image shows only inside the path, scaled to the size stored by onSizeChanged. The task is
 * cancelled on each new URI and on detach, and started again on attach if the shape is still
 * missing.
 */
package cn.quavatro.drawing.board.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Region;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import cn.quavatro.base.utills.Md5;
import cn.quavatro.drawing.board.bean.resource.SolidSVGBean;
import cn.quavatro.drawing.board.resource.ResourceLoader;
import cn.quavatro.drawing.board.resource.ResourceManager;
import cn.quavatro.drawing.board.resource.impl.ShadeLoader;
import cn.quavatro.drawing.board.utils.SVGParser;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class SvgShadeDraweeView extends SimpleDraweeView implements ResourceLoader.ResourceView<SolidSVGBean>{

    private int mWdith;
    private int mHeight;
    private Uri mShadeUri;
    private AsyncTask mLoadTask;
    private SolidSVGBean mShadeData;

    public SvgShadeDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        init(context);
    }

    public SvgShadeDraweeView(Context context) {
        super(context);
        init(context);
    }

    public SvgShadeDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SvgShadeDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SvgShadeDraweeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Clipping to a path is not supported under hardware acceleration below API 18, so those
     * versions draw in software.
     */
    public void init(Context context){
        //适配 18以下
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void setShadeUri(Uri path) {
        // Compared by reference, so an equal but different Uri object starts a new load.
        if(path == mShadeUri){
            return;
        }
        mShadeUri = path;
        // The previous task is cancelled and the old shape dropped before the new source is read.
        onDestoryLoadTask();
        mShadeData = null;
        // With no path, the view redraws without clipping.
        if (path == null || TextUtils.isEmpty(path.toString())) {
            invalidate();
            return;
        }
        // Lowercased first, so both HTTP and https prefixes match. The cache key is the MD5 of the
        // full URI string.
        if(path.toString().toLowerCase().startsWith("http")) {
            mLoadTask = ResourceManager.get().loadResource(ShadeLoader.class, path.toString(), Md5.md5(path.toString()), this);
            mLoadTask.execute();
        }else{
            // Parsed synchronously on the calling thread.
            mShadeData = SVGParser.parserSolid(getContext(), path);
            invalidate();
        }
    }

    @Override
    public void setResource(SolidSVGBean data) {
        // Called by the loader task when the shape is ready.
        mShadeData = data;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWdith = w;
        mHeight = h;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        //裁剪绘制
        clipCanvasShade(canvas);
        super.onDraw(canvas);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A load cancelled at detach is started again if the shade is still missing.
        if (mLoadTask == null && mShadeData == null && mShadeUri != null
                && mShadeUri.toString().toLowerCase().startsWith("http")) {
            mLoadTask = ResourceManager.get().loadResource(ShadeLoader.class, mShadeUri.toString(), Md5.md5(mShadeUri.toString()), this);
            mLoadTask.execute();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A later setShadeUri with the same Uri returns early; onAttachedToWindow restarts the load.
        super.onDetachedFromWindow();
        //释放任务资源
        onDestoryLoadTask();
    }

    private void clipCanvasShade(Canvas canvas) {
        // A sum below 1 means no size yet, as before the first layout.
        if(mShadeData == null || !mShadeData.isValid() || mWdith + mHeight < 1){
            return;
        }
        // Called on every draw with the current size, so the path follows size changes.
        mShadeData.transform(mWdith,mHeight);
        // INTERSECT keeps only the area inside both the path and any existing clip.
        canvas.clipPath(mShadeData.getPath(),Region.Op.INTERSECT);
    }

    /**
     * 销毁资源加载任务
     */
    private void onDestoryLoadTask(){
        if(mLoadTask != null && !mLoadTask.isCancelled()){
            // Passing true lets a running background step be interrupted.
            mLoadTask.cancel(true);
        }
        // Cleared so onAttachedToWindow can tell that no task is running.
        mLoadTask = null;
    }
}
