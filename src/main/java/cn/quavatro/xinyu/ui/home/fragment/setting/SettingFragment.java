/*
 * Settings screen that handles clicks for clearing the image cache, checking for updates, opening
 * the feedback, help and privacy pages, and sharing to several platforms through ShareViewHolder.
 * updateUIInfo runs from initData and again after a cache clear: it measures the Fresco main disk
 * cache and builds a version label on a background thread, then writes both into the layout on the
 * main thread. The version label turns red with fixed text when UpdateManager holds update info,
 * and otherwise shows the installed version name.
 */
package cn.quavatro.xinyu.ui.home.fragment.setting;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.quavatro.base.core.ui.fragment.BaseFragment;
import cn.quavatro.base.module.update.UpdateManager;
import cn.quavatro.base.module.update.bean.UpdateVerBean;
import cn.quavatro.base.utills.AppUtil;
import cn.quavatro.base.utills.ToastUtil;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.common.CommonSettingActivity;
import cn.quavatro.xinyu.ui.holder.impl.ShareViewHolder;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class SettingFragment extends BaseFragment implements View.OnClickListener {
    private ShareViewHolder mShareViewHolder;
    private TextView mCacheSize;



    @Override
    protected void initView(ViewGroup viewGroup, Bundle savedInstanceState) {
        // ShareViewHolder gets this fragment as its click listener, which is why the share ids are
        // handled in onClick below.
        mShareViewHolder = new ShareViewHolder(mView, this);
        mCacheSize = mView.findViewById(R.id.id_clear_size);
        // Each id must exist in the fragment_setting layout, because a null result from
        // findViewById would throw here.
        int[] clickIds = new int[]{
                R.id.id_clear_cache,
                R.id.id_check_uppdate,
                R.id.id_faceback,
                R.id.id_faq,
                R.id.id_contract
        };
        for (int id : clickIds){
            mView.findViewById(id).setOnClickListener(this);
        }
        mShareViewHolder.initData();
    }

    @Override
    protected void initData() {
        updateUIInfo();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_check_uppdate: {
                UpdateManager.check(mCtx, new UpdateManager.UpdateCheckCallback() {
                    @Override
                    public void onSecusss(boolean isNewVer, UpdateVerBean verBean) {
                        // Only the up-to-date case is reported by this callback; when isNewVer is
                        // true it shows nothing.
                        if(!isNewVer){
                            ToastUtil.s("当前为最新版本!");
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtil.s(msg);
                    }
                });
                break;
            }

            case R.id.id_clear_cache: {
                // The size label is not refreshed at once. The no-argument Handler binds to the
                // main thread that delivers clicks, so after a fixed 1000 ms a toast appears and
                // updateUIInfo measures the cache again on that thread.
                App.getApp().clearCaches();
                ToastUtil.s("开始清理..");
                new Handler().postDelayed(() -> {
                    ToastUtil.s("垃圾清理完毕..");
                    updateUIInfo();
                }, 1000);
                break;
            }

            case R.id.id_faceback: {
                CommonSettingActivity.start(mCtx, "feedback");
                break;
            }

            case R.id.id_faq: {
                CommonSettingActivity.start(mCtx, "web", "https://app.example/app/faq", "帮助和支持");
                break;
            }

            case R.id.id_contract: {
                CommonSettingActivity.start(mCtx, "web","https://app.example/app/privacy", "用户及隐私协议");
                break;
            }

            case R.id.id_share_qq: {
                // mShareViewHolder is set in initView, so this guard only matters if a click
                // arrives before that.
                if (mShareViewHolder != null) {
                    mShareViewHolder.share(getActivity(), SHARE_MEDIA.QQ);
                }
                break;
            }
            case R.id.id_share_qzone: {
                if (mShareViewHolder != null) {
                    mShareViewHolder.share(getActivity(), SHARE_MEDIA.QZONE);
                }
                break;
            }
            case R.id.id_share_wx: {
                if (mShareViewHolder != null) {
                    mShareViewHolder.share(getActivity(), SHARE_MEDIA.WEIXIN);
                }
                break;
            }
            case R.id.id_share_wx_quan: {
                if (mShareViewHolder != null) {
                    mShareViewHolder.share(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE);
                }
                break;
            }
            case R.id.id_share_sina: {
                if (mShareViewHolder != null) {
                    mShareViewHolder.share(getActivity(), SHARE_MEDIA.SINA);
                }
                break;
            }
        }
    }

    private void updateUIInfo(){
        // doInBackground runs on a worker thread and onPostExecute on the main thread, so only
        // onPostExecute touches views; the two results travel in a map under the keys cache and
        // ver.
        new AsyncTask<Void, Void, Map<String, String>>(){
            @Override
            protected Map<String, String> doInBackground(Void... voids) {
                Map<String, String> data = new HashMap<>();
                data.put("cache", getCacheSize());
                data.put("ver", getVerInfo());
                return data;
            }

            @Override
            protected void onPostExecute(Map<String, String> data) {
                mCacheSize.setVisibility(View.VISIBLE);
                mCacheSize.setText(data.get("cache"));
                TextView ver = mView.findViewById(R.id.id_clear_ver);
                // An empty ver string means getVerInfo found update info, so the label switches to
                // red with the fixed text.
                if(!TextUtils.isEmpty(data.get("ver"))){
                    ver.setTextColor(Color.parseColor("#aa666666"));
                    ver.setText(data.get("ver"));
                }else{
                    ver.setTextColor(Color.RED);
                    ver.setText("发现新版本");
                }
            }

            private String getCacheSize(){
                long size = Fresco.getImagePipelineFactory().getMainFileCache().getSize();
                // A size of zero or less returns a fixed zero string at once.
                if(size <= 0){
                    return "0.00B";
                }

                // Both divisions keep the fraction. For example, 512 gives "512B", 1536 gives "1.5KB",
                // and 1572864 gives "1.5MB".
                float sizeKb = size / 1024f;
                float sizeMb = sizeKb / 1024;

                // The byte branch prints the raw count, while the float values are printed as Java
                // renders them: 1000000 bytes becomes 976.5625KB.
                if(sizeKb < 1F){
                    return  (size + "B");
                }else if(sizeKb >= 1F && sizeMb < 1F){
                    return  (sizeKb + "KB");
                }else if(sizeMb >= 1F){
                    return  (sizeMb + "MB");
                }else {
                    return  ("0.00B");
                }
            }
            private String getVerInfo(){
                UpdateVerBean verInfo = UpdateManager.getNewVerInfo();
                // Non-null update info yields an empty string, which onPostExecute reads as the
                // signal for the red label; otherwise the installed version name gets a V prefix.
                return (verInfo == null ? "V " + AppUtil.getVersionName(mCtx) : "");
            }
        }.execute();
    }


    @Override
    protected int getLayoutId() {
        // initView looks up every clicked id and both labels in this layout.
        return R.layout.fragment_setting;
    }
}
