/*
 * Trampoline activity that turns an incoming share or launch intent into either the puzzle editor
 * or a media picker, then closes itself. When EXTRA_STREAM carries at least one image URI, the
 * URIs become strings and go to the puzzle page hosted in PluginContainerActivity. Without them,
 * the user is sent to PluginSelectMediaActivity to choose images. The chosen intent starts
 * directly only when the launcher reports the permission agreement; otherwise it is handed to
 * SplashActivity to run after that step.
 */
package cn.quavatro.xinyu.ui.action;

import log.Logger;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.puzzle.PuzzleFragmentFactory;

import cn.quavatro.ui.FragmentHandlerActivity;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.plugin.puzzle.page.ImagePuzzlePageFragment;
import cn.quavatro.xinyu.ui.plugin.PluginContainerActivity;
import cn.quavatro.xinyu.ui.plugin.PluginSelectMediaActivity;
import cn.quavatro.xinyu.ui.splash.SplashActivity;

import java.util.ArrayList;
import java.util.List;

import app.resources.AppContext;

import app.core.BundleArguments;

import app.manager.ServiceLocator;

import systembar.NavigationBarHeight;

public class PuzzleCommonImageActionActivity extends FragmentActivity {

    /**
     * Converts each URI to its string form, keeping list order, so the list can be placed in a
     * Bundle as strings; an empty input gives an empty list.
     */
    public final ArrayList<String> uriListToStrings(List<Uri> uriList) {
        ArrayList<String> list = new ArrayList<>();
        for (Uri uri : uriList) {
            list.add(uri.toString());
        }
        return list;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServiceLocator.get(NavigationBarHeight.class).applyTo(getWindow());
        Intent intent = getIntent();
        Logger.warn("intent", intent);
        if (intent == null) {
            finish();
            return;
        }

       List<Uri> uriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        Intent viewIntent = null;
        // A null or empty list falls through to the picker, so the puzzle page is only opened with
        // images to work on.
        if(uriList!=null&&uriList.size()>0) {
            viewIntent = FragmentHandlerActivity.createIntent(this, PuzzleFragmentFactory.class,
                    ImagePuzzlePageFragment.class.getName(), intent.getStringExtra("mode"),
                    null, new BundleArguments().put("data",uriListToStrings(uriList)).build(),
                    PluginContainerActivity.class);
        }else{
            viewIntent = new Intent(this, PluginSelectMediaActivity.class)
                    .putExtra("page","puzzle_image")
                    .putExtra("name", AppContext.getString(R.string.string_puzzle_name));
        }
        if(viewIntent!=null){
            if(App.getInstance().getLauncher().isPermissionAgreed()) {
                startActivity(viewIntent);
            }else{
                SplashActivity.startWithIntent(this, viewIntent);
            }
        }
        // Finishing after handing off keeps this pass-through screen out of the back stack behind
        // the page it launched.
        finish();
    }


}
