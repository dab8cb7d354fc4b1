/*
 * Adds loading to the SVG shape view, by key, by http URI or by local URI, and caches the rendered
 * paths in a bitmap. Remote loads run as ShapeLoader tasks from ResourceManager, which call back
 * setResource, while local URIs are parsed at once. setShape drops the cache and asks for a new
 * layout, and onDraw renders through the superclass into the cache, then draws that bitmap.
 */
package cn.quavatro.drawing.board.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;

import cn.quavatro.base.utills.Md5;
import cn.quavatro.drawing.board.bean.resource.SVGBean;
import cn.quavatro.drawing.board.resource.ResourceLoader;
import cn.quavatro.drawing.board.resource.ResourceManager;
import cn.quavatro.drawing.board.resource.impl.ShapeLoader;
import cn.quavatro.drawing.board.utils.SVGParser;

public class SvgShapeLoadView extends SvgShapeView implements ResourceLoader.ResourceView<SVGBean> {

    private Uri mShapeUri;
    private AsyncTask mLoadTask;
    private Bitmap mCache;

    public SvgShapeLoadView(Context context) {
        super(context);
    }

    public SvgShapeLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SvgShapeLoadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SvgShapeLoadView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setShapeKey(String key) {
        // The key is kept as a xinyu.key URI in mShapeUri. Uri.parse builds a new object each
        // time, so the identity check returns early only when the key is empty and no URI is
        // stored.
        Uri uri = TextUtils.isEmpty(key) ? null : Uri.parse("xinyu.key://" + key);
        if(uri == mShapeUri){
            return;
        }
        mShapeUri = uri;
        onDestoryLoadTask();
        // Set directly rather than through setShape, so the old cache survives until the next
        // shape or detach. onDraw draws nothing meanwhile.
        mShapeData = null;
        mLoadTask = ResourceManager.get().loadResource(ShapeLoader.class,key,this);
        mLoadTask.execute();
    }


    public void setShapeUri(Uri path) {
        if(path == mShapeUri){
            return;
        }
        mShapeUri = path;
        onDestoryLoadTask();
        mShapeData = null;
        if (path == null || TextUtils.isEmpty(path.toString())) {
            invalidate();
            return;
        }
        // Lowercased, so both HTTP and https go to the loader, keyed by the MD5 of the URI string.
        if(path.toString().toLowerCase().startsWith("http")) {
            mLoadTask = ResourceManager.get().loadResource(ShapeLoader.class, path.toString(), Md5.md5(path.toString()), this);
            mLoadTask.execute();
        }else{
            setShape(SVGParser.parser(getContext(), path));
            invalidate();
        }
    }

    /**
     * 销毁资源加载任务
     */
    private void onDestoryLoadTask(){
        if(mLoadTask != null && !mLoadTask.isCancelled()){
            mLoadTask.cancel(true);
        }
        mLoadTask = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //去除缓存
        destoryCache();
        // A load still pending at detach clears mShapeUri, so setting the same URI or key after
        // reattaching starts a new load instead of returning early.
        if(mLoadTask != null && mShapeData == null){
            mShapeUri = null;
        }
        //释放任务资源
        onDestoryLoadTask();
    }

    @Override
    public void setShape(SVGBean data) {
        // Recycling the cache makes the next onDraw render the new shape.
        destoryCache();
        super.setShape(data);
        // Layout is requested because onMeasure takes the size from the shape when the spec is not
        // EXACTLY.
        requestLayout();
    }

    @Override
    public void setResource(SVGBean data) {
        setShape(data);
    }

    /**
     * 销毁缓存
     */
    protected void destoryCache(){
        if(mCache != null && !mCache.isRecycled()){
            mCache.recycle();
        }
        mCache = null;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (mShapeData == null || !mShapeData.isValid()) {
            return;
        }
        // Paths are rendered once at canvas size. Only destoryCache (new shape or detach) or a
        // change of canvas size forces them to be rendered again.
        if(mCache == null || mCache.isRecycled()
                || mCache.getWidth() != canvas.getWidth() || mCache.getHeight() != canvas.getHeight()){
            destoryCache();
            // Sized to the canvas so the cache can be drawn at 0,0 with no scaling.
            mCache = Bitmap.createBitmap(canvas.getWidth(),canvas.getHeight(),Bitmap.Config.ARGB_8888);
            // Renders the paths into the bitmap at the view's size, using the superclass's
            // per-path colours.
            super.onDraw(new Canvas(mCache));
        }
        canvas.drawBitmap(mCache,0,0,getPaint());
    }
}
