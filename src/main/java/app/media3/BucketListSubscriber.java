/*
 * Presenter with two paths to its PageView. loadItems reads one page of images from
 * MediaStoreHelper and drops those that cannot be opened. The Observer callbacks forward a bucket
 * list to the view under "buckets", sending an empty list on error. The subscription is kept so
 * onDestroy can cancel it.
 */
package app.media3;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import android.provider.MediaStore;

import cn.quavatro.core.bean.ResultItemsModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.media2.MediaStoreHelper;

import app.model.media.BucketEntity;
import app.model.media.MediaEntity;

import app.presenter.BasePagePresenter;

import app.view.PageView;




public class BucketListSubscriber extends BasePagePresenter implements Observer<List<BucketEntity>> {

    public final int pageSize = 36;
    public final MediaStoreHelper bucketRepository;
    public Disposable disposable = null;

    public BucketListSubscriber(PageView view){
        super(view);
        this.bucketRepository = new MediaStoreHelper();
    }

    public void queryBucketPage(String type,int pid,int param){
        String query = "";
        // A pid of 0 adds no bucket filter. For example, type "t" with pid 5 gives "t AND
        // bucket_id=5".
        if(pid!=0){
            query = " AND bucket_id="+pid;
        }
        load(type+query,true,-1,param,"");
    }

    @Override
    public void onSubscribe(@NonNull Disposable disposable) {
        this.disposable = disposable;
    }

    @Override
    public void onNext(@NonNull List<BucketEntity> buckets) {
        PageView iView = super.getAttachedView();
        if(null != iView){
            iView.onData("buckets",buckets);
        }
    }

    @Override
    public void onError(@NonNull Throwable e) {
        this.disposable = null;
        // On failure the attached view gets an empty bucket list so it stops waiting.
        PageView iView = super.getAttachedView();
        if(null != iView){
            iView.onData("buckets",new ArrayList<BucketEntity>());
        }
    }

    @Override
    public void onComplete() {
        this.disposable = null;
    }

    @Override
    public void onDestroy() {
        // Cancels a pending subscription so no callback reaches the view after destruction.
        if(null != this.disposable && !this.disposable.isDisposed()){
            this.disposable.dispose();
        }
        this.disposable = null;
        super.onDestroy();
    }

    @Override
    public ResultItemsModel loadItems(boolean forever, String type, int param,String search,boolean literal,int sort) {
        ResultItemsModel model = new ResultItemsModel();
        // The offset is page times pageSize, so page 2 starts at row 72. A sort of 1 orders by _ID
        // ascending; any other value orders descending.
        ArrayList<MediaEntity> entities = bucketRepository.getImages(type, MediaStore.Images.Media._ID + (sort == 1 ? " asc" : " desc"), pageSize, param * pageSize);
        int entitySize = entities.size();
        if(entitySize > 0) {
            Iterator<MediaEntity> iterator = entities.iterator();
            while (iterator.hasNext()) {
                MediaEntity item = iterator.next();
                if(null == item || !MediaStoreHelper.canOpen(item.getUri())){
                    iterator.remove();
                }
            }
        }
        // pageinfo
        model.setHasData(entitySize == pageSize);
        // entitySize is the count before filtering. A full page of 36 therefore signals more data
        // and code 0 even if every entry was dropped.
        model.setCode(entitySize>0 ? 0 : 1);
        model.setData((ArrayList) entities);
        return model;
    }
}
