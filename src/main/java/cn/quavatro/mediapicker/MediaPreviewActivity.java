/*
 * Shows the selected media full screen in a ViewPager, with an "n/total" title. The items come
 * through DataStore: Contract.createIntent stores them under "data", and the picker may also store
 * a start index. Leaving by back returns the current page in the "index" extra.
 * Contract.parseResult turns that extra into an Integer, -1 when no OK result arrives, and clears
 * the store entries.
 */
package cn.quavatro.mediapicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.model.media.MediaEntity;

import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.mediapicker.adapter.ImagePreviewAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import common.DataStore;

public class MediaPreviewActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    public ViewPager viewPager;
    public TextView titleText;
    public ImagePreviewAdapter previewAdapter;

    @Override
    public void initData() {
        // Stays -1 when no index was stored. The adapter keeps only the images of the data, and an
        // empty adapter then finishes the activity.
        int index = -1;
        // If a lookup or the adapter constructor throws, previewAdapter keeps the empty adapter
        // from initViews. The count check below then finishes the activity.
        try {
            index = DataStore.getInstance().get(MediaPreviewActivity.class, "index", -1);
            List<MediaEntity> array = DataStore.getInstance().get(MediaPreviewActivity.class, "data", null);
            previewAdapter = new ImagePreviewAdapter(array);
        } catch (Exception ignored) {

        }
        if (previewAdapter.getCount() < 1) {
            finish();
            return;
        }

        viewPager.setAdapter(previewAdapter);
        if (index >= 0) {
            viewPager.setCurrentItem(index, false);
        }
        // The title is 1-based. For example, index 2 of 5 items shows "3/5".
        titleText.setText((viewPager.getCurrentItem() + 1) + "/" + previewAdapter.getCount());
        // Runs only after a successful start. On the early finish above, the entries stay until
        // Contract.parseResult removes them.
        DataStore.getInstance().remove(MediaPreviewActivity.class);
    }

    @Override
    public void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        titleText = findViewById(R.id.title);
        viewPager = findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(this);
        // A placeholder adapter, so previewAdapter is not null before initData replaces it.
        previewAdapter = new ImagePreviewAdapter(new ArrayList<>());
    }

    @Override
    public boolean onSaveState(Bundle outState, HashMap<String, Serializable> args) {
        args.put("index", viewPager.getCurrentItem());
        args.put("data", (Serializable) previewAdapter.getItems());
        // Reports nothing worth restoring when there are no items.
        return previewAdapter.getCount() > 0;
    }

    @Override
    public void onBackPressed() {
        // The index is sent back with RESULT_OK even when the page never changed. The picker then
        // scrolls its selection list to it.
        if (viewPager != null) {
            Intent data = new Intent();
            data.putExtra("index", viewPager.getCurrentItem());
            setResult(RESULT_OK, data);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        viewPager.removeOnPageChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (titleText != null) {
            // position is 0-based, so the first page reads "1/total".
            titleText.setText((position + 1) + "/" + previewAdapter.getCount());
        }
    }

    @Override
    public boolean onRestoreState(Bundle savedInstanceState, HashMap<String, Serializable> args) {
        try {
            // The adapter's own list is refilled in place. A missing "data" entry makes addAll
            // throw, and the catch returns false.
            previewAdapter.getItems().clear();
            previewAdapter.getItems().addAll((Collection) args.get("data"));
            previewAdapter.notifyDataSetChanged();

            if (previewAdapter.getCount() < 1) {
                finish();
                return false;
            } else {
                // A missing index fails to unbox here, which the catch turns into a failed
                // restore.
                int index = (Integer) args.get("index");
                if (index >= 0) {
                    viewPager.setCurrentItem(index);
                    titleText.setText((viewPager.getCurrentItem() + 1) + "/" + previewAdapter.getCount());
                }
                return true;
            }
        } catch (Exception ignore) {
            return false;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_media_preview;
    }

    /**
     * The input is the collection to preview. The output is the page index the user left on, or
     * -1.
     */
    public static class Contract extends ActivityResultContract<Collection<? extends MediaEntity>, Integer> {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, Collection<? extends MediaEntity> array) {
            // The items are handed over through the shared store rather than the intent extras
            DataStore.getInstance().put(MediaPreviewActivity.class, "data", array);
            return new Intent(context, MediaPreviewActivity.class);
        }

        @Override
        public Integer parseResult(int resultCode, @Nullable Intent intent) {
            int index = -1;
            if (resultCode == Activity.RESULT_OK && intent != null) {
                index = intent.getIntExtra("index", -1);
            }
            // Clears "data" and any "index" whatever the outcome, so the next launch starts
            // without stale entries.
            DataStore.getInstance().remove(MediaPreviewActivity.class);
            return index;
        }
    }
}
