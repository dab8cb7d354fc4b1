/*
 * Loads one subject by id, then lets the user fill its form and submit the result as an element
 * for the card on screen. Loading runs in two steps: initData maps the id on an IO thread into a
 * bean, and this activity observes that bean. The bean supplies the card templates for the pager
 * and the form fields as a JSON array. Existing element values are fetched next. Text and image
 * edits write "val" into the shared form items, and each edit rebuilds the pager's filler config
 * from the collected values. A status switcher shows loading, empty or error pages, and the error
 * page's reload button fetches the values again.
 */
package cn.quavatro.xinyu.ui.feed.audit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.mediapicker.ImagePicker;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.poster.PosterFeedSubjectDataBean;
import cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragment;
import cn.quavatro.xinyu.ui.adapter.MagicFormAdapter;
import cn.quavatro.xinyu.ui.adapter.PosterCardFillerAdapter;
import cn.quavatro.xinyu.ui.holder.poster.transformer.PosterCustomTransformer;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;

import app.menu.ViewPage;
import app.menu.ViewSwitcher;

import app.poster.PosterFeedSubjectFunction;

import app.toast.Alerts;

import app.api.ApiClient;

import statusviews.StatusViewFactory;

import app.observer.BaseObserver;

import app.api.ElementApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import resource.ClickGuard;

import resource.ResourceGroups;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;

import app.manager.ServiceLocator;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class FeedDateSubjectAuditActivity extends BaseActivity implements CustomRecyclerView.OnLoadListener, Observer<PosterFeedSubjectDataBean>, View.OnClickListener, ViewSwitcher.ChildEventListener {

    /**
     * Read from the "sid" extra in canCreate, and only a value above zero is accepted there. It
     * keys both the subject load and every element request.
     */
    public long subjectId;

    public ViewSwitcher statusLayout;
    public ViewPager2 viewPager;

    public final MagicFormAdapter formAdapter = new MagicFormAdapter();
    public final PosterCardFillerAdapter cardFillerAdapter = new PosterCardFillerAdapter();
    /**
     * The form position of the image field waiting for a picker result. It stays -1 until an image
     * field is tapped.
     */
    public int editingIndex = -1;

    public ActivityResultLauncher<Void> imageLauncher;

    /**
     * Holds the subscriptions from the subject load and from loadFormData so that onDestroy can
     * dispose them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public static void start(Context context, long subjectId) {
        // A null context or an id below 1 starts nothing.
        if (context == null || subjectId < 1) return;
        Intent intent = new Intent(context, FeedDateSubjectAuditActivity.class);
        if (!(context instanceof Activity)) {
            // Android requires this flag when an activity is started from a context that is not an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("sid", subjectId);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() { return R.layout.activity_audit_feed_date_subject; }

    @Override
    public void initViews() {
        statusLayout = findViewById(R.id.statusLayout);
        viewPager = findViewById(R.id.viewPager);
        viewPager.setPageTransformer(new PosterCustomTransformer());
        // Keeps three pages on each side of the current card alive, so the custom transformer can
        // draw the neighboring cards.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(cardFillerAdapter);

        // The first child of ViewPager2 is its internal RecyclerView. Overscroll is turned off on
        // that view, not on the pager itself.
        View child = viewPager.getChildAt(0);
        if (child != null && child instanceof RecyclerView) {
            child.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        CustomRecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(formAdapter);
        recyclerView.setOnItemClickListener(this);

        statusLayout.setEventListener(this);
        // Three pages keyed "loading", "empty" and "error". An empty key, which is selected after
        // a successful load, matches none of them. Only the error page emits "reload", which
        // onChildEvent handles.
        statusLayout.addPage("loading", StatusViewFactory.createLoadingPage(R.layout.status_common_loading_view_page, 0, 0, null, "Loading..."));
        statusLayout.addPage("empty", StatusViewFactory.createStatusPage(R.layout.status_common_view_page, 0, R.drawable.ic_status_empty, R.string.string_status_title_not_template, R.string.string_status_text_not_template, 0, ""));
        statusLayout.addPage("error", StatusViewFactory.createStatusPage(R.layout.status_common_view_page, 0, R.drawable.ic_status_error, R.string.string_status_title_load_web_error, R.string.string_status_text_load_web_error, R.string.string_reload, "reload"));

        // Registered in initViews because AndroidX requires result launchers to be registered
        // before the activity is started.
        imageLauncher = registerForActivityResult(new ImagePicker.PickContract(), this::onImagePicked);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.skip).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override
    public boolean canCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            subjectId = intent.getLongExtra("sid", 0L);
        }
        return subjectId > 0;
    }

    @Override
    public void initData() {
        statusLayout.select("loading");
        // The subject id is turned into a PosterFeedSubjectDataBean off the main thread. The bean
        // is delivered to this activity's onNext or onError on the main thread.
        Observable.just(subjectId)
                .subscribeOn(Schedulers.io())
                .map(new PosterFeedSubjectFunction(true))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this);
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
        if (holder instanceof MagicFormAdapter.ViewHolder) {
            // This JSONObject is the adapter's own item, so the edits below change the form data
            // in place.
            JSONObject item = formAdapter.getItem(position);
            if (holder instanceof MagicFormAdapter.TextViewHolder) {
                new EditTextBottomDilaogFragment().showEditDialog(
                        getSupportFragmentManager(),
                        "编辑文本",
                        item.optString("val", ""),
                        item.optString("hint", ""),
                        false,
                        value -> updateItemValue(item, position, value)
                );
            } else if (holder instanceof MagicFormAdapter.ImageViewHolder) {
                // Remembered because the picked image arrives later in onImagePicked, which has no
                // other way to know the position.
                editingIndex = position;
                imageLauncher.launch(null);
            }
        }
    }

    @Override
    public boolean onLongClick(RecyclerView recyclerView, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
        return false;
    }

    @Override
    public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    public void onNext(@io.reactivex.rxjava3.annotations.NonNull PosterFeedSubjectDataBean bean) {
        // Templates are appended, not replaced, so a second delivery would duplicate the cards.
        cardFillerAdapter.getDatas().addAll(bean.getTs());
        try {
            // Each array element is one form field. On a parse failure, any fields already added
            // stay in the form, the error is swallowed, and loadFormData still runs.
            JSONArray array = new JSONArray(bean.getData());
            int size = array.length();
            for (int i = 0; i < size; i++) {
                formAdapter.getDatas().add(array.optJSONObject(i));
            }
            formAdapter.notifyDataSetChanged();
        } catch (Exception ignored) {
        }
        // Values are fetched only after the fields exist, so that fillValues has items to fill.
        loadFormData();
    }

    @Override
    public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable throwable) {
        // Only the subject load reaches this method. A later reload calls loadFormData and does
        // not repeat the subject load.
        statusLayout.select("error");
    }

    @Override
    public void onComplete() {
    }

    /**
     * Nothing is saved or restored, so on recreation the screen loads again from the sid extra.
     */
    @Override
    public boolean saveState(Bundle outState, HashMap<String, Serializable> uriParams) {
        return false;
    }

    @Override
    public boolean restoreState(Bundle savedState, HashMap<String, Serializable> uriParams) {
        return false;
    }

    @Override
    public void onChildEvent(ViewPage page, String name, String message) {
        if ("reload".equals(name)) {
            statusLayout.select("loading");
            loadFormData();
        }
    }

    @Override
    public void onClick(View view) {
        if (ServiceLocator.get(ClickGuard.class).isFastClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.skip) {
            loadFormData();
        } else if (id == R.id.submit) {
            submitSubject();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels any pending subject load or value fetch, so its callbacks do not touch views
        // after destruction.
        disposables.dispose();
        super.onDestroy();
    }

    public final void onImagePicked(Uri uri) {
        // A null uri, or no image field pending, leaves the form unchanged.
        if (uri != null && editingIndex >= 0) {
            try {
                // The image is stored as its uri string in "val", the same key that text edits
                // use.
                formAdapter.getItem(editingIndex).putOpt("val", uri.toString());
                formAdapter.notifyItemChanged(editingIndex);
                updateFillerCards();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public final void updateItemValue(JSONObject item, int position, String value) {
        try {
            item.putOpt("val", value);
            formAdapter.notifyItemChanged(position);
            updateFillerCards();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void loadFormData() {
        statusLayout.select("loading");
        // Code 0 fills the form and refreshes the cards, code 1 shows the empty page, and any
        // other code or a failure shows the error page.
        ApiClient.create(ElementApi.class).getElementValues(subjectId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(disposables::add).subscribe(new BaseObserver<ResultModel<HashMap<String, HashMap<String, String>>>>() {
            @Override
            public void onNext(@NonNull ResultModel<HashMap<String, HashMap<String, String>>> model) {
                super.onNext(model);
                if (model.getCode() == 0) {
                    statusLayout.select("");
                    formAdapter.fillValues(model.getData());
                    updateFillerCards();
                } else if (model.getCode() == 1) {
                    statusLayout.select("empty");
                } else {
                    statusLayout.select("error");
                }
            }

            @Override
            public void onError(@NonNull Throwable throwable) {
                super.onError(throwable);
                statusLayout.select("error");
            }
        });
    }

    public final void updateFillerCards() {
        // Rebuilds the config from every current form value, not only the field that changed.
        cardFillerAdapter.setFillerConfig(new ResourceGroups().setStyleMap(formAdapter.collectValues()));
    }

    private void submitSubject() {
        // Uses the card currently shown in the pager, so the adapter must have at least one
        // template before Submit is pressed.
        long elementId = cardFillerAdapter.getItem(viewPager.getCurrentItem()).getId();
        Gson gson = new Gson();
        java.util.Map<String, Object> data = new HashMap<>();
        // The values are encoded as a JSON string inside the outer JSON. Example: values {"a":"b"}
        // give {"status":"1","data":"{\"a\":\"b\"}"} (key order may vary).
        data.put("status", "1");
        data.put("data", gson.toJson(formAdapter.collectValues()));
        statusLayout.select("loading");
        ApiClient.create(ElementApi.class).submitElement(0, subjectId, elementId, gson.toJson(data), 1, 0).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<ResultModel<Long>>() {
            @Override
            public void onNext(@NonNull ResultModel<Long> model) {
                super.onNext(model);
                if (model.getCode() == 0) {
                    statusLayout.select("");
                    Alerts.showSuccess(null, "投稿成功!", null);
                    // After a successful submit the stored values are fetched again. On failure
                    // only the loading page is hidden, and the user's edits are kept.
                    loadFormData();
                } else {
                    statusLayout.select("");
                    Alerts.showError(null, "投稿失败", null);
                }
            }

            @Override
            public void onError(@NonNull Throwable throwable) {
                super.onError(throwable);
                statusLayout.select("");
                Alerts.showError(null, "投稿失败!", null);
            }
        });
    }
}
