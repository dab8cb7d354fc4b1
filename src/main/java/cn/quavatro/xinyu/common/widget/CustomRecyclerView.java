/*
 * Reports taps and long presses on RecyclerView items to an OnItemClickListener.
 * setOnItemClickListener keeps the listener and hands it, weakly held, to a lazily created item
 * touch wrapper registered on the view. That wrapper passes each touch event first to the gesture
 * listener, which records the down point, then to a GestureDetectorCompat whose tap and long-press
 * callbacks find the child under the finger and call the listener. Detaching removes and destroys
 * the wrapper; attaching rebuilds it if a listener is kept.
 */
package cn.quavatro.xinyu.common.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public class CustomRecyclerView extends RecyclerView {

    private OnRecyclerItemClickListener mOnRecyclerItemClickListener;
    /**
     * Survives detach, so onAttachedToWindow can give it to a rebuilt wrapper.
     */
    private OnItemClickListener mOnItemClickListener;

    public CustomRecyclerView(@NonNull Context context) {
        super(context);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Passing null still creates the wrapper and clears its old listener reference, so taps and
     * long presses are ignored.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        mOnItemClickListener = listener;
        getOnRecyclerItemClickListener().setListener(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Nothing is registered on attach when no listener was set or it was set to null.
        if(mOnItemClickListener!=null){
            getOnRecyclerItemClickListener().setListener(mOnItemClickListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching removes and destroys the touch wrapper. After reattaching, onAttachedToWindow
        // creates and registers a new one with the kept listener.
        if(mOnRecyclerItemClickListener!=null){
            removeOnItemTouchListener(mOnRecyclerItemClickListener);
            mOnRecyclerItemClickListener.destory();
            mOnRecyclerItemClickListener = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Creates and registers the wrapper only when none exists; later calls return the same one.
     */
    private OnRecyclerItemClickListener getOnRecyclerItemClickListener(){
        if(mOnRecyclerItemClickListener==null){
            mOnRecyclerItemClickListener = new OnRecyclerItemClickListener(this);
            addOnItemTouchListener(mOnRecyclerItemClickListener);
        }
        return mOnRecyclerItemClickListener;
    }


    public interface OnItemClickListener{
        /**
         * position comes from getChildLayoutPosition of the touched child.
         */
        void onItemClick(View view,ViewHolder holder,int position);
        void onLongClick(View view,ViewHolder holder,int position);
    }


    private static class OnRecyclerItemClickListener implements RecyclerView.OnItemTouchListener{

        private ItemTouchHelperGestureListener mItemTouchHelperGestureListener;
        private GestureDetectorCompat mGestureDetector;
        public OnRecyclerItemClickListener(RecyclerView recyclerView) {
            mItemTouchHelperGestureListener = new ItemTouchHelperGestureListener(recyclerView);
            mGestureDetector = new GestureDetectorCompat(recyclerView.getContext(),mItemTouchHelperGestureListener);
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            // The down point is recorded before the detector sees the event, so onSingleTapUp
            // compares against the current gesture's start.
            mItemTouchHelperGestureListener.onTouchEvent(e);
            mGestureDetector.onTouchEvent(e);
            // Returning false never takes the gesture from children or scrolling; the wrapper only
            // observes.
            return false;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            mItemTouchHelperGestureListener.onTouchEvent(e);
            mGestureDetector.onTouchEvent(e);
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }

        /**
         * A null listener only clears the old reference, leaving a cleared WeakReference whose
         * get() yields null, so both callbacks exit early.
         */
        public void setListener(OnItemClickListener listener){
            if(mItemTouchHelperGestureListener==null){
                return;
            }
            if(mItemTouchHelperGestureListener.listener!=null){
                mItemTouchHelperGestureListener.listener.clear();
            }
            if(listener!=null){
                // The listener is held weakly here, and the outer view keeps the strong reference.
                mItemTouchHelperGestureListener.listener = new WeakReference<>(listener);
            }
        }

        /**
         * Afterwards setListener returns at once; the view drops this instance right after calling
         * it.
         */
        public void destory(){
            if(mItemTouchHelperGestureListener!=null){
                mItemTouchHelperGestureListener.destory();
            }
            mItemTouchHelperGestureListener = null;
            mGestureDetector = null;
        }

        private static class ItemTouchHelperGestureListener extends GestureDetector.SimpleOnGestureListener{
            final WeakReference<RecyclerView> reference;
            WeakReference<OnItemClickListener> listener;
            final PointF mInitPoint = new PointF();


            public ItemTouchHelperGestureListener(RecyclerView recyclerView) {
               reference = new WeakReference<>(recyclerView);
            }

            public void onTouchEvent(MotionEvent event){
                if(event.getActionMasked()==MotionEvent.ACTION_DOWN){
                    mInitPoint.set(event.getRawX(),event.getRawY());
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                RecyclerView recyclerView = reference==null?null:reference.get();
                OnItemClickListener listener = this.listener==null?null:this.listener.get();
                // A tap counts only if the finger moved at most 10 raw pixels on each axis: down
                // at (100,200), up at (108,213) fails since 13 > 10.
                if (recyclerView == null
                        || listener == null
                        || Math.abs(e.getRawX()-mInitPoint.x)>10
                        || Math.abs(e.getRawY()-mInitPoint.y)>10) {
                    return false;
                }
                // The movement check uses raw screen coordinates, the hit test the event's
                // view-relative ones.
                View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if(view != null){
                    listener.onItemClick(view,recyclerView.getChildViewHolder(view),recyclerView.getChildLayoutPosition(view));
                }
                // Returns true for any accepted tap, even when no child is under it and the
                // listener is not called.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                RecyclerView recyclerView = reference==null?null:reference.get();
                OnItemClickListener listener = this.listener==null?null:this.listener.get();
                // Unlike taps, long presses have no movement check.
                if (recyclerView == null || listener == null) {
                    return;
                }
                View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if(view != null){
                    listener.onLongClick(
                            view,
                            recyclerView.getChildViewHolder(view),
                            recyclerView.getChildLayoutPosition(view));
                }
            }

            /**
             * Clears both references so later callbacks find null and return.
             */
            public void destory(){
                if(reference!=null){
                    reference.clear();
                }
                if(this.listener!=null){
                    this.listener.clear();
                }
                this.listener = null;
            }
        }

    }
}
