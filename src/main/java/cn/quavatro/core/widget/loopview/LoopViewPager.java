/*
 * Auto-advancing pager: PlayHandler posts itself on the main looper and turns one page forward
 * each interval, pausing while the view is detached and resuming on attach. Page-change listeners
 * are wrapped so they receive item indexes from a LoopPagerAdapter, and the wrappers are kept in a
 * map so removal still works.
 */
package cn.quavatro.core.widget.loopview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.quavatro.core.widget.loopview.adapter.LoopPagerAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * ViewPager of a LoopPagerAdapter that turns to the next page by itself while playing. Page
 * listeners hear item positions (page % item count) rather than page positions.
 */
public class LoopViewPager extends ViewPager {

    /**
     * Turns the pager to its next page every interval while playing and attached.
     */
    public class PlayHandler extends Handler implements Runnable {
        public boolean playing;
        /**
         * Delay between turns in milliseconds, read at each posting, so a change takes effect from
         * the next tick.
         */
        public long interval = 3600;

        public PlayHandler() {
            super(Looper.getMainLooper());
        }

        public void setPlaying(boolean playing) {
            this.playing = playing;
            // Dropping any pending tick first means repeated calls never leave two ticks in
            // flight, and a restart waits a full interval.
            removeCallbacks(this);
            if (playing) {
                postDelayed(this, interval);
            }
        }

        public boolean isPlaying() {
            return playing;
        }

        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (playing && isAttachedToWindow() && adapter != null && adapter.getCount() > 1) {
                // The modulo wraps the last page back to page 0; with a LoopPagerAdapter the count
                // is LOOP_COUNT, so this wrap happens only at page 99999.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            // The tick is posted again even when the turn was skipped, for example with one page
            // or no adapter, so play picks up once the pager fills.
            if (playing) {
                postDelayed(this, interval);
            }
        }
    }

    public final PlayHandler playHandler = new PlayHandler();
    public final Map<OnPageChangeListener, OnPageChangeListener> listeners = new HashMap<>();

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayHandler getPlayHander() {
        return playHandler;
    }

    /**
     * The item shown, as an index into the adapter's items.
     */
    public int getRealItem() {
        PagerAdapter adapter = getAdapter();
        // With 3 items, page 7 shows item 7 % 3 = 1; any other adapter's page positions are
        // returned unchanged.
        return adapter instanceof LoopPagerAdapter ? ((LoopPagerAdapter<?, ?>) adapter).getRealPosition(getCurrentItem()) : getCurrentItem();
    }

    public int toRealPosition(int position) {
        PagerAdapter adapter = getAdapter();
        return adapter instanceof LoopPagerAdapter ? ((LoopPagerAdapter<?, ?>) adapter).getRealPosition(position) : position;
    }

    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        OnPageChangeListener wrapper = new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(toRealPosition(position), positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(toRealPosition(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        };
        listeners.put(listener, wrapper);
        super.addOnPageChangeListener(wrapper);
    }

    @Override
    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        OnPageChangeListener wrapper = listeners.remove(listener);
        // A listener never passed through addOnPageChangeListener has no wrapper and is removed as
        // given.
        super.removeOnPageChangeListener(wrapper != null ? wrapper : listener);
    }

    @Override
    protected void onDetachedFromWindow() {
        playHandler.removeCallbacks(playHandler);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (playHandler.playing) {
            playHandler.setPlaying(true);
        }
    }
}
