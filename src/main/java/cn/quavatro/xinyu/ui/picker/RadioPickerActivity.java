/*
 * Shows one picker fragment chosen by the "type" extra, inside a screen that can open with a
 * circular reveal from the tapped view. Only "date" is handled: it sets the title and shows
 * DatePickerFragment, passing "param" as an initial timestamp when it parses as a long. Any other
 * type finishes the activity at once. finishWithResult is the exit point that returns data with
 * RESULT_OK.
 */
package cn.quavatro.xinyu.ui.picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.common.CircularRevealActivity;
import cn.quavatro.xinyu.ui.picker.radio.DatePickerFragment;

import java.io.Serializable;
import java.util.HashMap;

import app.toast.CircularReveal;

public class RadioPickerActivity extends CircularRevealActivity implements View.OnClickListener {

    public TextView titleView;

    public static void launchFromActivity(Activity activity, View view, String type, String param, int requestCode){
        if(activity==null || TextUtils.isEmpty(type)) return;
        Intent intent=new Intent(activity,RadioPickerActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("param",param);
        if(view!=null){
            // A non-null view makes the screen open with a circular reveal anchored on that view;
            // otherwise a plain fade is used.
            CircularReveal.startActivityWithRevealForResult(activity,intent,view,false,true,requestCode);
        }else {
            activity.startActivityForResult(intent,requestCode);
            activity.overridePendingTransition(R.anim.fade_in,R.anim.fade);
        }
    }

    public static void launchFromFragment(Fragment fragment, View view, String type, String param, int requestCode){
        if(fragment==null || TextUtils.isEmpty(type)) return;
        Intent intent=new Intent(fragment.getContext(),RadioPickerActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("param",param);
        if(view!=null){
            CircularReveal.startFragmentWithReveal(fragment,intent,view,false,true,requestCode);
        }else {
            fragment.startActivityForResult(intent,requestCode);
            Activity activity=fragment.getActivity();
            if(activity!=null) activity.overridePendingTransition(R.anim.app_fade_in,R.anim.app_fade);
        }
    }

    @Override
    public void initData() {

        Fragment fragment=null;

        Intent intent=getIntent();
        Bundle extend=new Bundle();
        // Relies on initViews having already found titleView; if titleView is null this line
        // throws.
        if(intent!=null && "date".equals(intent.getStringExtra("type"))){
            titleView.setText(R.string.string_select_date);
            fragment=new DatePickerFragment();
            try {
                // A null or non-numeric param throws and is swallowed, leaving no "timestamp"
                // argument; "12345" becomes 12345L.
                extend.putLong("timestamp",Long.parseLong(intent.getStringExtra("param")));
            }catch (Exception ignored){}
        }
        if(fragment!=null){
            fragment.setArguments(extend);
            // commitAllowingStateLoss does not throw if the activity's state has already been
            // saved, at the cost of the transaction possibly being lost.
            getSupportFragmentManager().beginTransaction().replace(R.id.frame,fragment).commitAllowingStateLoss();
        }else {
            // An unrecognised or missing type closes the screen with no result set.
            finish();
        }
    }

    @Override
    public void initViews() {
        // The base class's view setup runs first; title and back-button lookups follow.
        super.initViews();
        titleView=findViewById(R.id.title);
        findViewById(R.id.back).setOnClickListener(this);
    }

    /**
     * Sets RESULT_OK with the given data and closes, so callers of this method decide what the
     * result carries.
     */
    public void finishWithResult(Intent data){
        setResult(RESULT_OK,data);
        finish();
    }

    @Override
    public boolean saveState(Bundle out, HashMap<String, Serializable> state) {
        // Returns true without storing anything.
        return true;
    }

    @Override
    public boolean restoreState(Bundle savedInstanceState, HashMap<String, Serializable> state) {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_common;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                // The back button behaves exactly like system back.
                onBackPressed();
                break;
        }
    }
}
