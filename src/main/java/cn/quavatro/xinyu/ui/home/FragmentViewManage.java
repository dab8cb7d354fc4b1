/*
 * Wraps a FragmentManager and a map from tag name to Fragment. The constructor rejects a null
 * manager by throwing a RuntimeException.
 */
package cn.quavatro.xinyu.ui.home;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

/**
 * fragment 管理
 */
public class FragmentViewManage {

    private final FragmentManager mFragmentManager;
    private final Map<String, Fragment> mFragments=new HashMap<>();
    public FragmentViewManage(FragmentManager fragmentManager){
        if(fragmentManager==null){
            throw new RuntimeException("fragmentManager 不能为空");
        }
        mFragmentManager=fragmentManager;
    }

    public void show(String tagName,Class fragment){

    }


}
