/*
 * Endless banner pager: it starts deep inside a huge index range so it can scroll either way,
 * advances itself on a Handler timer, and fixes its height from the first measured page. Two flags
 * split auto-play: mIsAutoPlay is the caller's wish, reapplied on attach, on becoming visible and
 * after a swipe settles, while mAutoPlayStatus is what is actually running. Dragging, detaching or
 * hiding stop the timer. The optional stretched-page mode adds CustomTransformer and unclips the
 * parent, so the view must already have a ViewGroup parent when it is toggled.
 */
package cn.quavatro.base.widget.loopview.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import cn.quavatro.base.widget.loopview.adapter.LoopPagerAdapter;
import cn.quavatro.base.widget.loopview.scroller.LoopSpeedScroller;
import cn.quavatro.base.widget.loopview.transformer.CustomTransformer;

import java.util.List;

/**
 * 类功能：调整加载item高度，增加图片轮播类型，增加自动轮播控制
 */
public class LoopViewPager extends androidx.viewpager.widget.ViewPager {

    /**
     * When false, both touch handlers refuse every event, but auto-play still moves pages.
     */
    private boolean mScrollable = true;
    private boolean mIsAutoPlay = true; //页面状态是否支持自动轮播
    /**
     * Only while this is true does a handler tick advance the page and queue the next tick.
     */
    private boolean mAutoPlayStatus = false; //当前是否正在自动轮播
    private int mAutoPlayDuration = 3600; //默认轮播间隔
    private boolean mIsOpenMZEffect = false;//是否拉长pageview，实现分页器效果
    /**
     * Stays -1 until the first measure with a child; after that the stored EXACTLY spec is reused
     * on every later measure, even if page content changes.
     */
    private int mHeightMeasureSpec = -1; //固化ViewPager 的最大高度
    private static final int WHAT_AUTO_PLAY = 1000; //自动轮播消息

    public LoopViewPager(Context context) {
        super(context);
        init();
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    //是否拉长pageview，实现分页器效果
    public void setMZEffectStatus(boolean status){
        if(status == mIsOpenMZEffect){
            return;
        }
        mIsOpenMZEffect = status;
        // Keeping three pages laid out on each side and letting the parent draw outside the
        // pager's bounds makes the scaled neighbours visible at the edges.
        if(mIsOpenMZEffect) {
            //preLoad
            setOffscreenPageLimit(3);
            //拉长
            setPageTransformer(false,new CustomTransformer());
            //联动
            ((ViewGroup) this.getParent()).setClipChildren(false);
        }else {
            setPageTransformer(false,null);
            ((ViewGroup) this.getParent()).setClipChildren(true);
        }
    }

    /**
     * 1200 ms is the length of each page-change animation, separate from the interval between
     * auto-play ticks.
     */
    private void init() {
        //设置翻页动画时长
        LoopSpeedScroller.setSliderTransformDuration(this, 1200);
    }

    public int getDuration(){
        return mAutoPlayDuration;
    }

    public void setDuration(int duration){
        // Values under 100 ms are ignored, so setDuration(50) keeps the previous interval.
        if(duration > 99){
            mAutoPlayDuration = duration;
        }
    }

    //------------------------------------------------- 自动轮播控制 -------------------------------------------------
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setCurrentAutoPlayStatus(mIsAutoPlay);
        addOnPageChangeListener(mOnPageChangeListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping here removes the queued tick, so the handler does not keep scrolling a view
        // that is off the window.
        setCurrentAutoPlayStatus(false);
        removeOnPageChangeListener(mOnPageChangeListener);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if(visibility == VISIBLE){
            setCurrentAutoPlayStatus(mIsAutoPlay);
        }else {
            setCurrentAutoPlayStatus(false);
        }
    }

    //------------------------------------------------- 控制触摸、滑动、自动轮播逻辑 -------------------------------------------------

    public void setAutoPlayStatus(boolean status){
        // Storing the wish first means later attach, visibility and settle events honour it.
        mIsAutoPlay = status;
        setCurrentAutoPlayStatus(status);
    }

    private void setCurrentAutoPlayStatus(boolean play){
        if(mAutoPlayStatus == play){
            return;
        }
        // With no adapter the flag stays false even when play is true, so a later call from
        // setAdapter can still start the timer.
        mAutoPlayStatus = play && getAdapter() != null;
        if(mAutoPlayStatus){
            //mAutoPlayStatus为true时需要通过handle 自动轮播
            addAutoPlayTask();
        }else{
            mHandle.removeMessages(WHAT_AUTO_PLAY);
        }
    }

    //1.能否触摸
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(mScrollable) {
            // With no children there is no page to drag, so the event is refused instead of being
            // passed on.
            if (getCurrentItem() == 0 && getChildCount() == 0){
                return false;
            }
            return super.onTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(mScrollable) {
            if (getCurrentItem() == 0 && getChildCount() == 0){
                return false;
            }
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    public void setScrollable(boolean scrollable) {
        this.mScrollable = scrollable;
    }

    //2.是否触发页面变化事件
    private OnPageChangeListener mOnPageChangeListener = new OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // A drag pauses the timer; settling restarts it with a fresh full delay, so the next
            // tick never follows a swipe too quickly. The pager's own scroll from a tick is
            // already playing, so its settle changes nothing.
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动
                    setCurrentAutoPlayStatus(false);
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:// 界面切换
                    setCurrentAutoPlayStatus(mIsAutoPlay);
                    break;
            }
        }
    };

    //3.循环轮播事件发送

    public void setAdapter(LoopPagerAdapter adapter){
        // Integer.MAX_VALUE / 2 is 1073741823; subtracting the remainder rounds down to a multiple
        // of the data size, e.g. size 5 gives 1073741820, so the start index is 0 modulo the size.
        // Empty or null data skips repositioning and auto-play.
        super.setAdapter(adapter);
        if (adapter != null && adapter.getDatas().size() > 0) {
            //从中间位置开始，保证可以向两侧循环
            int first = (Integer.MAX_VALUE / 2);
            int firstIndex = first - first % adapter.getDatas().size();
            setCurrentItem(firstIndex);
            //开启轮播
            setCurrentAutoPlayStatus(mIsAutoPlay);
        }
    }

    @Override
    public LoopPagerAdapter getAdapter(){
        return (LoopPagerAdapter)super.getAdapter();
    }

    public void updateDatas(List datas) {
        LoopPagerAdapter adapter = this.getAdapter();
        if(adapter == null){
            //adapter为空，又需要updateDatas 说明上层调用错误
            return;
        }
        // The index is read before the data changes so the reset below can check it.
        int current = getCurrentItem();
        adapter.getDatas().clear();
        if (datas != null) {
            adapter.getDatas().addAll(datas);
        }
        adapter.notifyDataSetChanged();
        // Only a pager still near the start (index under 100) is moved to 100 rounded down to a
        // multiple of the new size, e.g. size 3 gives 99 and size 7 gives 98; a pager deep in the
        // range keeps its index.
        if (datas != null && datas.size() > 0 && current < 100){
            //有数据更新，由于长度发生变化，需要重新设置
            int first = 100;
            int firstIndex = first - first % adapter.getDatas().size();
            setCurrentItem(firstIndex);
            //开始自动播放；
            setCurrentAutoPlayStatus(mIsAutoPlay);
        }
    }

    //------------------------------------------------- 自动轮播 -------------------------------------------------
    private void addAutoPlayTask() {
        // Clearing any pending tick first keeps at most one queued, so repeated calls never speed
        // up the rotation.
        mHandle.removeMessages(WHAT_AUTO_PLAY);
        mHandle.sendEmptyMessageDelayed(WHAT_AUTO_PLAY, mAutoPlayDuration);
    }

    /**
     * The no-argument Handler uses the Looper of the thread that builds the view.
     */
    private Handler mHandle = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(mAutoPlayStatus){
                // Moving one index forward with smooth scrolling keeps looping because the range
                // is so large.
                setCurrentItem(getCurrentItem()+1, true);
                addAutoPlayTask();
            }
        }
    };

    //------------------------------------------------- 测量 -------------------------------------------------

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(mHeightMeasureSpec > 0){
            heightMeasureSpec = mHeightMeasureSpec;
        }else if(getChildCount() > 0){
            View child = getChildAt(0);
            // 不限高度的方式对view进行初次测量
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // The first child is measured with unlimited height and the pager is set 8% taller,
            // e.g. a 500 px page gives an exact 540 px pager.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)(child.getMeasuredHeight()*1.08F), MeasureSpec.EXACTLY);
            mHeightMeasureSpec = heightMeasureSpec;
        }
        // 最后用前面测量出来的高度进行重新设置。
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
