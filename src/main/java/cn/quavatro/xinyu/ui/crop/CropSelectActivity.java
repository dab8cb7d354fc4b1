/*
 * Shows a crop screen for an image described by a CropBean passed in the launching intent, and
 * returns the edited CropBean to the caller. The start methods put a caller-chosen flag and the
 * config into the intent and start this activity for a result. onCreate hands the config to
 * CropSelectHolder, which owns the crop view and the rotation bar. On submit, the holder's saved
 * CropBean goes back under "data" with RESULT_OK, and the same flag is echoed under "flag" for the
 * caller to tell results apart. If loading fails, the activity finishes at once with
 * RESULT_CANCELED.
 */
package cn.quavatro.xinyu.ui.crop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.quavatro.base.core.ui.activity.BaseActivity;
import cn.quavatro.base.utills.ToastUtil;
import cn.quavatro.drawing.board.bean.params.CropBean;
import cn.quavatro.xinyu.R;

public class CropSelectActivity  extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that start passes to startActivityForResult; callers match it in
     * onActivityResult.
     */
    public static final int REQUEST_CODE = 3245;
    CropSelectHolder mCropSelectHolder;
    String mRequestFlag;

    @Override
    protected int getLayoutViewId() {
        return R.layout.activity_crop_select;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The holder finds its views by id through this activity, so the layout must already be
        // set when it is built.
        mCropSelectHolder = new CropSelectHolder(this);
        // getIntentConfig also stores the request flag as a side effect, and submit later sends
        // that flag back.
        if(!mCropSelectHolder.load(getIntentConfig(getIntent()))){
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.back){
            onBackPressed();
        }else if(v.getId() == R.id.submit){
            CropBean cropBean = mCropSelectHolder.save();
            if(cropBean == null){
                ToastUtil.s("图片裁剪失败!");
            }else{
                Intent intent = new Intent();
                // Echoes the flag read in getIntentConfig; it is null when the intent carried no
                // flag extra.
                intent.putExtra("flag",mRequestFlag);
                intent.putExtra("data",cropBean);
                setResult(RESULT_OK,intent);
                finish();
            }
        }
    }

    public CropBean getIntentConfig(Intent intent){
        if(intent!=null) {
            mRequestFlag = intent.getStringExtra("flag");
            return (CropBean) intent.getSerializableExtra("config");
        }
        return null;
    }


    @Override
    public void finish() {
        super.finish();
        // Applied on every finish, including the cancel path in onCreate, so every exit uses the
        // fade pair that mirrors the one in start.
        overridePendingTransition(R.anim.fade,R.anim.fade_out);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mCropSelectHolder!=null) {
            mCropSelectHolder.destory();
        }
        mCropSelectHolder = null;
    }

    public static void start(Activity context, CropBean config){
        start(context,"",config);
    }

    public static void start(Activity context, String flag, CropBean config){
            Intent intent = new Intent(context, CropSelectActivity.class);
            intent.putExtra("flag",flag);
            intent.putExtra("config",config);
            context.startActivityForResult(intent,REQUEST_CODE);
            context.overridePendingTransition(R.anim.fade_in,R.anim.fade);
    }

}
