package cn.quavatro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.core.app.base.BaseFragment;
import cn.quavatro.xinyu.R;

import state.StateHelper;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Activity showing one page fragment that a FragmentHandler class makes: the intent names the
 * handler class and passes it a key, a data string, a title and extras. Pages pushed later go on
 * the back stack over it.
 */
public class FragmentHandlerActivity extends BaseActivity {

    public static final String EXTRA_HANDLER = "fragment_handler";
    public static final String EXTRA_KEY = "fragment_key";
    public static final String EXTRA_DATA = "fragment_data";
    public static final String EXTRA_TITLE = "fragment_title";
    public static final String EXTRA_EXTRAS = "fragment_extras";

    /**
     * A class that makes the page fragment; it needs a public no-argument constructor.
     */
    public interface FragmentHandler {
    }

    public interface FragmentFactory extends FragmentHandler {
        Fragment createFragment(String key, String data, String title, Bundle extra);
    }

    /**
     * A factory that is asked through getFragment, which may handle some pages itself.
     */
    public interface FragmentProvider extends FragmentFactory {
        Fragment getFragment(String className, String path, String host, Bundle args);
    }

    /**
     * Page fragment of a FragmentHandlerActivity. Its hooks have several names; each default
     * calls the next, so a page overrides whichever it uses: the view is set up by initViews /
     * initView, data loads once the view exists (loadData / loadContent / onInitData, unless state
     * was restored), then the page is shown (onShow / onPrepare). Back presses are offered to
     * handleBack / interceptBack / onBundleEvent and other keys to handleKey / interceptPrepare /
     * onCustomBundleEvent; true consumes them. State goes through saveState / recoverState.
     */
    public static abstract class HandlerFragment extends BaseFragment {

        public void setTitleText(String title) {
            setTitle(title);
        }

        public String getTitle() {
            return getPageTitle();
        }

        public String getPageTitle() {
            return title;
        }

        @Override
        public void initViews(View view) {
            initView(view);
        }

        public void initView(View view) {
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            if (!isStateRestored()) {
                loadData();
            }
            onShow();
        }

        /**
         * Data loads through loadData above, so the restore does not call initData as well.
         */
        @Override
        public void restoreState(Bundle savedInstanceState) {
            StateHelper.restore(this, savedInstanceState);
        }

        public void loadData() {
            loadContent();
        }

        public void loadContent() {
            onInitData();
        }

        public void onInitData() {
        }

        public void onShow() {
            onPrepare();
        }

        public void onPrepare() {
        }

        @Override
        public boolean onSaveState(Bundle outState, HashMap<String, Serializable> data) {
            return saveState(outState, data);
        }

        @Override
        public boolean onRestoreState(Bundle savedInstanceState, HashMap<String, Serializable> data) {
            return recoverState(savedInstanceState, data);
        }

        public boolean saveState(Bundle bundle, HashMap<String, Serializable> data) {
            return false;
        }

        public boolean recoverState(Bundle bundle, HashMap<String, Serializable> data) {
            return false;
        }

        public boolean handleBack(Bundle args, HashMap<String, Serializable> data) {
            return interceptBack(args, data);
        }

        public boolean interceptBack(Bundle args, HashMap<String, Serializable> data) {
            return onBundleEvent(args, data);
        }

        public boolean onBundleEvent(Bundle args, HashMap<String, Serializable> data) {
            return false;
        }

        public boolean handleKey(Bundle args, HashMap<String, Serializable> data) {
            return interceptPrepare(args, data);
        }

        public boolean interceptPrepare(Bundle args, HashMap<String, Serializable> data) {
            return onCustomBundleEvent(args, data);
        }

        public boolean onCustomBundleEvent(Bundle args, HashMap<String, Serializable> data) {
            return false;
        }

        /**
         * Opens another page of the same handler over this one.
         */
        public void openPage(String key, String data, String title, boolean animation) {
            if (getActivity() instanceof FragmentHandlerActivity) {
                ((FragmentHandlerActivity) getActivity()).openPage(key, data, title, animation);
            }
        }

        public void startFragment(String key, String data, String title, boolean animation) {
            openPage(key, data, title, animation);
        }

        /**
         * Opens another page under the given title.
         */
        public void openTitledPage(String key, String data, String title, boolean animation) {
            openPage(key, data, title, animation);
        }

        /**
         * Opens another page with no title given: the page shows its own (getTitle).
         */
        public void openPage(String key, String data, boolean animation) {
            openPage(key, data, null, animation);
        }

        /**
         * Pushes another page when the host is a FragmentHandlerActivity.
         */
        public void pushFragment(Fragment fragment, boolean animation) {
            if (getActivity() instanceof FragmentHandlerActivity) {
                ((FragmentHandlerActivity) getActivity()).pushFragment(fragment, animation);
            }
        }

        public void startFragment(Fragment fragment, boolean animation) {
            pushFragment(fragment, animation);
        }
    }

    public static Intent createIntent(Context context, Class<? extends FragmentHandler> handler, String key, String data, String title, Bundle extras, Class<? extends FragmentHandlerActivity> activity) {
        Intent intent = new Intent(context, activity == null ? FragmentHandlerActivity.class : activity);
        intent.putExtra(EXTRA_HANDLER, handler.getName());
        intent.putExtra(EXTRA_KEY, key);
        intent.putExtra(EXTRA_DATA, data);
        intent.putExtra(EXTRA_TITLE, title);
        if (extras != null) {
            intent.putExtra(EXTRA_EXTRAS, extras);
        }
        return intent;
    }

    public static void launch(Context context, Class<? extends FragmentHandler> handler, String key, String data, String title, Bundle extras, Class<? extends FragmentHandlerActivity> activity) {
        Intent intent = createIntent(context, handler, key, data, title, extras, activity);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public int containerId;

    @Override
    public int getLayoutId() {
        return getLayoutResId();
    }

    public int getLayoutResId() {
        return R.layout.activity_common;
    }

    @Override
    public void initViews() {
        setupViews();
        containerId = findContainer();
    }

    /**
     * Adds the page once the views are set up, so a subclass's own initViews (a title view) is done
     * before the page's title is shown.
     */
    @Override
    public void initData() {
        if (getSupportFragmentManager().findFragmentById(containerId) == null) {
            Fragment fragment = createFragment();
            if (fragment == null) {
                finish();
                return;
            }
            getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitNow();
            onFragmentShown(fragment);
        }
    }

    /**
     * Called before the page is added.
     */
    public void setupViews() {
    }

    /**
     * The layout's R.id.frame when it is a container, else a new one filling the rest of the
     * content.
     */
    public int findContainer() {
        View frame = findViewById(R.id.frame);
        if (frame instanceof ViewGroup) {
            return frame.getId();
        }
        FrameLayout container = new FrameLayout(this);
        container.setId(frame == null ? R.id.frame : View.generateViewId());
        ViewGroup content = findViewById(android.R.id.content);
        View root = content.getChildCount() > 0 ? content.getChildAt(0) : null;
        if (root instanceof LinearLayout) {
            ((LinearLayout) root).addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        } else if (root instanceof ViewGroup) {
            ((ViewGroup) root).addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            content.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return container.getId();
    }

    /**
     * Makes the page with the handler the intent names; null when it can't be made.
     */
    public Fragment createFragment() {
        Intent intent = getIntent();
        String name = intent == null ? null : intent.getStringExtra(EXTRA_HANDLER);
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        return createFragment(name, intent.getStringExtra(EXTRA_KEY), intent.getStringExtra(EXTRA_DATA),
                intent.getStringExtra(EXTRA_TITLE), intent.getBundleExtra(EXTRA_EXTRAS));
    }

    public Fragment createFragment(String handlerName, String key, String data, String title, Bundle extras) {
        try {
            Object handler = Class.forName(handlerName).getDeclaredConstructor().newInstance();
            if (handler instanceof FragmentProvider) {
                return ((FragmentProvider) handler).getFragment(key, data, title, extras);
            } else if (handler instanceof FragmentFactory) {
                return ((FragmentFactory) handler).createFragment(key, data, title, extras);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Opens another page of this activity's handler over the current one.
     */
    public void openPage(String key, String data, String title, boolean animation) {
        Intent intent = getIntent();
        String name = intent == null ? null : intent.getStringExtra(EXTRA_HANDLER);
        if (!TextUtils.isEmpty(name)) {
            pushFragment(createFragment(name, key, data, title, null), animation);
        }
    }

    /**
     * Shows the page's title.
     */
    public void onFragmentShown(Fragment fragment) {
        String title = fragment instanceof HandlerFragment ? ((HandlerFragment) fragment).getTitle()
                : fragment instanceof BaseFragment ? ((BaseFragment) fragment).title : null;
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(containerId);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Fragment fragment = getCurrentFragment();
        if (keyCode != KeyEvent.KEYCODE_BACK && fragment instanceof HandlerFragment
                && ((HandlerFragment) fragment).handleKey(fragment.getArguments(), new HashMap<>())) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Shows fragment over the current page; back returns to it.
     */
    public void pushFragment(Fragment fragment, boolean animation) {
        if (fragment == null) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        if (animation) {
            manager.beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                    .replace(containerId, fragment).addToBackStack(fragment.getClass().getName()).commit();
        } else {
            manager.beginTransaction().replace(containerId, fragment).addToBackStack(fragment.getClass().getName()).commit();
        }
        manager.executePendingTransactions();
        onFragmentShown(fragment);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof HandlerFragment && ((HandlerFragment) fragment).handleBack(fragment.getArguments(), new HashMap<>())) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStackImmediate();
            onFragmentShown(manager.findFragmentById(containerId));
            return;
        }
        super.onBackPressed();
    }
}
