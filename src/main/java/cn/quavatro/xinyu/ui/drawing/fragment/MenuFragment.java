/*
 * Base for the drawing screen's menu fragments: it inflates the subclass layout once and keeps
 * that root view across view recreation, calling initView only on first inflation but initData on
 * every onCreateView. Menus reach the host only when the activity implements MenuView, through
 * which they open other menus and get the drawing board; results go to a weakly held MenuDataView
 * listener. onDestroyView detaches the kept root from its old parent, and onDestroy releases its
 * drawables and clears it so a later creation inflates anew.
 */
package cn.quavatro.xinyu.ui.drawing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.quavatro.drawing.board.DrawingBoard;
import cn.quavatro.xinyu.common.utils.ViewUtil;
import cn.quavatro.xinyu.ui.drawing.fragment.view.MenuDataView;
import cn.quavatro.xinyu.ui.drawing.fragment.view.MenuView;

import java.lang.ref.WeakReference;

public abstract class MenuFragment extends Fragment implements MenuDataView {

    private View mRootView;
    private WeakReference<MenuDataView> mListenerReference;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if(mRootView==null){
            // Inflated without a parent so the same view can be attached again by a later
            // onCreateView.
            mRootView = inflater.inflate(getLayoutViewId(), null, false);
            initView(mRootView);
        }

        // Subclasses always receive a Bundle, an empty one when no arguments were set.
        initData(mRootView,getArguments()==null?new Bundle():getArguments());
        return mRootView;
    }


    protected View getRootView(){
        return mRootView;
    }


    public MenuDataView getListener() {
        return mListenerReference == null ? null : mListenerReference.get();
    }

    public void setListener(MenuDataView listener) {
        if (mListenerReference != null) {
            mListenerReference.clear();
        }
        mListenerReference = null;
        mListenerReference = new WeakReference<>(listener);
    }


    protected void popBackStack() {
        // A null name with flags 0 pops only the top entry of this fragment's back stack.
        getFragmentManager().popBackStack(null,0);
    }

    protected void showMenuFragment(String cmd,Bundle bundle) {
        MenuView menuView = getMenuView();
        if (menuView != null) {
            menuView.showMenuFragment(cmd,bundle,this);
        }
    }

    protected DrawingBoard getDrawingBoard() {
        MenuView menuView = getMenuView();
        return menuView != null ? menuView.getMenuDrawingBoard() : null;
    }

    protected MenuView getMenuView() {
        FragmentActivity activity = getActivity();
        return activity != null && activity instanceof MenuView ? (MenuView) activity : null;
    }


    @Override
    public void onDestroyView() {
        // The kept root view must leave its old container, because a view can have only one parent
        // and re-adding it on recreation would otherwise fail.
        ViewParent parent = mRootView.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(mRootView);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mListenerReference != null) {
            mListenerReference.clear();
        }
        mListenerReference = null;
        ViewUtil.unbindDrawables(mRootView);
        mRootView = null;
        super.onDestroy();
    }


    /**
     * 是否是主menu fragment
     */
    public abstract boolean isHomeMenu();

    protected abstract int getLayoutViewId();

    protected abstract void initView(View rootView);

    protected abstract void initData(View rootView, Bundle arg);
}
