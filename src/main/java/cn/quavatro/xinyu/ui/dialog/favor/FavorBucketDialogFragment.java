/*
 * Shows a bottom sheet listing favorite buckets and reports the user's choice to the parent
 * fragment manager under the "favor_bucket" result key. initView builds the list and starts a
 * background query for buckets of bucketType, and the result arrives through this class's own
 * Observer callbacks on the main thread. Picking a row sends a "favor" command with the row id,
 * the done button sends "add", and either one closes the sheet. The subscription handle is held
 * from onSubscribe until onDestroyView disposes it.
 */
package cn.quavatro.xinyu.ui.dialog.favor;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import adapter.FavorBucketAdapter;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.favorite.FavorBucketBean;
import cn.quavatro.xinyu.ui.dialog.BaseBottomSheetDialogFragment;

import app.font2.FontManager;

import app.config2.UserDataHelper;

import java.util.ArrayList;

import app.resources.AppContext;

import app.core.BundleArguments;
import app.manager.ServiceLocator;

import resource.ClickGuard;





public class FavorBucketDialogFragment extends BaseBottomSheetDialogFragment implements AdapterView.OnItemClickListener, Observer<ArrayList<FavorBucketBean>> {

    public FavorBucketAdapter adapter;
    /**
     * Used both as the folder query argument and as the type of the synthetic default bucket, so
     * the two always match.
     */
    public int bucketType = 1;
    public ListView listView;
    private Disposable disposable;


    /**
     * Posts a bundle holding cmd and id, then dismisses whether or not a manager was found, so a
     * click always closes the sheet.
     */
    public final void submitResult(String cmd, Long id) {
        FragmentManager manager = getParentFragmentManager();
        if (manager != null) {
            manager.setFragmentResult("favor_bucket", new BundleArguments().put("cmd", cmd).put("id", id).build());
        }
        dismissAllowingStateLoss();
    }

    /**
     * Runs on the io scheduler through the map step in initView, so a checked exception thrown
     * here reaches onError instead of crashing.
     */
    public static ArrayList<FavorBucketBean> queryBuckets(Integer target_type) throws Exception {
        return UserDataHelper.getInstance().getFolders(target_type);
    }

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
    }

    /**
     * Rebuilds the whole list on every emission: it clears the list, puts the default bucket with
     * id 0 first, then appends the queried buckets, so the default row always sits at position 0.
     */
    @Override
    public void onNext(ArrayList<FavorBucketBean> list) {
        if (adapter == null) {
            return;
        }
        adapter.getItems().clear();
        //首先添加默认收藏夹
        adapter.getItems().add(new FavorBucketBean(0L, AppContext.getString(R.string.string_favor_default), 0, bucketType));
        if (list != null) {
            adapter.getItems().addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(Throwable throwable) {
        // A failed query still leaves a usable list holding only the default bucket, because a
        // null list skips the addAll.
        onNext(null);
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onDestroyView() {
        if (disposable != null) {
            // Disposing here stops a query that finishes late from delivering to a sheet whose
            // view is gone.
            disposable.dispose();
            disposable = null;
        }
        super.onDestroyView();
    }

    public FavorBucketDialogFragment withScene(String scene) {
        // Replaces any arguments set earlier, so it must be called before the fragment is shown.
        setArguments(new BundleArguments().put("scene", scene).build());
        return this;
    }

    public void showDialog(@NonNull FragmentManager fragmentManager) {
        super.show(fragmentManager, getClass().getName());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dialog_favor_bucket;
    }

    @Override
    public int getNavColor() {
        return getResources().getColor(R.color.colorPrimary);
    }

    @Override
    public void initView(View view, Bundle arguments, Bundle savedInstanceState) {

        // The adapter starts empty and is filled by onNext once the query returns.
        adapter = new FavorBucketAdapter(null);
        TextView done = view.findViewById(R.id.done);
        FontManager.getInstance().setTypeface(done, "common");
        done.setOnClickListener(this);
        // The "select" scene hides the done button, so the sheet can only pick an existing bucket.
        // The scene is read from the arguments only.
        if (arguments != null) {
            String scene = arguments.getString("scene", "common");
            if ("select".equals(scene)) {
                done.setVisibility(View.GONE);
            }
        }

        view.findViewById(R.id.back).setOnClickListener(this);
        listView = view.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);


        // Emits the current bucketType once, queries off the main thread, and hands the list back
        // on the main thread to this fragment as the observer.
        Observable.just(bucketType)
                .subscribeOn(Schedulers.io())
                .map(FavorBucketDialogFragment::queryBuckets)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this);

    }

    @Override
    public void onClick(View v) {
        // While ClickGuard reports locked, the click is ignored and the sheet stays open.
        if (ServiceLocator.get(ClickGuard.class).isLocked()) {
            return;
        }
        if (v.getId() == R.id.done) {
            // An id of -1 goes with "add", so the receiver can tell it apart from the default
            // bucket's 0 and from real bucket ids.
            submitResult("add", -1L);
        } else {
            // Any view other than done, which in this layout is the back view, closes without
            // posting a result.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (ServiceLocator.get(ClickGuard.class).isLocked()) {
            return;
        }
        // Passes the adapter's row id, not the list position, as the chosen bucket.
        this.submitResult("favor", id);
    }
}
