/*
 * Hosts the media picker screen. initData reads a MediaQuery config that the caller placed in
 * DataStore, then loads media buckets on an io thread with MediaBucketLoader and hands them to
 * onNext. onNext fills the pager and the thumbnail navigator. Each chosen item reaches onResult.
 * With max below 2 the screen finishes at once; otherwise the item joins the bottom selection
 * list, up to max. Done writes the selection back into DataStore and returns RESULT_OK. Tapping a
 * selected item opens MediaPreviewActivity. initData uses the adapters and views built in
 * initViews, so initViews must run first.
 */
package cn.quavatro.mediapicker;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.media.MediaBucketLoader;
import app.model.media.BucketEntity;
import app.model.media.MediaEntity;
import mediapicker.MediaQuery;
import mediapicker.ResultCallback;
import app.thumbnail.ThumbNavigatorAdapter;

import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.navigator.NavigatorView;
import cn.quavatro.mediapicker.adapter.MediaPagerFragmentAdapter;
import cn.quavatro.mediapicker.adapter.MediaSelectAdapter;
import cn.quavatro.mediapicker.helper.ItemTouchCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import common.DataStore;
import app.manager.ServiceLocator;

import resource.ClickGuard;
import systembar.NavigationBarHeight;



public class MediaPickerActivity extends BaseActivity implements ResultCallback,
        Observer<List<BucketEntity>>,
        CustomRecyclerView.OnLoadListener,
        View.OnClickListener {

    public ViewPager2 viewPager;
    public MediaPagerFragmentAdapter pagerAdapter;
    public ThumbNavigatorAdapter navigatorAdapter;
    public MediaSelectAdapter selectAdapter;
    public ActivityResultLauncher<Collection<? extends MediaEntity>> previewLauncher;
    /**
     * Null until initData or onRestoreState sets it. updateDoneState reads it without a null
     * check.
     */
    public MediaQuery config;
    public View bottomBar;
    public TextView doneText;
    public TextView selectText;
    public CustomRecyclerView selectRecycler;
    /**
     * Holds the bucket-loading subscription so onDestroy can cancel it. It is cleared when the
     * load completes or fails.
     */
    public Disposable disposable;

    @Override
    public void initData() {
        // A failing lookup leaves config null, which is then treated as invalid input.
        try {
            config = DataStore.getInstance().get(MediaPickerActivity.class, "config", null);
        } catch (Exception ignore) {

        }
        // Drops the consumed entries so a later launch cannot pick up this config.
        DataStore.getInstance().remove(MediaPickerActivity.class);
        // Leaving through onBackPressed sets RESULT_CANCELED before finishing.
        if (config == null || !config.isValid()) {
            onBackPressed();
            return;
        }
        pagerAdapter.setSelected(config.headers());
        pagerAdapter.setWhere(config.query());
        // Multi-select mode, so the bottom bar with the selection list and the done button is
        // shown.
        if (config.max() > 1) {
            bottomBar.setVisibility(View.VISIBLE);
            selectAdapter.setDatas(config.selects() == null ? new ArrayList<>() : config.selects());
            // In full-select mode the text asks for exactly max items; otherwise it states max as
            // the upper bound. Both are formatted with max.
            selectText.setText(String.format(getString(config.isFullSelect() ? R.string.string_select_image_picker_num : R.string.string_msg_max_picker_num), config.max()));
            updateDoneState();
        } else {
            bottomBar.setVisibility(View.GONE);
        }
        // Load the media buckets off the main thread and deliver them back to this observer
        Observable.just(config.query())
                .subscribeOn(Schedulers.io())
                .map(new MediaBucketLoader())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this);
    }

    @Override
    public void applyStatusBarStyle(NavigationBarHeight navigationBarHeight) {
        super.applyStatusBarStyle(navigationBarHeight);
        navigationBarHeight.setStatusBarColor(getWindow(), getResources().getColor(R.color.colorPrimary));
    }

    @Override
    public void initViews() {
        viewPager = findViewById(R.id.viewpager);
        bottomBar = findViewById(R.id.bottom);
        doneText = findViewById(R.id.done);
        selectText = findViewById(R.id.selectText);
        selectRecycler = findViewById(R.id.recyclerSelect);
        NavigatorView navigatorView = findViewById(R.id.navigator);
        pagerAdapter = new MediaPagerFragmentAdapter(this);
        navigatorAdapter = new ThumbNavigatorAdapter();
        selectAdapter = new MediaSelectAdapter();

        selectRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectRecycler.setAdapter(selectAdapter);
        selectRecycler.setOnItemClickListener(this);
        // Hands touch gestures on the selected list to ItemTouchCallback, which works directly on
        // selectAdapter.
        ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchCallback(selectAdapter));
        helper.attachToRecyclerView(selectRecycler);

        findViewById(R.id.back).setOnClickListener(this);
        doneText.setOnClickListener(this);
        viewPager.setAdapter(pagerAdapter);
        navigatorView.setAdapter(navigatorAdapter);
        navigatorView.attachViewPager(viewPager);

        // The preview's result is the page index it closed on, or -1 when it returned no OK
        // result.
        previewLauncher = registerForActivityResult(new MediaPreviewActivity.Contract(), this::scrollSelectToPosition);
    }

    /**
     * A negative position means the preview gave no index, so the list is left where it is.
     */
    public final void scrollSelectToPosition(Integer position) {
        if (position >= 0) {
            selectRecycler.scrollToPosition(position);
        }
    }

    /**
     * Callers pass the item count, so a count of 3 scrolls to index 2, the last item.
     * updateDoneState only calls this when the count is above 0, which keeps the index
     * non-negative.
     */
    public final void smoothScrollSelectToPosition(int position) {
        selectRecycler.smoothScrollToPosition(position - 1);
    }

    /**
     * Each delivery replaces the pager pages and the navigator entries with the same bucket list.
     */
    @Override
    public void onNext(@NonNull List<BucketEntity> buckets) {
        pagerAdapter.updateItems(buckets);
        navigatorAdapter.setItems(buckets);
    }

    /**
     * The selection travels through DataStore under "data", not through the result intent, which
     * carries nothing.
     */
    public final void finishWithResult(List<MediaEntity> array) {
        DataStore.getInstance().put(MediaPickerActivity.class, "data", array);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The button shows count against max. It is enabled when at least one item is chosen and, in
     * full-select mode, only once the count reaches max. For example, with max 9 in full-select
     * mode, 5 selected gives a disabled button. Without full-select, 1 selected enables it.
     */
    public final void updateDoneState() {
        int count = selectAdapter.getItemCount();
        doneText.setText(String.format(getString(R.string.string_select_image_picker_done), count, config.max()));
        doneText.setEnabled(count > 0 && (!config.isFullSelect() || count >= config.max()));
        // The 50 ms delay lets the list lay out the newly added or removed item before scrolling.
        if (selectAdapter.getItemCount() > 0) {
            // Scroll to the last selected item once the list has been laid out
            selectRecycler.postDelayed(() -> smoothScrollSelectToPosition(count), 50);
        }
    }

    @Override
    public boolean onSaveState(Bundle outState, HashMap<String, Serializable> args) {
        // The casts throw if the adapters' lists are not Serializable. The catch then reports that
        // no state was saved.
        try {
            args.put("config", config);
            args.put("selects", (Serializable) selectAdapter.getDatas());
            args.put("buckets", (Serializable) pagerAdapter.getItems());
            args.put("where", pagerAdapter.getWhere());
            args.put("index", viewPager.getCurrentItem());
            return true;
        } catch (Exception ignore) {

        }
        return false;
    }

    /**
     * The cancel result is set before the superclass call finishes the activity.
     */
    @Override
    public void onBackPressed() {
        this.setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // A repeated tap within the ClickGuard window is ignored.
        if (ServiceLocator.get(ClickGuard.class).isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.back) {
            onBackPressed();
        } else if (id == R.id.done) {
            finishWithResult(selectAdapter.getDatas());
        }
    }

    /**
     * The load finished, so there is nothing left to dispose.
     */
    @Override
    public void onComplete() {
        disposable = null;
    }

    @Override
    public void onDestroy() {
        // Cancels a load still in flight so onNext cannot touch views after the activity is gone.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
        super.onDestroy();
    }

    /**
     * A failed load shows nothing. The pager simply keeps its current items.
     */
    @Override
    public void onError(@NonNull Throwable e) {
        disposable = null;
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
        // The bounds check guards against a click that arrives after the item under it was
        // removed.
        if (ServiceLocator.get(ClickGuard.class).isFastClick() || position >= selectAdapter.getItemCount()) {
            return;
        }
        MediaEntity media = selectAdapter.getItem(position);
        if (media == null) {
            return;
        }
        // The touch point is hit-tested against the item's close view to decide between removing
        // and previewing.
        if (holder instanceof MediaSelectAdapter.ViewHodler) {
            // A tap on the close view removes the item, any other tap opens the preview
            if (ServiceLocator.get(ClickGuard.class).isPointInView(((MediaSelectAdapter.ViewHodler) holder).closeView, x, y)) {
                selectAdapter.removeItem(position, true);
                updateDoneState();
            } else if (previewLauncher != null) {
                // The start index is handed over through DataStore. The item list itself is stored
                // by the preview Contract when the launcher builds its intent.
                DataStore.getInstance().put(MediaPreviewActivity.class, "index", position);
                previewLauncher.launch(selectAdapter.getDatas());
            }
        }
    }

    @Override
    public boolean onLongClick(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
        // Returning false leaves long presses unconsumed.
        return false;
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        disposable = d;
    }

    @Override
    public boolean onRestoreState(Bundle savedInstanceState, HashMap<String, Serializable> args) {
        // Steps run in order inside one try. A failing cast, or a missing index that fails to
        // unbox, skips every later step without any message.
        List<BucketEntity> buckets = null;
        try {
            config = (MediaQuery) args.get("config");
            if (config != null) {
                pagerAdapter.setSelected(config.headers());
            }
            buckets = (List<BucketEntity>) args.get("buckets");
            selectAdapter.setDatas((Collection<MediaEntity>) args.get("selects"));
            navigatorAdapter.setItems(buckets);
            pagerAdapter.updateItems(buckets);
            pagerAdapter.setWhere((String) args.get("where"));
            viewPager.setCurrentItem((Integer) args.get("index"), false);

            // An invalid or missing config ends the screen here with finish(), without the
            // explicit RESULT_CANCELED that initData sets.
            if (config == null || !config.isValid()) {
                finish();
            } else {
                if (config.max() > 1) {
                    bottomBar.setVisibility(View.VISIBLE);
                    selectText.setText(String.format(getString(config.isFullSelect() ? R.string.string_select_image_picker_num : R.string.string_msg_max_picker_num), config.max()));
                    updateDoneState();
                } else {
                    bottomBar.setVisibility(View.GONE);
                }
            }
        } catch (Exception ignore) {

        }
        // Reports a successful restore only when a non-empty bucket list came back.
        return buckets != null && buckets.size() > 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_image_picker_extend;
    }

    @Override
    public String[] getPermissions() {
        // From Android 13 (TIRAMISU) on, image access uses READ_MEDIA_IMAGES. Older versions
        // request the storage read and write pair.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{Manifest.permission.READ_MEDIA_IMAGES} : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    @Override
    public void onResult(MediaEntity result) {
        // Results that arrive before a config exists are dropped.
        if (result != null && config != null) {
            // Single-select mode returns the one item at once as a one-element list.
            if (config.max() < 2) {
                List<MediaEntity> array = new ArrayList<>();
                array.add(result);
                finishWithResult(array);
            } else {
                // For example, with max 3 and 3 already chosen, the item is not added and a toast
                // restates the limit.
                if (selectAdapter.getItemCount() < config.max()) {
                    selectAdapter.appendItem(result, true);
                    updateDoneState();
                } else {
                    Toast.makeText(getApplicationContext(), String.format(getString(R.string.string_msg_max_picker_num), config.max()), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
