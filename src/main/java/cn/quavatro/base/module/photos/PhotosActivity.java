/*
 * Swipeable full-screen viewer for a list of image URLs. start passes the tapped URL as "icon" and
 * the list as "icons". onCreate reads them and finishes if both are missing, and onNewIntent
 * reloads them into the views that already exist. initContentView must run before initView because
 * it creates the pager and its adapter: the adapter recycles page views, each holding a zoomable
 * photo that closes the viewer on tap. initView replaces mIcons, refreshes the pages, jumps to the
 * page whose URL equals "icon", and updates the "current/total" counter. The download button saves
 * the image of the page on screen.
 */
package cn.quavatro.base.module.photos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.quavatro.base.R;
import cn.quavatro.base.core.download.IDownloadCallback;
import cn.quavatro.base.core.log.ELog;
import cn.quavatro.base.core.ui.activity.BaseActivity;
import cn.quavatro.base.module.photos.utils.PhotoUtils;
import cn.quavatro.base.utills.StatusBarUtil;
import cn.quavatro.base.utills.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.relex.photodraweeview.OnPhotoTapListener;
import me.relex.photodraweeview.PhotoDraweeView;

public class PhotosActivity extends BaseActivity {

    public static void start(Context context, String iconUrl, ArrayList<String> iconUrls){
        // An empty iconUrl stops the launch even if iconUrls has entries.
        if (TextUtils.isEmpty(iconUrl) || context==null){
            return;
        }
        boolean isActivity = (context instanceof Activity);
        final Intent intent = new Intent(context, PhotosActivity.class);
        intent.putExtra("icon", iconUrl);
        // A null list is allowed; initView then shows the single icon.
        intent.putStringArrayListExtra("icons", iconUrls);
        //判断是否需要激活栈
        if (!isActivity){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        //判断是否需要启用动画
        context.startActivity(intent);
        // The fade override is only possible when the context is an Activity.
        if (isActivity){
            ELog.e("启动Photo");
            ((Activity)context).overridePendingTransition(R.anim.fade_in,R.anim.fade);
        }
    }

    /**
     * Starts empty and is replaced by initView; the adapter, the download button and the counter
     * all read it.
     */
    private List<String> mIcons = new ArrayList<>();
    TextView mDownloadBtn;
    private ViewPager mViewPager;
    private TextView mNum;

    /**
     * Empty and without a super call, so BaseActivity's onPreResume step is skipped.
     */
    @Override
    protected void onPreResume() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentStatus(this);
        StatusBarUtil.setStatusBarDarkTheme(this,false);
        // A rejected intent finishes the activity before any layout exists.
        if (!initInetnt(getIntent(),true)){
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses the pager built in onCreate; if the new intent is rejected, the current pages
        // stay as they are and the activity is not finished.
        initInetnt(intent,false);
    }

    private boolean initInetnt(Intent intent, boolean showContentView) {
        if (intent==null){
            return false;
        }
        final String icon = intent.getStringExtra("icon");
        final List<String> icons = intent.getStringArrayListExtra("icons");
        // Accepted when either value is present, e.g. icon null with icons ["a","b"] passes, while
        // icon null with an empty list fails.
        if (icon==null && (icons==null || icons.size()<1)){
            return false;
        }
        if (showContentView){
            initContentView();
        }
        initView(icon,icons);
        return true;
    }

    @Override
    protected int getLayoutViewId() {
        // Returns 0; the layout is set in initContentView.
        return 0;
    }

    protected void initContentView() {
        setContentView(R.layout.activity_photos_view);
        mNum = findViewById(R.id.num);
        mDownloadBtn = findViewById(R.id.download);
        mDownloadBtn.setOnClickListener(v -> {
            // The modulo keeps the index inside mIcons; initView always leaves at least one URL
            // there when it is reached from initInetnt.
            PhotoUtils.downloadImage(mCtx, mIcons.get(mViewPager.getCurrentItem()%mIcons.size()), new IDownloadCallback() {
                @Override
                public void onStart() {
                    mDownloadBtn.setEnabled(false);
                }

                @Override
                public boolean onFinish(File file) {
                    mDownloadBtn.setEnabled(true);
                    if (file!=null){
                        ToastUtil.s("图片保存至:"+file.getAbsolutePath());
                    }
                    return false;
                }

                @Override
                public void onProgress(float progress, long max) {

                }

                @Override
                public void onError(String error) {
                    mDownloadBtn.setEnabled(true);
                    ToastUtil.s("图片下载失败:"+error);
                }
            });
        });
        mViewPager = findViewById(R.id.viewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the counter in step with swipes.
                updateNum();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mViewPager.setAdapter(new PagerAdapter() {

            // Views removed in destroyItem are kept here, and instantiateItem reuses them before
            // inflating new ones.
            private LinkedList<View> mViewCache = new LinkedList<>();
            private LayoutInflater mLayoutInflater = getLayoutInflater();

            @Override
            public int getCount() {
                return (mIcons == null ? 0 : mIcons.size());
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                View view = (View) object;
                container.removeView(view);
                if (this.mViewCache != null) {
                    this.mViewCache.add(view);
                }
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View rootView;
                ViewHolder holder;
                if (mViewCache != null && mViewCache.size() >= 1) {
                    rootView = this.mViewCache.removeFirst();
                    // A recycled view carries the ViewHolder set in its tag at first inflation,
                    // and its tap listeners are already attached.
                    holder = (ViewHolder) rootView.getTag();
                } else {
                    rootView = this.mLayoutInflater.inflate(R.layout.item_photo_view, null, false);
                    PhotoDraweeView view = rootView.findViewById(R.id.photo_drawee_view);
                    holder = new ViewHolder();
                    holder.view = view;
                    rootView.setTag(holder);
                    holder.view.setOnPhotoTapListener(new OnPhotoTapListener() {
                        @Override
                        public void onPhotoTap(View view, float x, float y) {
                            onBackPressed();
                        }
                    });
                    holder.view.setOnViewTapListener((v,x,y)->{
                        onBackPressed();
                    });
                }
                // Replaces whatever image a recycled view showed before.
                holder.view.setPhotoUri(Uri.parse(mIcons.get(position)));
                // MATCH_PARENT for width and height. The view was inflated without a
                // parent, so it has no layout params of its own.
                container.addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return rootView;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page object is the root view returned by instantiateItem.
                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {
                // Pages are rebuilt on notifyDataSetChanged so they show the current mIcons.
                return POSITION_NONE;
            }

            final class ViewHolder {
                public PhotoDraweeView view;

                ViewHolder() {
                }
            }
        });
    }

    private void updateNum() {
        // The counter is 1-based: current item 0 of 5 icons shows "1/5".
        mNum.setText((1+mViewPager.getCurrentItem())+"/"+mIcons.size());
    }

    protected void initView(String iconUrl, List<String> iconUrls) {
        if (iconUrls==null){
            iconUrls = new ArrayList<>();
        }
        // An empty list gets the single iconUrl, so the pager has at least one page; initInetnt
        // already ruled out a null iconUrl with an empty list.
        if (iconUrls.size()<1){
            iconUrls.add(iconUrl);
        }
        mIcons = iconUrls;
        // Together with POSITION_NONE, this rebuilds every page when onNewIntent brings a new
        // list.
        if (mViewPager.getAdapter()!=null){
            mViewPager.getAdapter().notifyDataSetChanged();
        }
        if (iconUrl!=null){
            // The first matching URL wins; if none matches, the current item is left as it is.
            for (int i = 0; i < mIcons.size(); i++) {
                if (iconUrl.equals(mIcons.get(i))){
                    mViewPager.setCurrentItem(i, false);
                    break;
                }
            }
        }
        // Moving to the page already shown fires no onPageSelected, so the counter is refreshed
        // directly here.
        updateNum();
    }


    @Override
    public void finish() {
        super.finish();
        // Fade is applied on every finish, including the early one in onCreate.
        overridePendingTransition(R.anim.fade, R.anim.fade_out);
    }


}
