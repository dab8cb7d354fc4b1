/*
 * Ties a crop view to a degree seek bar, both found by id in an activity or a view, and passes
 * config loading, saving and release through to the crop view. Scrolling the bar rotates the crop
 * image live.
 */
package cn.quavatro.xinyu.ui.crop;

import android.app.Activity;
import android.view.View;

import cn.quavatro.drawing.board.bean.params.CropBean;
import cn.quavatro.drawing.board.widget.view.FrescoCropView;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.widget.DegreeSeekBar;

public class CropSelectHolder implements DegreeSeekBar.ScrollingListener {

    private FrescoCropView mCropView;
    private DegreeSeekBar mSeekBar;

    public CropSelectHolder(Activity activity){
        mCropView = activity.findViewById(R.id.cropView);
        mSeekBar = activity.findViewById(R.id.degree_seek_bar);
        init();
    }

    public CropSelectHolder(View view){
        mCropView = view.findViewById(R.id.cropView);
        mSeekBar = view.findViewById(R.id.degree_seek_bar);
        init();
    }


    private void init(){
        // Rotation is limited to -360..360 degrees and starts at 0 until a config is loaded.
        mSeekBar.setDegreeRange(-360, 360);
        mSeekBar.setCurrentDegrees(0);
        mSeekBar.setScrollingListener(this);
    }
    /**
     * Returns false when the crop view is absent or rejects the config. On success the bar moves
     * to the config's rotation truncated to int, so 45.7 shows as 45.
     */
    public boolean load(CropBean config){
        if(mCropView ==null){
            return false;
        }
        boolean isOk =  mCropView.load(config);
        if(isOk){
            mSeekBar.setCurrentDegrees((int)config.getRotate());
        }
        return isOk;
    }

    public CropBean save(){
        return mCropView ==null?null: mCropView.save();
    }

    public void destory(){
        if(mCropView!=null) {
            mCropView.destory();
        }
    }

    @Override
    public void onScrollStart() {

    }

    @Override
    public void onScroll(int degree) {
        // Each scroll step pushes the bar's degree straight to the crop view.
        mCropView.setRotate(degree);
    }

    @Override
    public void onScrollEnd() {

    }
}
