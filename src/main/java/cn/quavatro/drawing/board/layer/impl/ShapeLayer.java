/*
 * Layer that draws an SVG shape in a child view. addToBoard applies the stored path colors, then
 * picks the shape source, uri first and then key. HTTP uris and keys load asynchronously through
 * ResourceManager, with this layer as the callback that receives setResource; other uris are
 * parsed on the calling thread. Only one load task is held: each new request and each delivered
 * result cancels and drops the previous one.
 */
package cn.quavatro.drawing.board.layer.impl;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.ViewGroup;

import cn.quavatro.base.utills.Md5;
import cn.quavatro.drawing.board.bean.layer.impl.ShapeLayerBean;
import cn.quavatro.drawing.board.bean.resource.SVGBean;
import cn.quavatro.drawing.board.layer.LayerView;
import cn.quavatro.drawing.board.resource.ResourceLoader;
import cn.quavatro.drawing.board.resource.ResourceManager;
import cn.quavatro.drawing.board.resource.impl.ShapeLoader;
import cn.quavatro.drawing.board.utils.SVGParser;
import cn.quavatro.drawing.board.widget.view.SvgShapeView;

import java.util.List;

public class ShapeLayer extends LayerView<ShapeLayerBean> implements ResourceLoader.ResourceView<SVGBean> {

    private SvgShapeView mView;
    /**
     * The current async load, cleared by onDestoryLoadTask.
     */
    private AsyncTask mLoadTask;

    public ShapeLayer(Context context, ShapeLayerBean data) {
        super(context, data);
        mView = new SvgShapeView(getContext());
        addView(mView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasureLayerData(ShapeLayerBean data, int w, int h, float scale) {

    }

    @Override
    public void addToBoard(ViewGroup board, float scale, int width, int height) {
        super.addToBoard(board, scale, width, height);
        // Stored path colors go to the view before any shape is set.
        mView.initPathColors(getData().getColors());
        if (!TextUtils.isEmpty(getData().getUri())) {
            setShapeByUri(getData().getUri());
        } else if (!TextUtils.isEmpty(this.getData().getKey())) {
            setShapeByKey(this.getData().getKey());
        } else {
            // With neither a uri nor a key, the shape is cleared.
            setShapeByUri(null);
        }
    }

    private void setShapeByKey(String key) {
        this.getData().setKey(key);
        // Cancelling first keeps an older load from delivering its shape after this request.
        onDestoryLoadTask();
        if (TextUtils.isEmpty(key)) {
            setResource(null);
        } else {
            mLoadTask = ResourceManager.get().loadResource(ShapeLoader.class, key, this).execute();
        }
    }

    private void setShapeByUri(String uri) {
        this.getData().setUri(uri);
        onDestoryLoadTask();
        if (TextUtils.isEmpty(uri)) {
            setResource(null);
        } else {
            // A case-insensitive check; the loader also receives the uri's MD5 hash.
            if (uri.toLowerCase().startsWith("http")) {
                mLoadTask = ResourceManager.get().loadResource(ShapeLoader.class, uri, Md5.md5(uri), this).execute();
            } else {
                // Non-http uris are parsed synchronously and shown at once.
                setResource(SVGParser.parser(getContext(), Uri.parse(uri)));
            }
        }
    }

    /**
     * 设置形状指定颜色
     *
     * @param index 索引 ,index 0 表示第一个，依次类推
     * @param color 颜色值支持 ARGB
     */
    public void setShapeColor(int index, int color) {
        // Only the bean is changed before the redraw.
        getData().setPathColor(index, color);
        mView.invalidate();
    }

    @Override
    public void setResource(SVGBean data) {
        mView.setShape(data);
        // Drops the task reference once a shape, or null, has been shown.
        onDestoryLoadTask();
    }

    public List<Integer> getPathColors() {
        return mView.getPathColors();
    }


    private void onDestoryLoadTask() {
        if (mLoadTask != null && !mLoadTask.isCancelled()) {
            // cancel(true) may interrupt a running load; the reference is cleared either way.
            mLoadTask.cancel(true);
        }
        mLoadTask = null;
    }
}
