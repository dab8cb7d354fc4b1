/*
 * Trampoline activity that routes a single shared image to the slicer page or, with no image, to
 * the media picker, then finishes. The URI from EXTRA_STREAM is passed as a string to the slicer
 * page inside PluginContainerActivity. Without it, PluginSelectMediaActivity opens with page
 * "slicer". The target starts directly only once the launcher reports the permission agreement;
 * otherwise SplashActivity receives it to start later.
 */
package cn.quavatro.xinyu.ui.action;

import log.Logger;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import cn.quavatro.ui.FragmentHandlerActivity;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.plugin.slicer.page.SlicerPageFragment;
import cn.quavatro.xinyu.ui.plugin.PluginContainerActivity;
import cn.quavatro.xinyu.ui.plugin.PluginSelectMediaActivity;
import cn.quavatro.xinyu.ui.splash.SplashActivity;

import app.resources.AppContext;

import app.manager.ServiceLocator;

import systembar.NavigationBarHeight;

import slicer.SlicerFragmentFactory;

public class SlicerImageActionActivity extends FragmentActivity {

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

       // Only one URI is read here, unlike the puzzle entry, which reads a list.
       Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        Intent viewIntent = null;
        if(uri!=null) {
            viewIntent = FragmentHandlerActivity.createIntent(this, SlicerFragmentFactory.class,
                    SlicerPageFragment.class.getName(), uri.toString(),
                    null, null, PluginContainerActivity.class);
        }else{
            viewIntent = new Intent(this, PluginSelectMediaActivity.class)
                    .putExtra("page","slicer")
                    .putExtra("name", AppContext.getString(R.string.string_nine_cut_image));
        }
        Logger.warn("view_intent", viewIntent);
        if(viewIntent!=null){
            if(App.getInstance().getLauncher().isPermissionAgreed()) {
                startActivity(viewIntent);
            }else{
                SplashActivity.startWithIntent(this, viewIntent);
            }
        }
        // Finishing after handing off keeps this pass-through screen out of the back stack.
        finish();
    }


}
