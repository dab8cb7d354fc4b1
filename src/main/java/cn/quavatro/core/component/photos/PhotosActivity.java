/*
 * Swipeable viewer for a list of image urls, with a page counter, a back button and a download
 * button for the current page. start puts the chosen url and the whole list in the intent, and
 * canCreate accepts the intent only if the list is non-empty. initViews wires the pager to a
 * PhotoPagerAdapter, and initData fills the adapter and jumps to the chosen url. Swiping to a new
 * page refreshes the "n / total" label, and saved state keeps the list and the current index. A
 * download click asks for permission, and onDownloadConfirmed then downloads the url captured when
 * the button was clicked.
 */
package cn.quavatro.core.component.photos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import photoview.DownloadButtonCallback;
import photoview.PhotoPagerAdapter;
import photoview.PhotoPermissionCallback;

import cn.quavatro.core.R;
import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.core.module.download.DownloadService;
import cn.quavatro.core.module.permissions.PermissionRequester;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import app.manager.ServiceLocator;

import resource.ClickGuard;
import systembar.NavigationBarHeight;

import downloader.DownloadTask;

public class PhotosActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    public String iconUrl;
    public TextView numberView;
    public TextView downloadView;
    public ViewPager pager;
    public PhotoPagerAdapter adapter;
    public ArrayList<String> icons;

    @Override
    public int getLayoutId() {
        return R.layout.activity_photos_view;
    }

    /**
     * Example: icons a, b and c with iconUrl b select index 1 and show 2 / 3, while a url not in
     * the list falls back to the first page.
     */
    @Override
    public void initData() {
        // Skipped when initViews has not created the pager and adapter.
        if (adapter == null || pager == null) {
            return;
        }
        adapter.getItems().addAll(icons);
        adapter.notifyDataSetChanged();
        int pos = icons.indexOf(iconUrl);
        if (pos < 0) {
            pos = 0;
        }
        // Passing false jumps to the page without a scroll animation.
        pager.setCurrentItem(pos, false);
        updatePageNumber();
    }

    @Override
    public void applyStatusBarStyle(NavigationBarHeight helper) {
        helper.setImmersive(getWindow());
        helper.setLightStatusBar(getWindow(), false);
        helper.setNavigationBarColor(getWindow(), Color.BLACK);
        helper.setLightNavigationBar(getWindow(), false);
    }

    @Override
    public void initViews() {
        numberView = findViewById(R.id.num);
        downloadView = findViewById(R.id.download);
        pager = findViewById(R.id.viewPager);
        downloadView.setOnClickListener(this);
        pager.addOnPageChangeListener(this);
        adapter = new PhotoPagerAdapter();
        pager.setAdapter(adapter);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public boolean canCreate(Bundle savedInstanceState) {
        return parseIntent(getIntent());
    }

    // Called from the permission callback once the request has been answered.
    public static void onDownloadConfirmed(PhotosActivity activity, String url, Boolean isPermitted) {
        activity.startDownload(url, isPermitted);
    }

    public final void startDownload(String url, Boolean isPermitted) {
        // A null or false answer leaves the button enabled and downloads nothing.
        if (!Boolean.TRUE.equals(isPermitted)) {
            return;
        }
        // A disabled button takes no further clicks while the download runs, and the button is
        // handed to DownloadButtonCallback.
        downloadView.setEnabled(false);
        DownloadService.requestDownload(this, new DownloadTask(2, url), new DownloadButtonCallback(downloadView));
    }


    public static void start(Context context, String iconUrl, ArrayList<String> icons) {
        if (TextUtils.isEmpty(iconUrl) || context == null) {
            return;
        }
        boolean isActivityContext = context instanceof Activity;
        Intent intent = new Intent(context, PhotosActivity.class);
        intent.putExtra("icon", iconUrl);
        intent.putStringArrayListExtra("icons", icons);
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity. Only Activity
        // contexts get the fade transition.
        if (!isActivityContext) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (isActivityContext) {
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * parse intent.
     *
     * @param intent intent
     * @return whether the intent carries at least one icon
     */
    public boolean parseIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        iconUrl = intent.getStringExtra("icon");
        icons = intent.getStringArrayListExtra("icons");
        // An absent or empty list rejects the intent. The chosen url may be missing, in which case
        // the first page is shown.
        return icons != null && icons.size() > 0;
    }


    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public boolean onSaveState(Bundle outState, HashMap<String, Serializable> data) {
        // Nothing is saved without a list or a pager. Otherwise the list and the current index go
        // into the shared map.
        if (icons == null || icons.size() < 1 || pager == null) {
            return false;
        }
        data.put("icons", icons);
        data.put("current", pager.getCurrentItem());
        return true;
    }

    @Override
    public boolean onRestoreState(Bundle savedInstanceState, HashMap<String, Serializable> data) {
        if (pager == null || adapter == null) {
            return false;
        }
        int pos = 0;
        // A missing or mistyped entry is swallowed. For example, if "current" is absent, unboxing
        // null throws after icons was read, so the list comes back at page 0.
        try {
            icons = (ArrayList<String>) data.get("icons");
            pos = (int) data.get("current");
        } catch (Exception ignore) {
        }
        if (icons == null || icons.size() < 1) {
            return false;
        }
        // Items are added to whatever the adapter already holds, then shown at the saved index.
        adapter.getItems().addAll(this.icons);
        adapter.notifyDataSetChanged();
        if (pos < 0) {
            pos = 0;
        }
        pager.setCurrentItem(pos, false);
        this.updatePageNumber();
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike initData, this clears the adapter first, so the new list replaces the old one.
        if (parseIntent(intent) && adapter != null && adapter.getItems() != null && icons != null) {
            adapter.getItems().clear();
            adapter.getItems().addAll(this.icons);
            adapter.notifyDataSetChanged();
            int pos = icons.indexOf(iconUrl);
            if (pos < 0) {
                pos = 0;
            }
            pager.setCurrentItem(pos, false);
            updatePageNumber();
        }
    }

    public final void updatePageNumber() {
        if (numberView != null && pager != null && adapter != null) {
            // The pager index is zero-based, so index 0 of five items reads 1 / 5.
            String content = ((pager.getCurrentItem() + 1) + " / " + adapter.getCount());
            numberView.setText(content);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the label in step with swipes, because setCurrentItem calls also end here.
        this.updatePageNumber();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back is handled before the click guard, so it is never throttled.
        if (id == R.id.back) {
            this.finish();
            return;
        }
        String icon = null;
        // If reading the current item fails, for example because onDestroy cleared the adapter,
        // icon stays null and the click is ignored.
        try {
            icon = adapter.getItemAt(pager.getCurrentItem());
        } catch (Exception ignore) {

        }
        if (ServiceLocator.get(ClickGuard.class).isFastClick() || downloadView == null || TextUtils.isEmpty(icon)) {
            return;
        }
        // The callback carries the url of the page shown at click time, so a later swipe does not
        // change what gets downloaded.
        PermissionRequester.request(this, new PhotoPermissionCallback(PhotosActivity.this, icon));
    }

    @Override
    public void onDestroy() {
        // The listener and adapter are detached, and the adapter released, before the fields are
        // cleared, so later callbacks fall through their null checks.
        if (pager != null) {
            pager.removeOnPageChangeListener(this);
            pager.setAdapter(null);
        }
        if (adapter != null) {
            adapter.release();
        }
        adapter = null;
        pager = null;
        super.onDestroy();
    }
}
