/*
 * Lets the user pick several images and opens the share screen with them under a fixed title. The
 * picker launcher is registered in initView and launched from the select button. Its result comes
 * back to onActivityResult, which starts CommonShareViewActivity with the picked URIs as the
 * stream extra. No state is saved or restored.
 */
package cn.quavatro.xinyu.module.plugin.producer.page;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import cn.quavatro.mediapicker.ImagePicker;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.plugin.PluginPageFragment;
import cn.quavatro.xinyu.ui.share.CommonShareViewActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import resource.ClickGuard;
import app.manager.ServiceLocator;

public class ProducerSelectMediaPageFragment extends PluginPageFragment implements ActivityResultCallback<List<Uri>>, View.OnClickListener {
    public ActivityResultLauncher<Boolean> mediaPickerLauncher;

    @Override
    public int getLayoutId() {
        return R.layout.plugin_page_select_media_fragment;
    }

    @Override
    public boolean onSaveState(Bundle bundle, HashMap<String, Serializable> hashMap) {
        return false;
    }

    @Override
    public boolean onRestoreState(Bundle bundle, HashMap<String, Serializable> hashMap) {
        return false;
    }

    @Override
    public void initView(View view) {
        // Registered during view setup, before onClick can use the launcher.
        mediaPickerLauncher = registerForActivityResult(new ImagePicker.MultiplePickContract(), this);
        view.findViewById(R.id.select).setOnClickListener(this);
    }

    @Override
    public void onPageReady() {

    }

    @Override
    public void onActivityResult(List<Uri> result) {
        // A null or empty result starts nothing.
        if (result != null && result.size() > 0) {
            Intent intent = new Intent(getContext(), CommonShareViewActivity.class);
            intent.putExtra(Intent.EXTRA_STREAM, new ArrayList<>(result));
            // The title is fixed here rather than read from the page arguments.
            intent.putExtra("title", "快速模版");
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        if (ServiceLocator.get(ClickGuard.class).isFastClick()) {
            return;
        }
        int viewId = v.getId();
        if (viewId == R.id.back) {
            closePage();
        } else if (viewId == R.id.select) {
            // Always passes true to the contract and requests no permission before launching.
            mediaPickerLauncher.launch(true);
        }

    }
}
