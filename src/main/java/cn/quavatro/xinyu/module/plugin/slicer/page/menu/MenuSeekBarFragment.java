/*
 * Shows a seek bar tied to one named value in the activity-wide PluginViewModel. initViews reads
 * the key from the fragment arguments and seeds the bar from the stored value times 100. It then
 * registers itself as the listener, so each progress change posts progress/100 back under the same
 * key. Save and restore keep the key and the raw integer progress in the bundle under "key" and
 * "val".
 */
package cn.quavatro.xinyu.module.plugin.slicer.page.menu;

import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import cn.quavatro.core.app.base.BaseFragment;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.widget.bubble.BubbleSeekBar;
import cn.quavatro.xinyu.ui.plugin.PluginViewModel;

import java.io.Serializable;
import java.util.HashMap;

public class MenuSeekBarFragment extends BaseFragment implements BubbleSeekBar.OnProgressChangedListener {

    public BubbleSeekBar seekBar;
    public PluginViewModel viewModel;
    public String key;

    public void onFragmentReady() {

    }

    @Override
    public boolean onSaveState(Bundle bundle, HashMap<String, Serializable> hashMap) {
        // Saves only once initViews has found the bar; a stored 0.4 is written as progress 40.
        if(this.seekBar != null){
            bundle.putString("key", this.key);
            bundle.putInt("val", this.seekBar.getProgress());
            return true;
        }
        return false;
    }

    @Override
    public void onFinallyProgress(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

    }

    @Override
    public boolean onRestoreState(Bundle bundle, HashMap<String, Serializable> hashMap) {
        if(this.seekBar != null){
            try {
                this.key = bundle.getString("key", null);
                this.seekBar.setProgress(bundle.getInt("val", 0));
            }catch (Exception e){
            }

            // Returns true only when a non-empty key came back; a bundle without "val" sets the
            // bar to 0.
            return this.key != null && !this.key.isEmpty();
        }
        return false;
    }

    @Override
    public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
        if(this.key != null && this.viewModel != null){
            // Progress is read as a percentage, so 75 is posted as 0.75, the scale that initViews
            // multiplies back by 100.
            this.viewModel.postData(this.key, progress / 100f);
        }
    }

    @Override
    public void onProgressActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.plugin_slicer_menu_seekbar_fragment;
    }

    @Override
    public void initViews(View view) {
        BaseBundle arguments = this.getArguments();
        if(arguments != null){
            this.key = arguments.getString("key");
        }
        // Scoping to the activity gives the same PluginViewModel instance that the other menu
        // fragments of that activity obtain.
        this.viewModel = new ViewModelProvider(this.getActivity()).get(PluginViewModel.class);
        this.seekBar = view.findViewById(R.id.seekbar);
        if(this.key != null ){
            // getOrCreateLiveData gets 0f as its default, so a key not posted yet starts the bar
            // at 0.
            Float data = this.viewModel.getOrCreateLiveData(this.key, 0f).getValue();
            this.seekBar.setProgress(data * 100f);
        }

        // The listener is attached after the first setProgress, so seeding the bar cannot reach
        // onProgressChanged and post the value back.
        this.seekBar.setOnProgressChangedListener(this);
    }

}
