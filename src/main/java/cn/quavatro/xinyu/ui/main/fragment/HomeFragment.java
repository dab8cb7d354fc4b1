/*
 * Loads the home screen from the "app_home" config and shows it as a two-column grid with a
 * loading page and an error page. initData shows "loading", disposes any earlier load, and
 * HomeItemsMapper turns the config into an ordered list of beans on an io thread. The fragment is
 * its own observer: onSubscribe keeps the Disposable that initData and onDestroyView dispose.
 * onNext fills the shared adapter, inserts a fixed header menu at position 1 and clears the status
 * page. onError clears the cached config, fetches it again and shows the error page, whose reload
 * event calls initData again.
 */
package cn.quavatro.xinyu.ui.main.fragment;

import android.os.Bundle;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;

import cn.quavatro.core.bean.banner.BannerBean;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellGridLayoutManager;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.app.PosterBucketBean;
import cn.quavatro.xinyu.module.bean.app.PosterSizeBean;
import cn.quavatro.xinyu.module.bean.app.PosterSizeBucketBean;
import cn.quavatro.xinyu.module.bean.common.HeaderItemMenuBean;
import cn.quavatro.xinyu.module.bean.common.HintBean;
import cn.quavatro.xinyu.module.bean.common.ImageHintBean;
import cn.quavatro.xinyu.module.bean.menu.CellItemMenuBean;
import cn.quavatro.xinyu.module.bean.menu.ImageMenuBean;
import cn.quavatro.xinyu.module.cell.common.HeaderItemMenuItemCell;
import cn.quavatro.xinyu.module.cell.common.ImageHintItemCell;
import cn.quavatro.xinyu.module.cell.poster.PosterBucketItemCell;
import cn.quavatro.xinyu.module.cell.poster.PosterSizeBucketItemCell;
import cn.quavatro.xinyu.ui.common.StatusRecyclerFragment;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import membership.MemberManager;

import app.menu.ViewSwitcher;

import app.page.StatePageView;

import statusviews.StatusViewFactory;

import app.display.DisplayUtils;

import io.reactivex.rxjava3.core.Observer;


import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.functions.Function;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.schedulers.Schedulers;

import config.ConfigReader;

/**
 * The fragment observes the mapped items itself, typed as a raw Collection so beans of several
 * types fit one list.
 */
public class HomeFragment extends StatusRecyclerFragment implements Observer<Collection> {

    /**
     * Handle of the current load, set in onSubscribe; it is disposed before a new load and when
     * the view is destroyed, so a late result does not reach the old views.
     */
    public Disposable disposable;
    /**
     * The same adapter is used across the fragment's life: configureRecycler registers its cells,
     * onNext replaces its data, and the state hooks save and restore it.
     */
    public final GodSimpleCellRecyclerAdapter adapter=new GodSimpleCellRecyclerAdapter();

    @Override
    public boolean onRestoreState(final Bundle savedInstanceState, HashMap<String, Serializable> cache) {
        try {
            // Any exception while restoring is caught and reported as false rather than
            // propagated.
            adapter.restoreState(cache);
            return true;
        }catch (Exception e){
            return false;
        }
    }

    @Override
    public boolean onSaveState(final Bundle outState, HashMap<String, Serializable> cache) {
        try {
            adapter.saveState(cache);
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void configureRecycler(CustomRecyclerView recyclerView) {
        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(
                getContext(),
                R.anim.rv_layout_anim
        ));
        // r is 12dp passed through DisplayUtils.dpToPx; the top padding uses r/2 with integer
        // division, so an odd r such as 25 gives 12 on top and 25 at the bottom.
        int r=DisplayUtils.dpToPx(12.0F);
        recyclerView.setClipToPadding(false);
        recyclerView.setPadding(0,r/2,0,r);
        recyclerView.setLayoutManager(new CellGridLayoutManager(recyclerView.getContext(),2,adapter));
        // Registers the cells for poster buckets, poster-size buckets, image hints and the header
        // menu, plus two more by index, before the adapter is attached to the list.
        adapter.addCell(new PosterBucketItemCell());
        adapter.addCell(new PosterSizeBucketItemCell());
        adapter.addCell(new ImageHintItemCell());
        adapter.addCell(new HeaderItemMenuItemCell());
        adapter.addCellByIndex(34);
        adapter.addCellByIndex(20);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void configureStatusViews(@NonNull ViewSwitcher viewSwitcher) {
        // "loading" is selected by initData and "error" by onError; onNext selects an empty name
        // once the data is in place.
        viewSwitcher.addPage("loading",StatePageView.createState("loading", 0));
        viewSwitcher.addPage("error", StatusViewFactory.create(R.layout.status_common_view_page,0,R.drawable.ic_status_error,
                R.string.string_msg_data_load_error,R.string.string_msg_param_load_error,
                R.string.string_reload,"reload"));
        // The error page's button sends "reload": the home config is loaded again.
        viewSwitcher.setEventListener((page, event, value) -> { if ("reload".equals(event)) initData(); });
    }

    @Override
    public void initData() {
        // The loading page is shown first, so a retry from the error page also shows progress.
        statusLayout.select("loading");
        // A load still in flight is disposed so that two results cannot both write into the
        // adapter.
        if(null!=disposable&&!disposable.isDisposed()){
            disposable.dispose();
        }
        // Reading and mapping both run on an io thread; results reach onNext or onError on the
        // main thread, where the adapter and status views can be changed.
        ConfigReader.load("app_home",HomeData.class)
                .subscribeOn(Schedulers.io())
                .map(new HomeItemsMapper())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this);
    }

    // converts a decimal character entity such as "&#58985;" to its character
    public final String decodeCharEntity(String entity) {
        // Only text that starts with "&#" and ends with ";" is parsed; any other text, or digits
        // that do not parse as an int, gives an empty string. The int is cast to char, so only its
        // low 16 bits are kept.
        if (entity.startsWith("&#") && entity.endsWith(";")) {
            try {
                return "" + (char) Integer.parseInt(entity.substring(2, entity.length() - 1));
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }

    @Override
    public void onSubscribe(@NonNull Disposable disposable) {
        // Kept so that initData and onDestroyView can cancel this load.
        this.disposable=disposable;
    }

    @Override
    public void onNext(Collection items) {
        // An empty mapped list is handled like a failed load, including the config refetch and the
        // error page.
        if(items.size()<1){
            onError(null);//data is not a valid.
            return;
        }
        // The whole list is replaced rather than appended to, so a reload does not duplicate
        // items.
        adapter.getDatas().clear();
        adapter.getDatas().addAll(items);
        // The header menu is built in code on every successful load, not read from the config; the
        // three puzzle_image entries share an action key and differ only in their last argument.
        HeaderItemMenuBean menu=new HeaderItemMenuBean();
        List<CellItemMenuBean> menus=new ArrayList<>();
        menus.add(new CellItemMenuBean("新建画布","\ue669","create_drawing", "custom"));
        menus.add(new CellItemMenuBean("每日心语","\ue671","hearty", null));
        menus.add(new CellItemMenuBean("早安问候","\ue666","producer_poster","id=2&name=早安问候"));
        menus.add(new CellItemMenuBean(getString(R.string.string_integration),"\ue665","integration",null));
        menus.add(new CellItemMenuBean("照片故事","\ue664","producer_media",null));
        menus.add(new CellItemMenuBean(getString(R.string.string_artisan_face),"\ue6d8","artisan_face",null));
        menus.add(new CellItemMenuBean("宫格切图","\ue66d","slicer", null));
        menus.add(new CellItemMenuBean("拼台词","\ue673","puzzle_image","taici"));
        menus.add(new CellItemMenuBean("拼竖图","\ue674","puzzle_image","vertical"));
        menus.add(new CellItemMenuBean("拼横图","\ue672","puzzle_image", "horizontal"));
        menu.setMenus(menus);
        // Index 1 places the menu after the first mapped item; in the default order that is the
        // banner when it is valid. The size check above makes index 1 in range.
        adapter.getDatas().add(1,menu);
        // A full refresh is used because the list was replaced as a whole. The layout animation is
        // then scheduled and the status page cleared.
        adapter.notifyDataSetChanged();
        scheduleRecyclerAnimation();
        statusLayout.select("");
    }

    @Override
    public void onError(Throwable e) {
        // The cached "app_home" entry is cleared and fetch is called for it before the error page
        // is shown; e is null when this is reached from onNext.
        ConfigReader.clear("app_home");
        ConfigReader.fetch("https://content.example/api/rest/","app_home");
        statusLayout.select("error");
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onDestroyView() {
        // Disposing before the superclass tears down the view stops a pending load from calling
        // onNext or onError on views that are gone.
        if(null!=disposable&&!disposable.isDisposed()){
            disposable.dispose();
        }
        super.onDestroyView();
    }

    /**
     * Gson shape of the "app_home" config. Any field may be absent and so null, and the mapper
     * checks each one before using it.
     */
    public static class HomeData implements Serializable{

        /**
         * Ordered section keys that drive the mapper; they are used only if the list contains
         * "bucket".
         */
        @SerializedName("module")
        public ArrayList<String> module;
        @SerializedName("banner")
        public BannerBean banner;
        @SerializedName("menu")
        public ArrayList<ImageMenuBean> menu;
        @SerializedName("bucket")
        public ArrayList<PosterBucketBean> bucket;
        /**
         * Hint lists keyed by the text after "hint_", so the key "hint_header" looks up "header".
         */
        @SerializedName("hint")
        public HashMap<String,ArrayList<ImageHintBean>> hint;
        /**
         * Poster buckets keyed by the text after "subject_", so "subject_hot" looks up "hot".
         */
        @SerializedName("subject")
        public HashMap<String,PosterBucketBean> subject;

    }

    /**
     * Walks the section keys in order and appends the matching beans, so the key order becomes the
     * on-screen order; an unknown key adds nothing.
     */
    public static class HomeItemsMapper implements Function<HomeData,Collection>{
        @Override
        public Collection apply(@NonNull HomeData homeData) throws Exception {
            String[] disp;
            // If module is null or lacks "bucket", it is replaced with an empty list and the fixed
            // default order is used; for example, a module of [banner, menu] falls back to the
            // default.
            if (null != homeData.module&&homeData.module.contains("bucket")) {
                disp = homeData.module.toArray(new String[homeData.module.size()]);
            }else{
                homeData.module=new ArrayList<>();
                disp = new String[]{"banner","hint_header", "menu", "poster_guide","hint_data", "subject_hot", "subject_new", "subject_week", "subject_morning", "subject_night", "bucket","hint_footer"};
            }
            List items=new ArrayList<>();
            // Membership is read once per mapping and then used to filter hints by target.
            boolean isVIP= MemberManager.getInstance().isMember();
            Map<String,PosterBucketBean> fickleMap=null;
            for (String s : disp) {
                if(null==s){
                    continue;
                }
                // A known key whose data is missing, empty or invalid adds nothing, and its
                // section is left out.
                if("banner".equals(s)&&null!=homeData.banner&&homeData.banner.isValid()){
                    items.add(homeData.banner);
                }else if("bucket".equals(s)&&null!=homeData.bucket&&homeData.bucket.size()>0){
                    items.addAll(homeData.bucket);
                }else if("menu".equals(s)){
                    int k = 0;
                    if (null != homeData.menu) {
                        k = homeData.menu.size();
                    }
                    // Each menu item gets its position within the config's menu list, from 0 to
                    // size-1, not its position in the final item list.
                    for (int x = 0; x < k; x++) {
                        ImageMenuBean menu=homeData.menu.get(x);
                        menu.setIndex(x);
                        items.add(menu);
                    }
                }else if("poster_guide".equals(s)){
                    items.add(createPosterSizeBucket());
                }else if(s.startsWith("hint_")&& App.getInstance2().needsBackupSync()){
                    String hint=s.replace("hint_","");
                    if(null!= homeData.hint && homeData.hint.containsKey(hint)){
                        ArrayList<ImageHintBean> hints = homeData.hint.get(hint);
                        if(null != hints && hints.size()>0){
                            int n=hints.size();
                            for (int l=0;l<n;l++) {
                                HintBean bean=hints.get(l);
                                // Target 0 is shown to everyone, -1 only to non-members and 1 only
                                // to members, and any other target is dropped; for example, with
                                // isVIP true, targets [0,-1,1] keep the first and the third.
                                if(bean.getTarget()==0||(bean.getTarget()==-1&&!isVIP)||(bean.getTarget()==1&&isVIP)){
                                    items.add(bean);
                                }
                            }
                        }
                    }
                }else if(s.startsWith("subject_")){
                    String subject=s.replace("subject_","");
                    // Calendar numbers days from Sunday=1, so DAY_OF_WEEK 6 or 7 means Friday or
                    // Saturday; on any other day the week section is skipped.
                    if("week".equals(subject)){
                        int week=Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                        if(week >= 6){
                            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                        }else{
                            continue;
                        }
                    }else if("morning".equals(subject)){
                        // At 9:59 the hour is 9 and the morning section still shows; at 10:00 the
                        // hour is 10 and it is skipped.
                        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                        if(hour < 5 || hour > 9){
                            continue;//早上，显示5:00-10:00
                        }
                    }else if("night".equals(subject)){
                        // At 22:59 the hour is 22 and the night section shows; from 23:00 it is
                        // skipped.
                        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                        if(hour < 18 || hour >= 23){
                            continue;//晚上，显示18:00-23:00
                        }
                    }
                    PosterBucketBean item;
                    if(null!=homeData.subject&&homeData.subject.containsKey(subject)){
                        item=homeData.subject.get(subject);
                    }else{
                        item=null;
                    }
                    // Only hot and new fall back to the "app_bucket_fickle" cache, which is read
                    // at most once per mapping, on first need, and shared by both.
                    if(null==item&&("hot".equals(subject)||"new".equals(subject))){//从缓存获取
                        if(null==fickleMap){
                            fickleMap= (Map<String,PosterBucketBean>) ConfigReader.read("app_bucket_fickle",new TypeToken<HashMap<String,PosterBucketBean>>(){}.getType());
                        }
                        if(null!= fickleMap&&fickleMap.containsKey(subject)){
                            item=fickleMap.get(subject);
                        }
                    }
                    // A bucket found in neither source, or one that is not valid, is skipped.
                    if(null!=item&&item.isValid()){
                        if("hot".equals(subject)){
                            // The hot bucket's data list is shuffled each time it is mapped, so
                            // its order changes between loads.
                            Collections.shuffle(item.getDatas());
                        }
                        items.add(item);
                    }
                }
            }
            return items;
        }

        /**
         * Builds a new guide list on every call. Each entry passes a label, two int values, an
         * icon and an optional last argument such as "uri", "custom" or "avatar".
         */
        public final PosterSizeBucketBean createPosterSizeBucket() {
            ArrayList<PosterSizeBean> guideSizes = new ArrayList<>();
            guideSizes.add(new PosterSizeBean(R.string.string_poster_size_image, 9, 16,R.drawable.ic_vec_image,"uri"));
            guideSizes.add(new PosterSizeBean(R.string.string_poster_size_signature, 1080, 1920, R.drawable.ic_vec_poster,null));
            guideSizes.add(new PosterSizeBean(R.string.string_poster_size_custom, 3, 4, R.drawable.ic_vec_poster,"custom"));
            guideSizes.add(new PosterSizeBean(R.string.string_poster_size_avatar, 400, 400, R.drawable.ic_vec_poster,"avatar"));
            guideSizes.add(new PosterSizeBean(R.string.string_poster_size_chat_background, 1080, 1920, R.mipmap.ic_social_wx,null));
            guideSizes.add(new PosterSizeBean(R.string.string_poster_size_mini_app_icon, 520, 416, R.mipmap.ic_social_wx,null));
            guideSizes.add(new PosterSizeBean(R.string.string_poster_size_wx_circle_icon, 1280, 1184, R.mipmap.ic_social_wx_circle,null));
            guideSizes.add(new PosterSizeBean(R.string.string_poster_size_vertical_icon, 1280, 1706, R.drawable.ic_vec_xiaohongshu,null));
            guideSizes.add(new PosterSizeBean(R.string.string_poster_size_rect_icon, 1280, 1280, R.drawable.ic_vec_xiaohongshu,null));
            guideSizes.add(new PosterSizeBean(R.string.string_poster_size_horizontal_icon, 1920, 1080, R.drawable.ic_vec_xiaohongshu,null));
            guideSizes.add(new PosterSizeBean(R.string.string_poster_size_card_background, 1280, 1024, R.drawable.ic_vec_xiaohongshu,null));
            guideSizes.add(new PosterSizeBean(R.string.string_poster_size_9_16_icon, 1080, 1920, R.drawable.ic_vec_douyin,null));
            guideSizes.add(new PosterSizeBean(R.string.string_poster_size_3_4_icon, 1242, 1660, R.drawable.ic_vec_douyin,null));
            guideSizes.add(new PosterSizeBean(R.string.string_poster_size_16_9_icon, 1080, 608, R.drawable.ic_vec_douyin,null));
            guideSizes.add(new PosterSizeBean(R.string.string_poster_size_card_background, 1125, 633, R.drawable.ic_vec_douyin,null));
            guideSizes.add(new PosterSizeBean(R.string.string_poster_size_card_background, 800, 600, R.mipmap.ic_social_qq,null));
            guideSizes.add(new PosterSizeBean(R.string.string_poster_size_hot_icon, 1146, 717, R.mipmap.ic_social_weibo,null));
            guideSizes.add(new PosterSizeBean(R.string.string_poster_size_video_icon, 1146, 717, R.drawable.ic_vec_bilibili,null));
            return new PosterSizeBucketBean(guideSizes);
        }
    }

}
