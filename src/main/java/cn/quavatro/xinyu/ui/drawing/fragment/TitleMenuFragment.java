/*
 * Titled menu with back and submit buttons, whose title and command come from an arguments Bundle
 * such as the one getBundle builds. initData marks the menu as submitted on each view creation;
 * back clears that mark before popping, so onDestroy then calls onStatusRecover, while submit
 * calls onSubmit and pops with the mark kept. Results go to the listener tagged with the class's
 * simple name, a command and the current submit status.
 */
package cn.quavatro.xinyu.ui.drawing.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.drawing.fragment.view.MenuDataView;

public abstract class TitleMenuFragment extends MenuFragment implements View.OnClickListener {

    private TextView mTitle;
    private String mCmd;
    private boolean mSubmitStatus;

    @Override
    protected void initView(View rootView) {
        mTitle = rootView.findViewById(R.id.title);
        View button = rootView.findViewById(R.id.back);
        if (button != null) {
            button.setOnClickListener(this);
            // Hidden buttons use INVISIBLE rather than GONE, so they keep their space in the
            // layout.
            button.setVisibility(onShowCloseButton() ? View.VISIBLE : View.INVISIBLE);
        }

        button = rootView.findViewById(R.id.submit);
        if (button != null) {
            button.setOnClickListener(this);
            button.setVisibility(onShowSubmitButton() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    protected void initData(View rootView, Bundle arg) {
        if (mTitle != null) mTitle.setText(arg.getString("title", ""));
        mCmd = arg.getString("cmd", "");
        // Each new view starts as submitted; only back or popBackStack(false) clears this.
        mSubmitStatus = true;
    }


    @Override
    public boolean isHomeMenu() {
        return false;
    }

    /**
     * 是否显示关闭按钮
     */
    protected boolean onShowCloseButton() {
        return true;
    }

    /**
     * 是否显示提交按钮
     */
    protected boolean onShowSubmitButton() {
        return true;
    }


    @Override
    public void onDestroy() {
        // The recovery hook runs only when the menu was left through back or popBackStack(false).
        if (!isSubmitStatus()) {
            onStatusRecover();
        }
        super.onDestroy();
    }

    protected void onStatusRecover() {

    }

    protected void popBackStack(boolean status) {
        mSubmitStatus = status;
        super.popBackStack();
    }

    protected String getCmd() {
        return mCmd == null ? "" : mCmd;
    }

    public boolean isSubmitStatus() {
        return mSubmitStatus;
    }


    @Override
    public void onMenuDataChange(String from, String cmd, boolean status, Object data) {

    }


    protected void sendMenuDataChange(Object data) {
        MenuDataView listener = getListener();
        if (listener != null) {
            // Uses the command from the arguments; the overload below lets callers pass another,
            // such as the item commands of list menus.
            listener.onMenuDataChange(this.getClass().getSimpleName(), mCmd, mSubmitStatus, data);
        }
    }

    protected void sendMenuDataChange(String cmd, Object data) {
        MenuDataView listener = getListener();
        if (listener != null) {
            listener.onMenuDataChange(this.getClass().getSimpleName(), cmd, mSubmitStatus, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Submit leaves the status as it was, normally true from initData, so onDestroy skips
        // onStatusRecover.
        if (v.getId() == R.id.submit) {
            onSubmit();
            popBackStack();
        } else if (v.getId() == R.id.back) {
            mSubmitStatus = false;
            popBackStack();
        }
    }

    protected void onSubmit() {

    }

    /**
     * Builds the arguments that initData reads under the keys "cmd" and "title".
     */
    public static Bundle getBundle(String cmd, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("cmd", cmd);
        bundle.putString("title", title);
        return bundle;
    }

}
