/*
 * Gathers five share-button views, from either an inflated item view or an activity, gives them
 * all one shared click listener, and plays a staggered rise-in animation on them when initData is
 * called. The share overloads build a Umeng ShareAction for the chosen platform. When no media
 * object is given, they use a default web card. When no listener is given, they use one that
 * toasts on start and on error. Callers construct the holder, call initData to animate the
 * buttons, and call share from their click handling.
 */
package cn.quavatro.xinyu.ui.holder.impl;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import cn.quavatro.base.ContextHolder;
import cn.quavatro.base.utills.ToastUtil;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.holder.BaseViewHolder;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.media.UMEmoji;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.UMusic;

public class ShareViewHolder extends BaseViewHolder {

    /**
     * Slot order is the same in both constructors, and it also sets the animation stagger order
     * (slot 0 animates first).
     */
    private View[] mViews={null,null,null,null,null};
    /**
     * Built fresh on each call from ContextHolder's context: a web link whose title and
     * description come from the app intro strings, with the logo as thumbnail.
     */
    public BaseMediaObject getDefaultShareMedia(){
        Context context= ContextHolder.getContext();
        return new UMWeb(
                 "https://app.example/download.html"
                ,context.getResources().getString(R.string.app_intro_name)
                ,context.getResources().getString(R.string.app_intro_description)
                ,new UMImage(context,R.mipmap.ic_logo)
        );
    }

    /**
     * All five ids must exist under itemView, since the listener loop dereferences every slot.
     */
    public ShareViewHolder(View itemView,View.OnClickListener onClickListener){
        mViews[0]=itemView.findViewById(R.id.id_share_wx_quan);
        mViews[1]=itemView.findViewById(R.id.id_share_wx);
        mViews[2]=itemView.findViewById(R.id.id_share_sina);
        mViews[3]=itemView.findViewById(R.id.id_share_qq);
        mViews[4]=itemView.findViewById(R.id.id_share_qzone);
        // One listener serves all five buttons, so it has to tell them apart by view id; a null
        // listener leaves them without click handling.
        if(onClickListener!=null){
            for (View view : mViews) {
                view.setOnClickListener(onClickListener);
            }
        }
        onInitView();
    }

    /**
     * Same lookup as the item-view constructor, but searched in the activity's content view.
     */
    public ShareViewHolder(Activity activity, View.OnClickListener onClickListener){
        mViews[0]=activity.findViewById(R.id.id_share_wx_quan);
        mViews[1]=activity.findViewById(R.id.id_share_wx);
        mViews[2]=activity.findViewById(R.id.id_share_sina);
        mViews[3]=activity.findViewById(R.id.id_share_qq);
        mViews[4]=activity.findViewById(R.id.id_share_qzone);
        if(onClickListener!=null){
            for (View view : mViews) {
                view.setOnClickListener(onClickListener);
            }
        }
        onInitView();
    }

    @Override
    protected void onDestory() {

    }

    @Override
    protected void onInitData() {
        DecelerateInterpolator interpolator=new DecelerateInterpolator();
        // Starts at -1 so the pre-increment gives the first view a delay of 0; the five delays are
        // 0, 60, 120, 180 and 240 ms.
        int index=-1;
        for (View view : mViews) {
            // Set before starting so each view already sits 36 px low during its start delay
            // instead of showing at rest first.
            view.setTranslationY(36);
            // Keyframes 36 → -10 → 0 move the view 10 px past its rest position, then settle it,
            // over 660 ms.
            ObjectAnimator animator=ObjectAnimator.ofFloat(view,"translationY",36,-10,0);
            animator.setDuration(660);
            animator.setStartDelay(++index*60);
            animator.setInterpolator(interpolator);
            animator.start();
        }
    }

    @Override
    protected void onInitView() {

    }

    public boolean share(Activity activity, SHARE_MEDIA media){
        return share(activity,media,null,null);
    }

    public boolean share(Activity activity, SHARE_MEDIA media, BaseMediaObject object){
        return share(activity,media,object,null);
    }

    /**
     * Always returns true; the real outcome arrives asynchronously through the listener, not
     * through the return value.
     */
    public boolean share(Activity activity, SHARE_MEDIA media, BaseMediaObject object, UMShareListener listener){

        if(object==null){
            object=getDefaultShareMedia();
        }
        ShareAction shareAction=new ShareAction(activity).setPlatform(media);
        // The toasting default listener is used only when the caller passes null; result and
        // cancel are silently ignored.
        shareAction.setCallback(listener==null ? new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                ToastUtil.s("开始分享...");
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {

            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                ToastUtil.s("分享出错:"+throwable.getLocalizedMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        } :listener);
        // withMedia is overloaded per media type, so each cast picks the matching overload; a
        // BaseMediaObject of any other subtype is shared with no media attached.
        if(object instanceof UMImage){
            shareAction.withMedia((UMImage) object);
        }else if(object instanceof UMWeb){
            shareAction.withMedia((UMWeb) object);
        }else if(object instanceof UMMin){
            shareAction.withMedia((UMMin) object);
        }else if(object instanceof UMusic){
            shareAction.withMedia((UMusic) object);
        }else if(object instanceof UMVideo){
            shareAction.withMedia((UMVideo) object);
        }else if(object instanceof UMEmoji){
            // Emoji content overrides the media argument and always targets WEIXIN.
            shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
            shareAction.withMedia((UMEmoji) object);
        }
        shareAction.share();
        return true;
    }

}
