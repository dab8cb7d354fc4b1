/*
 * Shows a drop-down list of favorite buckets and reports the user's choice to a callback. The
 * constructor inflates the layout, wires the list and the create button, then loads the folders of
 * bucketType on an IO thread and delivers them to this popup, acting as an Observer, on the main
 * thread. Each show call installs the callback and dismiss clears it, so selections and the create
 * request reach only the caller of the latest show.
 */
package favor;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import adapter.FavorBucketAdapter;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.favorite.FavorBucketBean;

import java.util.ArrayList;

import app.config2.UserDataHelper;
import app.font2.FontManager;

import app.resources.AppContext;

import app.manager.ServiceLocator;

import resource.ClickGuard;

import app.util.Consumer;





/**
 * 收藏夹选择弹窗
 */
public class FavorBucketPopup extends PopupWindow implements AdapterView.OnItemClickListener, View.OnClickListener, Observer<ArrayList<FavorBucketBean>> {
    public final FavorBucketAdapter adapter;
    /**
     * The load in the constructor reads this while it is still 1; onNext reads it again when
     * tagging the default bucket.
     */
    public int bucketType=1;
    public Consumer<FavorBucketBean> selectListener;

    public FavorBucketPopup(Context context){
        super();
        View root= LayoutInflater.from(context).inflate(R.layout.popupwindow_favor_bucket_select_view,null);
        this.setContentView(root);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        //设置 动画效果
        this.setAnimationStyle(R.style.up_to_bottom_popwin_anim_style);

        ListView listView=root.findViewById(R.id.listView);
        adapter=new FavorBucketAdapter(null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        TextView done=root.findViewById(R.id.done);
        FontManager.getInstance().setTypeface(done,"common");
        done.setText(AppContext.getString(R.string.icon_common_new_bucket)+" "+AppContext.getString(R.string.string_favor_create));
        done.setOnClickListener(this);


        // The load starts as soon as the popup is built, so the list may fill in after the popup
        // is already showing.
        Observable.just(bucketType)
                .subscribeOn(Schedulers.io())
                .map((Function<Integer, ArrayList<FavorBucketBean>>) type -> {
                    // bucket 列表
                    return UserDataHelper.getInstance().getFolders(type);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this);
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {

    }

    @Override
    public void onNext(ArrayList<FavorBucketBean> folderBeans) {
        if(adapter==null){
            return;
        }
        // The list is rebuilt from scratch on each delivery: a null slot for the header, then the
        // default bucket with id 0, then the loaded folders.
        adapter.getData().clear();
        // 头
        adapter.getData().add(null);
        // 默认分组
        adapter.getData().add(new FavorBucketBean(0L,AppContext.getString(R.string.string_favor_default),0,this.bucketType));
        // 分组列表
        if(folderBeans!=null){
            adapter.getData().addAll(folderBeans);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(Throwable e) {
        // A failed load still shows the header and the default bucket, because onNext treats null
        // folders as an empty list.
        this.onNext(null);
    }

    @Override
    public void onComplete() {

    }

    public FavorBucketPopup setDismissListener(OnDismissListener dismissListener) {
        super.setOnDismissListener(dismissListener);
        return this;
    }

    @Override
    public void dismiss() {
        // The select callback is dropped before dismissing and the dismiss listener right after,
        // so that listener fires for this dismissal and must be set again before the next one.
        this.selectListener=null;
        super.dismiss();
        this.setDismissListener(null);
    }

    public void show(View parent,Consumer<FavorBucketBean> onSelect){
        this.selectListener=onSelect;
        // Calling show while the popup is already visible only replaces the callback, without
        // moving the popup.
        if(!this.isShowing()){
            super.showAsDropDown(parent);
        }
    }

    @Override
    public void onClick(View v) {
        //防连续点击
        if(ServiceLocator.get(ClickGuard.class).isFastClick()){
            // A fast repeat click returns before dismiss, so the popup stays open.
            return;
        }
        //创建收藏夹
        if(selectListener!=null){
            // The create button passes the "add" key with no bucket, unlike item clicks, which
            // pass the chosen bean.
            selectListener.acceptEntry("add",null);
        }
        this.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //防连续点击
        if(ServiceLocator.get(ClickGuard.class).isFastClick()){
            return;
        }
        if(adapter==null){
            return;
        }
        //选择了收藏夹
        if(selectListener!=null){
            selectListener.accept(adapter.getItem(position));
        }
        this.dismiss();
    }
}
