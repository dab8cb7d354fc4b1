/*
 * Shows a grid of media grouped into buckets and lets the user build a selection, which is handed
 * back through a callback or an activity result. A static start method stores the Config and
 * launches the activity, and AlbumModel delivers the buckets to onLoad. The grid adapter and the
 * preview screen both report toggles to one shared selection list. The Config, bucket list and
 * current bucket index are static, so ImagePreviewActivity reads the same album and selection
 * while this activity stays below it. onDestroy clears the Config, which ends the session.
 */
package cn.quavatro.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import cn.quavatro.base.utills.StatusBarUtil;
import cn.quavatro.imagepicker.adapter.AlbumAdapter;
import cn.quavatro.imagepicker.entity.BucketItemEntity;
import cn.quavatro.imagepicker.entity.MediaItemEntity;
import cn.quavatro.imagepicker.model.AlbumModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
*  ImagePickerActivity
*  图片选择器
* */
public class ImagePickerActivity extends AppCompatActivity implements AlbumAdapter.AlbumSelectListener, AlbumModel.Callback, View.OnClickListener, AdapterView.OnItemClickListener {
    public static final int REQUEST_CODE = 6222;

    /**
     * Buckets are kept in the order the loaded map returned them; the index picks which bucket the
     * grid and preview show.
     */
    private static List<BucketItemEntity> mAlbums;
    private static int mCurrentBucketIndex;
    private static ImagePicker.Config mConfig;
    private GridView mGridView;
    private ProgressBar mProgressBar;
    private TextView mTitle;
    private TextView mSubmit;
    private TextView mPreview;
    private ImageView mMore;
    private AlbumAdapter mAlbumAdapter;

    public static ImagePicker.Config getImagePickerConfig() {
        return mConfig;
    }

    public static List<MediaItemEntity> getAlbum(){
        // Before loading finishes, or if the index is out of range, an empty list is returned
        // instead of null.
        if(mAlbums!=null&&mAlbums.size()>mCurrentBucketIndex){
            return mAlbums.get(mCurrentBucketIndex).getMedias();
        }else{
            return new ArrayList<>();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Config only arrives through the static field set by start. If it is absent or
        // invalid, the screen closes before inflating anything.
        if(mConfig == null||!mConfig.isValid()){
            finish();
            return;
        }

        // 状态栏使用深色文字
        StatusBarUtil.setStatusBarDarkTheme(this,true);
        setContentView(R.layout.activity_image_picker);
        mMore = findViewById(R.id.more);
        mTitle = findViewById(R.id.title);
        mSubmit = findViewById(R.id.submit);
        mPreview = findViewById(R.id.preview);
        mGridView = findViewById(R.id.grid);
        mProgressBar = findViewById(R.id.progress);
        // The grid stays hidden behind the progress bar until onLoad delivers the buckets.
        mGridView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mGridView.setOnItemClickListener(this);
        mMore.setOnClickListener(this);
        mTitle.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.preview).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);

        // The adapter gets the shared selection list itself, so it sees each add and remove made
        // here and in the preview.
        mAlbumAdapter = new AlbumAdapter(mConfig.getEngine(),getLayoutInflater(),null,mConfig.getSelects(),this);
        mGridView.setAdapter(mAlbumAdapter);
        new AlbumModel().queryAlbum(this,mConfig.getQuery(),this);

    }


    @Override
    public void onLoad(Map<String, BucketItemEntity> albums) {
        // If there are no buckets at all, the error view is shown and the grid stays hidden.
        if(albums==null||albums.size()<1){
            findViewById(R.id.error).setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }else{
            mGridView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mAlbums = new ArrayList<>();
            for(BucketItemEntity item : albums.values()){
                mAlbums.add(item);
            }
            // The first bucket is shown. The null item then refreshes the grid and buttons without
            // changing the selection.
            onSelectBucket(0);
            onSelectStatusChange(null,true);
        }
    }



    @Override
    public void onSelectStatusChange(MediaItemEntity item, boolean isSelect) {
        if(mConfig ==null) return;
        if (item != null) {

            if (isSelect) {
                // At the limit, a multi-pick rejects the new item with a toast, while a single
                // pick swaps it. For example, with max 1 and one item already chosen, the list is
                // cleared and the new item added.
                if(mConfig.getMax()<=mConfig.getSelects().size()) {
                    if(mConfig.getMax()!=1) {
                        Toast.makeText(getApplicationContext(),"最多选择"+mConfig.getMax()+"张图片!",Toast.LENGTH_SHORT).show();
                        return;
                    }else{
                        mConfig.getSelects().clear();
                    }
                }
                mConfig.getSelects().add(item);
            } else {
                mConfig.getSelects().remove(item);
            }
        }
        ((BaseAdapter) mGridView.getAdapter()).notifyDataSetChanged();
        // The preview button and submit label only show while something is selected; the preview
        // screen treats an empty submit label as disabled.
        if (mConfig.getSelects().size() > 0) {
            mPreview.setVisibility(View.VISIBLE);
            mSubmit.setText("提交");
        } else {
            mPreview.setVisibility(View.GONE);
            mSubmit.setText("");
        }
    }


    private void onSelectBucket(int position) {
        mCurrentBucketIndex = position;

        BucketItemEntity bucket = mAlbums.get(position);
        mTitle.setText(bucket.getName());
        mAlbumAdapter.setDatas(bucket.getMedias());
        mGridView.smoothScrollToPosition(0);
    }

    /**
     * Does nothing with an empty selection, so pressing submit with no picks leaves the screen
     * open.
     */
    private void onSubmit() {
        if(mConfig ==null) return;
        if (mConfig.getSelects().size() > 0) {
            // Without a callback, the list goes back as the data extra of the result intent;
            // otherwise the callback receives it directly.
            if(mConfig.getCallback()==null){
                Intent data = new Intent();
                data.putExtra("data",mConfig.getSelects());
                setResult(RESULT_OK,data);
            }else {
                mConfig.getCallback().onSelect(mConfig.getSelects());
            }
            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from the preview means the user submitted there, so the selection is delivered
        // as if submit had been pressed here.
        if (requestCode == ImagePreviewActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            onSubmit();
        }else{
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == ImagePreviewActivity.REQUEST_CODE) {
                // The preview may have changed the shared selection, so the grid and buttons refresh.
                onSelectStatusChange(null, true);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(cn.quavatro.base.R.anim.fade, cn.quavatro.base.R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        // Clearing the shared Config ends the session, so the preview and any later onCreate find
        // no Config and close.
        mConfig = null;
        super.onDestroy();
    }

    public static boolean start(Activity activity, ImagePicker.Config config) {
        if(activity==null||config==null||!config.isValid()) return false;
        mConfig = config;
        // With no callback, the activity is started for a result, so the caller gets the selection
        // in onActivityResult with REQUEST_CODE.
        if(mConfig.getCallback()==null) {
            activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class), REQUEST_CODE);
        }else{
            activity.startActivity(new Intent(activity, ImagePickerActivity.class));
        }
        return true;
    }

    public static boolean start(Fragment fragment,ImagePicker.Config config) {
        if(fragment==null||config==null||!config.isValid()) return false;
        mConfig = config;
        if(mConfig.getCallback()==null) {
            fragment.startActivityForResult(new Intent(fragment.getContext(), ImagePickerActivity.class), REQUEST_CODE);
        }else{
            fragment.startActivity(new Intent(fragment.getContext(), ImagePickerActivity.class));
        }
        return true;
    }

    public static boolean start(Context context,ImagePicker.Config config) {
        // Starting from a non-activity Context needs FLAG_ACTIVITY_NEW_TASK, and no result can
        // come back, so a callback is required.
        if(context==null||config==null||!config.isValid()||config.getCallback()==null) return false;
        mConfig = config;
        Intent intent = new Intent(context, ImagePickerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.back) {
            onBackPressed();
        } else if (viewId == R.id.more || viewId == R.id.title) {
            // The albums are not loaded yet, so there is nothing to list.
            if(mAlbums==null) return;
            // The arrow is turned while the bucket list is open, and the dismiss listener resets
            // it.
            mMore.setRotation(180F);
            new SelectBucketDialog(this)
                   .setDismissListener(() -> mMore.setRotation(0F))
                   .show((View) mTitle.getParent(), mAlbums, mConfig.getEngine(), position->{
                       // 选择相册
                       onSelectBucket(position);
                       mAlbumAdapter.notifyDataSetChanged();
                   });
        } else if (viewId == R.id.submit) {
            onSubmit();
        } else if (viewId == R.id.preview) {
            if (mConfig.getSelects().size()<1){
                return;
            }
            // Opens the preview at the most recently selected item's position in the current
            // bucket. The index is -1 when that item belongs to another bucket.
            ImagePreviewActivity.start(this, getAlbum().indexOf(mConfig.getSelects().get(mConfig.getSelects().size() - 1)));
        }
    }

    /**
     * Grid positions match indexes in getAlbum, because the adapter shows the current bucket's
     * media list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 预览图片
        ImagePreviewActivity.start(this, position);
    }

    public interface Callback{
        /**
         * 多选回调
         * */
        void onSelect(List<MediaItemEntity> selects);
    }
}
