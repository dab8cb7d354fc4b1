/*
 * Scroll listener that asks a weakly held listener to load more items when a RecyclerView nears
 * its bottom. A latch fires the request once and blocks further requests until onLoadComplete is
 * called, and setLoadMode can switch the check off entirely.
 */
package cn.quavatro.xinyu.common.helper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public class RecyclerViewLoadModeHelper extends RecyclerView.OnScrollListener {

    private final WeakReference<LoadmodeListener> mListenerRef;
    private final int mBeforeLoadSpace;
    private boolean mIsBeforeLoadStatus;

    private boolean mIsLoadMode;

    public RecyclerViewLoadModeHelper( LoadmodeListener listener, int beforeLoadSpace){
        // A null listener leaves the reference null, so onScrolled never triggers.
        this.mListenerRef = listener==null?null:new WeakReference<>(listener);
        this.mBeforeLoadSpace = beforeLoadSpace;
        this.mIsLoadMode = true;
    }

    public void onLoadComplete(){
        this.mIsBeforeLoadStatus = false;
    }

    public boolean isLoadMode() {
        return mIsLoadMode;
    }

    public void setLoadMode(boolean loadMode) {
        this.mIsLoadMode = loadMode;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        if(mListenerRef!=null&&mIsLoadMode){
            //处于加载模式，当已划过视图大于等于可划范围时，就触发加载
            //mBeforeLoadSpace 用于提前触发加载
            if(!mIsBeforeLoadStatus&&(recyclerView.computeVerticalScrollExtent()+recyclerView.computeVerticalScrollOffset()+mBeforeLoadSpace)>=recyclerView.computeVerticalScrollRange()){
                // The latch is set even if the listener has been collected, so onLoadComplete is
                // still needed to re-arm it.
                mIsBeforeLoadStatus = true;
                LoadmodeListener loadmodeListener = mListenerRef.get();
                if(loadmodeListener!=null)
                    loadmodeListener.onLoadmode();
            }
        }
    }

    public interface LoadmodeListener{

        /**
         * 开始加载数据
         */
        void onLoadmode();

    }

}
