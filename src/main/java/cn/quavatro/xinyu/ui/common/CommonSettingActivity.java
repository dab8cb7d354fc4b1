/*
 * Hosts one screen at a time in a single frame, chosen by the "ac" extra. start builds the intent,
 * initIntent maps the action to a fragment class, and replaceFragment swaps that fragment in, sets
 * the title and records a FragmentModel. mFragmentClassList works as a back stack of class,
 * arguments and title. back pops the top entry and rebuilds the one below with reverse slide
 * animations. onBackPressed leaves the activity only when that list holds one entry or fewer, and
 * unknown actions also go through onBackPressed.
 */
package cn.quavatro.xinyu.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.quavatro.base.core.ui.activity.BaseActivity;
import cn.quavatro.base.utills.ColorUtil;
import cn.quavatro.base.utills.StatusBarUtil;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.common.fragment.CommonWebFragment;
import cn.quavatro.xinyu.ui.common.fragment.FeedbackFragment;

import java.util.ArrayList;

public class CommonSettingActivity extends BaseActivity {

    private TextView mTitle;
    private ArrayList<FragmentModel> mFragmentClassList;
    private String mLastAction = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_setting);
        StatusBarUtil.setStatusBarDarkTheme(this  , ColorUtil.isTextColorDark(getResources().getColor(R.color.colorPrimaryDark)));
        // setNavigationBarColor exists only from API 21 (Lollipop), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.windowBackground));
        }

        // The list must exist before initIntent runs, because replaceFragment appends to it.
        mFragmentClassList = new ArrayList<>();
        mTitle = findViewById(R.id.title);
        initIntent(getIntent());
    }

    @Override
    protected void onPreResume() {
        // The listener is set again on each pre-resume, which replaces the earlier one on the same
        // view.
        findViewById(R.id.left).setOnClickListener(view -> {
            onBackPressed();
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs when the activity is reused for a new intent, so a different action can swap the
        // shown fragment.
        initIntent(intent);
    }

    public void initIntent(Intent intent) {
        String action = intent.getStringExtra("ac");
        if (action == mLastAction) return;
        mLastAction = action ;
        Bundle args = new Bundle();
        if ("setting".equals(action)) {


        } else if ("web".equals(action)) {
            args.putString("data", intent.getStringExtra("data"));
            String title = intent.getStringExtra("title");
            // Uses the app name as the title when the title extra is missing or empty.
            if (TextUtils.isEmpty(title)) {
                title = mCtx.getResources().getString(R.string.app_name);
            }
            replaceFragment(CommonWebFragment.class, args, title);

        } else if ("about".equals(action)) {

        } else if ("widget_audit".equals(action)) {
        } else if ("feedback".equals(action)) {
            replaceFragment(FeedbackFragment.class, args, "意见反馈");

        } else {
            onBackPressed();
        }
    }

    /**
     * An existing entry for cls is removed before the new one is appended, so each class appears
     * at most once and moves to the top. The fragment is built through the public no-argument
     * constructor; if that throws, the stack trace is printed and nothing is shown.
     */
    public void replaceFragment(Class cls, Bundle bundle, String name, boolean clear, boolean animation) {
        if (cls == null) return;
        // The break after remove is needed, because continuing a for-each over an ArrayList after
        // removing from it throws ConcurrentModificationException.
        for (FragmentModel model : mFragmentClassList) {
            if (model != null && model.cls != null && cls.getName().equals(model.cls.getName())) {
                mFragmentClassList.remove(model);
                break;
            }
        }
        Fragment frag = null;
        try {
            frag = (Fragment) cls.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (frag == null) return;
        if (bundle != null) frag.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // back passes clear as true, so the slide runs left to right, the reverse of forward
        // navigation.
        if (animation) {
            if (clear) {
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
            } else {
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
        transaction.replace(R.id.frame, frag);
        transaction.commit();
        mTitle.setText(name);
        mFragmentClassList.add(new FragmentModel(cls, bundle, name));
    }

    public void replaceFragment(Class cls, Bundle bundle, String name) {
        replaceFragment(cls, bundle, name, false, false);
    }

    @Override
    public void onBackPressed() {
        if (!back()) {
            super.onBackPressed();
        }
    }


    /**
     * Example: with entries [A, B, C], count 3 removes C. replaceFragment then rebuilds B,
     * dropping B's entry and re-adding it, which leaves [A, B]. A null entry below the top is
     * popped by the recursive call.
     */
    public boolean back() {
        int count = mFragmentClassList.size();
        if (count > 1) {
            mFragmentClassList.remove(count - 1);
            FragmentModel model = mFragmentClassList.get(count - 2);
            if (model == null) {
                return back();
            }
            replaceFragment(model.cls, model.bundle, model.name, true, true);
        }
        return count > 1;
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the backward slide when the activity closes, mirroring the forward slide set in
        // start.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public static void start(Context ctx, String action) {
        start(ctx, action, null, null);
    }

    public static void start(Context ctx, String action, String data) {
        start(ctx, action, data, null);
    }

    /**
     * Null or empty data and title are left out of the intent, so initIntent reads null for them.
     */
    public static void start(Context ctx, String action, String data, String title) {

        Intent intent = new Intent(ctx, CommonSettingActivity.class);
        intent.putExtra("ac", action);
        if (!TextUtils.isEmpty(data)) {
            intent.putExtra("data", data);
        }
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }

        boolean isActivity = ctx instanceof Activity;
        // a non-activity context needs a new task to start an activity
        if (!isActivity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
        if (isActivity) {
            ((Activity) ctx).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * back reuses the saved arguments bundle when it rebuilds a fragment.
     */
    class FragmentModel {

        public Class cls;
        public Bundle bundle;
        public String name;

        public FragmentModel(Class cls, Bundle bundle, String name) {
            this.cls = cls;
            this.bundle = bundle;
            this.name = name;
        }
    }
}
