/*
 * Runs one fragment, chosen by the caller, inside a plain full-screen container.
 * createFragmentIntent packs the fragment class, optional arguments and a transparency flag into
 * the intent. initContentView builds the container, initData rebuilds the fragment from those
 * extras and starts it, and applyStatusBarStyle reads the flag. Later fragment swaps go into the
 * same container through replaceFragment, and every activity result is also forwarded to
 * SocialManager.
 */
package cn.quavatro.xinyu.ui.common;

import alert.AlerterBuilder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.AnimRes;
import androidx.annotation.AnimatorRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.quavatro.social.SocialManager;
import cn.quavatro.xinyu.R;

import java.io.Serializable;
import java.util.HashMap;

import app.resources.AppContext;

import systembar.NavigationBarHeight;

import host.FragmentHosts;
import app.host.FragmentHost;

public class FragmentContainerActivity extends CircularRevealActivity implements FragmentHost {


    public static Intent createDefaultFragmentIntent(Context context, Class<? extends Fragment> cls, Bundle args) {
        return createFragmentIntent(context, cls, args, false);
    }

    public static Intent createFragmentIntent(Context context, Class<? extends Fragment> cls, Bundle args , boolean transparent) {
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as an application context, and startActivity throws without it.
        if(!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // These extra keys must match the ones read back in getFragmentFromIntent and
        // applyStatusBarStyle.
        intent.putExtra("cls", cls);
        intent.putExtra("transparent" , transparent);
        if(args != null) intent.putExtra("args", args);
        return intent;
    }

    @Override
    public int getLayoutId() {
        // No layout resource is used, because the view tree is built in code in initContentView.
        return 0;
    }

    @Override
    public void initContentView() {
        FrameLayout container = new FrameLayout(this);
        // replaceFragment targets this id, so the container must carry it before any fragment is
        // added.
        container.setId(R.id.frame);
        container.setBackgroundColor(AppContext.getColor(R.color.colorNavigation));
        setContentView(container);
    }

    @Override
    public void initData() {
        Fragment fragment = getFragmentFromIntent();
        // A missing or unusable fragment class closes the screen instead of leaving it with an
        // empty container.
        if(fragment == null){
            finish();
            return;
        }
        startFragment(fragment,false);
    }

    @Override
    public void applyStatusBarStyle(NavigationBarHeight helper) {
        super.applyStatusBarStyle(helper);
        Intent intent = getIntent();
        if(intent != null && intent.getBooleanExtra("transparent" , false)) helper.setTranslucent(getWindow());
    }

    public final Fragment getFragmentFromIntent(){
        Fragment fragment = null;
        try {
            final Intent intent = getIntent();
            // A value that is not a Class, an abstract class or a class without a public
            // no-argument constructor all end in the catch below, which leaves the result null.
            Class<? extends Fragment> cls = (Class<? extends Fragment>)intent.getSerializableExtra("cls");
            Bundle arguments = intent.getBundleExtra("args");
            if(cls != null) fragment = cls.newInstance();
            if(fragment != null && arguments != null) fragment.setArguments(arguments);
        }
        catch (Exception e){}
        return fragment;
    }

    @Override
    public int startFragment(Fragment fragment, boolean activate) {
        return FragmentHosts.start(this,fragment,activate);
    }

    @Override
    public int startFragment(Fragment fragment) {
        return FragmentHosts.start(this,fragment);
    }

    @Override
    public int replaceFragment(Fragment fragment, boolean activate, @AnimRes @AnimatorRes int enter, @AnimRes @AnimatorRes int exit) {
        // -1 means nothing was committed; otherwise the result is whatever commit returns for this
        // transaction.
        if(fragment == null) return -1;
        final FragmentManager manager = getSupportFragmentManager();
        final FragmentTransaction transaction = manager.beginTransaction();
        // Animations are applied only when activate is set and both resources are non-zero, so
        // passing 0 for either skips them.
        if(activate && enter != 0 && exit != 0){
            transaction.setCustomAnimations(enter , exit);
        }
        return transaction.replace(R.id.frame,fragment,fragment.getTag()).commit();
    }

    @Override
    public boolean onSaveState(Bundle data, HashMap<String, Serializable> transit) {
        return true;
    }

    @Override
    public boolean onRestoreState(Bundle data, HashMap<String, Serializable> transit) {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result goes to SocialManager after the normal dispatch has run.
        SocialManager.getInstance().onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onPause() {
        // Hides any alert that is showing before the base pause handling runs.
        AlerterBuilder.hide();
        super.onPause();
    }

}
