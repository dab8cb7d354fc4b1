/*
 * A bottom sheet that shares an exported image file to a social platform through the Umeng share
 * SDK. The caller supplies the file with setExportFile, and initView builds a ShareViewHolder over
 * the layout. Each click picks a platform from the clicked view's id, wraps the file in a UMImage
 * and hands both to the holder's share method.
 */
package cn.quavatro.xinyu.ui.dilaog.common;

import android.view.View;

import cn.quavatro.base.utills.ToastUtil;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.dilaog.BaseBottomSheetDialogFragment;
import cn.quavatro.xinyu.ui.holder.impl.ShareViewHolder;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;

/**
 *
 * 对导出后的图片文件分享
 */
public class SaveShareDialogFragment extends BaseBottomSheetDialogFragment {
    /**
     * Created in initView and cleared in onDestroy; onClick checks it for null before sharing.
     */
    private ShareViewHolder mShareViewHolder;
    /**
     * Must be set through setExportFile before any click; while null, clicks only show the failure
     * toast.
     */
    private File mFile;
    @Override
    protected int getLayoutViewId() {
        return R.layout.fragment_dialog_bottom_save_share;
    }

    @Override
    protected void initView(View layoutView) {
        // The holder receives both the layout and this fragment.
        this.mShareViewHolder=new ShareViewHolder(layoutView,this);
        this.mShareViewHolder.initData();
    }

    @Override
    public void onDestroy() {
        this.mFile=null;
        this.mShareViewHolder=null;
        super.onDestroy();
    }

    /**
     * 设定导出文件
     *
     * @param file 图片文件
     **/
    public void setExportFile(File file){
        this.mFile=file;
    }

    @Override
    public void onClick(View v) {
        // Covers both a click before setExportFile and a click after onDestroy has cleared the
        // fields.
        if (this.mFile==null||this.mShareViewHolder==null){
            ToastUtil.s("获取图片失败!");
            return;
        }
        // Any id not matched below, including one from another share button, shares to WeChat
        // moments.
        SHARE_MEDIA media=SHARE_MEDIA.WEIXIN_CIRCLE;
        switch (v.getId()) {
            case R.id.id_share_wx:
                media=SHARE_MEDIA.WEIXIN;
                break;
            case R.id.id_share_qq:
                media=SHARE_MEDIA.QQ;
                break;
             case R.id.id_share_qzone:
                media=SHARE_MEDIA.QZONE;
                break;
             case R.id.id_share_sina:
                 media=SHARE_MEDIA.SINA;
                break;
        }
        // A new UMImage is built from the file on every click, so a file replaced with
        // setExportFile is picked up on the next share.
        mShareViewHolder.share(getActivity(),media,new UMImage(getContext(),this.mFile));
    }
}
