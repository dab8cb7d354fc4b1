/*
 * Pages through the current bucket's media at full size and lets the user toggle each item in the
 * same selection the picker grid uses. The user can also submit from here. It reads the album and
 * Config through ImagePickerActivity's static getters, so it only works while that session is open
 * and closes itself otherwise. The checkbox listener is detached during programmatic updates,
 * which keeps the checkbox, the page and the shared list in step. Finishing with RESULT_OK tells
 * the picker to deliver the selection.
 */
package cn.quavatro.imagepicker;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.quavatro.base.utills.ColorUtil;
import cn.quavatro.base.utills.StatusBarUtil;
import cn.quavatro.imagepicker.entity.MediaItemEntity;

public class ImagePreviewActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    public static final int REQUEST_CODE = 6223;

    private TextView mTitle;
    private TextView mSubmit;
    private CheckBox mSelect;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(ImagePickerActivity.getImagePickerConfig() == null|| !ImagePickerActivity.getImagePickerConfig().isValid()){
            finish();
            return;
        }
        // An empty current bucket leaves nothing to page through.
        if(ImagePickerActivity.getAlbum() == null || ImagePickerActivity.getAlbum().size()<1){
            finish();
            return;
        }
        // Dark status bar text is used only when the primary colour calls for it.
        StatusBarUtil.setStatusBarDarkTheme(this, ColorUtil.isTextColorDark(getResources().getColor(R.color.colorPrimary)));

        setContentView(R.layout.activity_image_preview);

        mSubmit = findViewById(R.id.submit);
        mSelect = findViewById(R.id.select);
        mTitle = findViewById(R.id.title);

        // 选择图片
        mSelect.setOnCheckedChangeListener(this);

        // 显示图片
        mViewPager = findViewById(R.id.viewPager);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setAdapter(new ImagePreviewAdapter());
        // Starts on the index passed by start, defaulting to the first item.
        mViewPager.setCurrentItem(getIntent().getIntExtra("index", 0));
        // Called directly so the title and checkbox match the starting page, even when
        // setCurrentItem leaves the page unchanged, as with index 0.
        onPageSelected(mViewPager.getCurrentItem());


        // 提交和返回
        mSubmit.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

    }



    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Errors such as an out-of-range page are ignored.
        try {
            // The toggle applies to the item on the current page of the current bucket.
            onSelectStatusChange(ImagePickerActivity.getAlbum().get(mViewPager.getCurrentItem()), isChecked);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        try {
            // Shows a one-based counter, such as 3 / 12 for position 2 of twelve items.
            mTitle.setText((position + 1) + " / " + ImagePickerActivity.getAlbum().size());
            MediaItemEntity item = ImagePickerActivity.getAlbum().get(position);
            // The listener is removed while the checkbox is set to match the selection, so showing
            // a page never adds or removes an item.
            mSelect.setOnCheckedChangeListener(null);
            if (ImagePickerActivity.getImagePickerConfig().getSelects().indexOf(item) >= 0) {
                mSelect.setChecked(true);
            } else {
                mSelect.setChecked(false);
            }
            mSelect.setOnCheckedChangeListener(this);

            if (ImagePickerActivity.getImagePickerConfig().getSelects().size() > 0) {
                mSubmit.setText("提交");
            } else {
                mSubmit.setText("");
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    public void onSelectStatusChange(MediaItemEntity item, boolean isSelect) {
        ImagePicker.Config config = ImagePickerActivity.getImagePickerConfig();
        if (item != null) {

            if (isSelect) {
                // Follows the same limit rule as the picker grid. Over the limit with a
                // multi-pick, a toast appears and the checkbox is unchecked again; with max 1 the
                // old pick is replaced.
                if(config.getMax()<=config.getSelects().size()) {
                    if(config.getMax()!=1) {
                        Toast.makeText(getApplicationContext(),"最多选择"+config.getMax()+"张图片!",Toast.LENGTH_SHORT).show();
                        mSelect.setChecked(false);
                        return;
                    }else{
                        config.getSelects().clear();
                    }
                }
                config.getSelects().add(item);
            } else {
                config.getSelects().remove(item);
            }
        }
        if(config.getSelects().size()>0)
            mSubmit.setText("提交");
        else
            mSubmit.setText("");
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.back){
            onBackPressed();
        }else if(v instanceof TextView&&!TextUtils.isEmpty(((TextView) v).getText().toString())){
            // The picker reads RESULT_OK with this REQUEST_CODE as a submit; any other return just
            // refreshes its grid.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(cn.quavatro.base.R.anim.fade, cn.quavatro.base.R.anim.fade_out);
    }

    public static void start(ImagePickerActivity activity, int index) {
        Intent intent = new Intent(activity, ImagePreviewActivity.class);
        intent.putExtra("index", index);

        // Started for a result on the picker, so its onActivityResult learns whether to submit.
        activity.startActivityForResult(intent, REQUEST_CODE);
        activity.overridePendingTransition(cn.quavatro.base.R.anim.fade_in, cn.quavatro.base.R.anim.fade);
    }

    /**
     * Builds one page per item of the current bucket. Each page is an engine image view, and that
     * view is also the page's key object.
     */
    public static class ImagePreviewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return ImagePickerActivity.getAlbum().size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            try {
                ImagePicker.Config config = ImagePickerActivity.getImagePickerConfig();
                // image
                ImageView image = config.getEngine().getImageView(container,0);
                MediaItemEntity item = ImagePickerActivity.getAlbum().get(position);
                // The MIME type decides animated loading: any type containing gif goes through
                // loadGifImage.
                if(item.getType().contains("gif")){
                    config.getEngine().loadGifImage(image,item.getPath());
                }else {
                    config.getEngine().loadImage(image,item.getPath());
                }
                container.addView(image);
                return image;
            } catch (Exception e) {
                // On any failure, an empty view is returned without being added to the container.
                return new View(container.getContext());
            }
        }



        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }




        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


    }
}
