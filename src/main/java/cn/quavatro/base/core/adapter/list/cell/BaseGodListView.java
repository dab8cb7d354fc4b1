/*
 * A renderer for one row type of GodListAdapter. Subclasses create the holder and bind a model of
 * type T. The adapter passes the raw item to getView, which casts it to T and to the holder type
 * before calling getModelView. isModelView decides whether this renderer applies, using T found by
 * reflection.
 */
package cn.quavatro.base.core.adapter.list.cell;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.quavatro.base.core.adapter.list.GodListAdapter;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;

public abstract class BaseGodListView<T, VH extends GodListAdapter.ViewHolder> {

    protected LayoutInflater mLayoutInflater;
    protected Activity mUI;
    protected String TAG = this.getClass().getSimpleName();

    public BaseGodListView(Activity ui) {
        mUI = ui;
        mLayoutInflater = ui.getLayoutInflater();
    }

    public abstract GodListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type);

    /**
     * The unchecked casts hold because the adapter only sends items for which isModelView returned
     * true.
     */
    public void getView(GodListAdapter.ViewHolder holder, Serializable obj, int position, View convertView) {
        getModelView((VH) holder, (T) obj, position, convertView);
    }

    protected abstract void getModelView(VH viewHolder, T model, int position,View view);

    /**
     * Drops the Activity references, so showToast must not be called after exit.
     */
    public void exit(){
        mLayoutInflater = null;
        mUI = null;
    }

    public void showToast(String msg) {
        Toast.makeText(mUI.getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
    }

    private Class<T> mModelClass = null;
    public Class<T> getModelClass() {
        if (mModelClass == null) {
            // Reads the first type argument of the direct superclass, so subclasses must extend
            // BaseGodListView directly with concrete type arguments. The result is cached after
            // the first call.
            mModelClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        }
        return mModelClass;
    }

    public boolean isModelView(Object obj) {
        return getModelClass().isInstance(obj);
    }

}
