/*
 * Settings page with four switches for drawing options, each stored as a boolean in SettingsStore.
 * initViews makes this fragment each switch's listener and sets the switch from its stored value.
 * onCheckedChanged maps the switch id back to the same key and writes the new state.
 */
package cn.quavatro.xinyu.ui.setting.page;

import android.os.Bundle;
import android.view.View;

import app.settings.SettingsStore;

import cn.quavatro.core.widget.SwitchButton;
import cn.quavatro.ui.FragmentHandlerActivity;
import cn.quavatro.xinyu.R;

import java.io.Serializable;
import java.util.HashMap;

import app.resources.AppContext;

import app.manager.ServiceLocator;

import resource.ClickGuard;

public class DrawingConfigPageFragment extends FragmentHandlerActivity.HandlerFragment implements View.OnClickListener, SwitchButton.OnCheckedChangeListener
{
    @Override
    public void onShow() {

    }

    @Override
    public boolean handleBack(Bundle args, HashMap<String, Serializable> data)
    {
        return false;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public String getTitle()
    {
        return AppContext.getString(R.string.string_drawing_setting);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.page_fragment_drawing_setting;
    }


    @Override
    public void initViews(View rootView)
    {
        // Defaults when nothing is stored: PNG export and auto save start off, and stick move and
        // layout layer start on. Each key here must match the key for the same switch id in
        // onCheckedChanged, or the stored value and the switch would drift apart.
        SwitchButton btn= rootView.findViewById(R.id.switch_button_export_format);
        btn.setOnCheckedChangeListener(this);
        btn.setChecked(SettingsStore.getInstance().getBoolean("drawing_export_png",false));

        btn= rootView.findViewById(R.id.switch_button_stick_move);
        btn.setOnCheckedChangeListener(this);
        btn.setChecked(SettingsStore.getInstance().getBoolean("drawing_stick_move",true));

        btn= rootView.findViewById(R.id.switch_button_layout_layer);
        btn.setOnCheckedChangeListener(this);
        btn.setChecked(SettingsStore.getInstance().getBoolean("drawing_layout_layer",true));

        btn= rootView.findViewById(R.id.switch_button_editer_auto_save);
        btn.setOnCheckedChangeListener(this);
        btn.setChecked(SettingsStore.getInstance().getBoolean("drawing_auto_save",false));
    }

    @Override
    public boolean handleKey(Bundle args, HashMap<String, Serializable> data)
    {
        return false;
    }

    @Override
    public void onClick(View v) {
        if(ServiceLocator.get(ClickGuard.class).isFastClick())return;

    }

    @Override
    public void onCheckedChanged(SwitchButton buttonView, boolean isChecked)
    {
        // A switch id outside the four known ones leaves key null, so nothing is written.
        String key=null;
        int id=buttonView.getId();
        if(id==R.id.switch_button_export_format){
            key="drawing_export_png";
        } else if(id==R.id.switch_button_stick_move){
            key="drawing_stick_move";
        } else if(id==R.id.switch_button_layout_layer){
            key="drawing_layout_layer";
        } else if(id==R.id.switch_button_editer_auto_save){
            key="drawing_auto_save";
        }
        if(key!=null && !key.isEmpty()){
            // Each change is written at once; the page has no separate save step.
            SettingsStore.getInstance().putBoolean(key,isChecked);
        }
    }
}
