/*
 * Hosts a stack of fragments in one frame under a title bar, with the first page chosen from the
 * launching intent. start packs the extras ac, data and title. initIntent reads them on create and
 * on each new intent and passes ac and data to the subclass's openActionPage; a false result goes
 * back. replaceFragment swaps the visible fragment and records its class, arguments and title.
 * back pops that record to rebuild the previous page before the activity is allowed to close.
 */
package cn.quavatro.base.core.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.quavatro.base.R;

import java.util.ArrayList;

public abstract class BaseFragmentGroupActivity extends BaseActivity {
    private TextView mTitle;
    /**
     * History of opened pages, newest last; entries hold what is needed to rebuild a fragment, not
     * the fragment instances.
     */
    private ArrayList<FragmentModel> mFragmentClassList;
    /**
     * Starts as null, so the first intent is always handled, even when its ac is null.
     */
    private String mLastAction = null;

    protected int getLayoutViewId() {
        return R.layout.activity_base_group_fragment;
    }

    public TextView getFragmentTitle(){
        return mTitle;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The left button routes through onBackPressed, so it pops a page before closing the
        // activity.
        findViewById(R.id.left).setOnClickListener(v-> onBackPressed());
        mFragmentClassList = new ArrayList<>();
        mTitle = findViewById(R.id.title);
        initIntent(getIntent());
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public boolean back() {
        // Example: with pages A, B, C recorded, C is dropped and B is rebuilt with the back
        // animation. replaceFragment then removes B's old record and appends a fresh one, leaving
        // A, B. With one page or none, it returns false and nothing changes.
        int count = mFragmentClassList.size();
        if(count > 1){
            mFragmentClassList.remove(count-1);
            FragmentModel model = mFragmentClassList.get(count-2);
            if(model == null){
                return back();
            }
            replaceFragment(model.cls, model.bundle, model.name, true, true);
        }
        return count > 1;
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initIntent(intent);
    }

    protected abstract boolean openActionPage(String ac, String data);

    public void initIntent(Intent intent) {
        String ac = intent.getStringExtra("ac");
        // Compared by value; an intent repeating the last non-null "ac" counts as a repeat and is
        // ignored.
        if (mLastAction != null && mLastAction.equals(ac)) {
            return;
        }
        mLastAction = ac;
        String data = intent.getStringExtra("data");
        // A false result from the subclass pops a page or closes the activity.
        if(!openActionPage(ac, data)){
            onBackPressed();
        }else{
            String titleStr = intent.getStringExtra("title");
            if(!TextUtils.isEmpty(titleStr)){
                mTitle.setText(titleStr);
            }
        }
    }

    public void replaceFragment(Class f, Bundle bundle, String title){
        replaceFragment(f,bundle,title,false, false);
    }

    public void replaceFragment(Class f, Bundle bundle, String title, boolean isAnimate, boolean isBackAnimate) {
        if (f == null) {
            return;
        }
        // base is still null here, so a fresh instance is always made through the no-argument
        // constructor. If that fails, the method returns after the matching record has already
        // been removed.
        Fragment base = null;
        // 去掉同名的Fragment
        for(FragmentModel model : mFragmentClassList){
            if(model!=null && model.cls != null){
                // Matching is by class name; the break stops after the first match, so the list is
                // not changed again during iteration.
                if(f.getName().equals(model.cls.getName())){
                    mFragmentClassList.remove(model);
                    break;
                }
            }
        }
        if (base == null) {
            try {
                base = (Fragment) f.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        if (base == null) {
            return;
        }
        if (bundle != null) {
            base.setArguments(bundle);
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if(isAnimate){
            if(isBackAnimate){
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
            }else{
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
        transaction.replace(R.id.frame, base);
        transaction.commit();
        // An empty title keeps whatever text the bar already shows.
        if (!TextUtils.isEmpty(title)) {
            mTitle.setText(title);
        }
        // Recorded after the commit, so the newest record matches the fragment just shown.
        mFragmentClassList.add(new FragmentModel(f, bundle, title));
    }

    public void onBackPressed() {
        if (!back()) {
            super.onBackPressed();
        }
    }

    public static void start(final Context context, Class<? extends BaseFragmentGroupActivity> cls, String ac, String data, String title) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("ac", ac);
        if (!TextUtils.isEmpty(data)) {
            intent.putExtra("data", data);
        }
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        // a non-Activity context needs a new task to start an activity
        if (!(context instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);

        // The slide transition is applied only when an activity started the screen; finish uses
        // the reverse pair.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    class FragmentModel{
        public Class cls;
        public Bundle bundle;
        public String name;

        public FragmentModel(Class cls, Bundle bundle, String name){
            this.cls = cls;
            this.bundle = bundle;
            this.name = name;
        }
    }
}
