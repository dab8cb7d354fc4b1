/*
 * Shows a bottom sheet that creates a new favorite folder or edits an existing one, and reports
 * the saved folder id to the parent fragment manager under "favor_bucket". The bucket field picks
 * the mode: null or an id below 1 means create under parentId, anything else means edit.
 * refreshView loads that state into the views. A text watcher keeps the character counter and the
 * done button's enabled state in step with the name. Both the done button and the keyboard's done
 * action lead to saveBucket, which writes through UserDataHelper and either posts the id or shows
 * an error.
 */
package cn.quavatro.xinyu.ui.dialog.favor;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import cn.quavatro.core.widget.SwitchButton;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.favorite.FavorBucketBean;
import cn.quavatro.xinyu.ui.dialog.BaseBottomSheetDialogFragment;

import app.config2.UserDataHelper;

import app.resources.AppContext;

import app.core.BundleArguments;
import app.manager.ServiceLocator;

import app.toast.Alerts;

import resource.ClickGuard;

public class FavorBucketEditDialogFragment extends BaseBottomSheetDialogFragment implements TextView.OnEditorActionListener, TextWatcher {

    public FavorBucketBean bucket;
    public TextView titleView;
    public TextView doneButton;
    public TextView numText;
    public EditText nameInput;
    public SwitchButton statusSwitch;
    /**
     * The parent folder passed to getOrCreateFolder when a new bucket is created. It is not used
     * when editing.
     */
    public int parentId = 1;

    public final void submitResult(String cmd, Long id) {
        FragmentManager manager = getParentFragmentManager();
        if (manager != null) {
            manager.setFragmentResult("favor_bucket", new BundleArguments().put("cmd", cmd).put("id", id).build());
        }
        dismissAllowingStateLoss();
    }

    /**
     * Runs as a message queue idle handler. Returning false tells the Looper to remove it after
     * its first run, so the keyboard is requested only once.
     */
    public final boolean requestInputFocus() {
        if (nameInput != null) {
            nameInput.setFocusable(true);
            nameInput.setFocusableInTouchMode(true);
            nameInput.requestFocus();
            InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(nameInput, 0);
        }
        return false;
    }

    /**
     * For example, with no bucket set, a name of "Trips" and the switch on, this calls
     * getOrCreateFolder(1, "Trips", true). If that returns 7, the result is "favor" with 7. If it
     * returns 0 or less, an error is shown and the sheet stays open.
     */
    public final void saveBucket() {
        if (nameInput != null) {
            String name = nameInput.getText() != null ? nameInput.getText().toString() : "";
            // An empty name shows a warning, focuses the input again and saves nothing.
            if (TextUtils.isEmpty(name)) {
                Alerts.showWarning(getActivity(), R.string.string_favor_input_name, 0);
                nameInput.setFocusable(true);
                nameInput.setFocusableInTouchMode(true);
                nameInput.requestFocus();
                return;
            }
            long id = 0;
            if (this.bucket != null && this.bucket.getId() > 0) {
                // The bean is updated in place before the store call, so it holds the new name and
                // status even if updateFolder fails.
                this.bucket.setName(name);
                this.bucket.setStatus(statusSwitch.isChecked() ? 1 : 0);
                // id stays 0 unless the update reports success, which sends the flow to the error
                // branch below.
                if (UserDataHelper.getInstance().updateFolder(this.bucket.getId(), name, statusSwitch.isChecked())) {
                    id = this.bucket.getId();
                }
            } else {
                id = UserDataHelper.getInstance().getOrCreateFolder(this.parentId, name, statusSwitch.isChecked());
            }
            if (id > 0) {
                submitResult("favor", id);
            } else {
                Alerts.showErrorRes(getActivity(), R.string.string_favor_add_error_msg, 0);
            }
        }
    }

    public final void updateNameCount() {
        if (nameInput != null && doneButton != null && numText != null) {
            // For a 5-character name the counter reads "5/12". The done button is enabled only
            // when the count is above zero.
            int count = nameInput.getText() != null ? nameInput.getText().length() : 0;
            if (count > 0) {
                doneButton.setEnabled(true);
                doneButton.setTextColor(AppContext.getColor(R.color.colorAccent));
            } else {
                doneButton.setEnabled(false);
                doneButton.setTextColor(0xFFD1D1D1);
            }
            numText.setText(count + "/12");
        }
    }

    /**
     * Does nothing until initView has bound all three views, so it is called again from initView
     * after inflation.
     */
    public final void refreshView() {
        if (titleView != null && statusSwitch != null && nameInput != null) {
            if (this.bucket == null || this.bucket.getId() < 1) {
                titleView.setText(R.string.string_favor_create);
                statusSwitch.setChecked(true);
                nameInput.setText("");
            } else {
                titleView.setText(R.string.string_favor_edit);
                // In edit mode a null or empty stored name becomes an empty field.
                statusSwitch.setChecked(this.bucket.isStatus());
                nameInput.setText(
                        !TextUtils.isEmpty(this.bucket.getName()) ? this.bucket.getName() : "");
            }
            updateNameCount();
        }
    }

    /**
     * At this point the views are usually not bound yet, so the refreshView here only takes effect
     * once initView calls it again after show.
     */
    public boolean showWithBucket(@NonNull FragmentManager fragmentManager, FavorBucketBean bucketBean) {
        this.bucket = bucketBean;
        refreshView();
        super.show(fragmentManager, getClass().getName());

        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dialog_edit_favor_bucket;
    }

    @Override
    public int getNavColor() {
        return getResources().getColor(R.color.colorPrimary);
    }

    @Override
    public void initView(View view, Bundle arguments, Bundle savedInstanceState) {

        titleView = view.findViewById(R.id.title);
        doneButton = view.findViewById(R.id.done);
        numText = view.findViewById(R.id.num);
        nameInput = view.findViewById(R.id.name);
        statusSwitch = view.findViewById(R.id.status);
        view.findViewById(R.id.back).setOnClickListener(this);
        doneButton.setOnClickListener(this);

        // With saving off, the EditText does not restore its own text after recreation, so the
        // text set by refreshView is what the user sees.
        nameInput.setSaveEnabled(false);
        nameInput.addTextChangedListener(this);
        nameInput.setOnEditorActionListener(this);
        refreshView();

        // focus the input once the message queue is idle
        Looper.myQueue().addIdleHandler(this::requestInputFocus);

    }

    @Override
    public void onDestroyView() {
        if (nameInput != null) {
            // Detaching the watcher and the editor listener keeps callbacks from a destroyed view
            // from reaching this fragment.
            nameInput.removeTextChangedListener(this);
            nameInput.setOnEditorActionListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // While ClickGuard reports busy, both done and back are ignored.
        if (ServiceLocator.get(ClickGuard.class).isBusy()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.done) {
            saveBucket();
        } else if (id == R.id.back) {
            this.dismissAllowingStateLoss();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (!ServiceLocator.get(ClickGuard.class).isBusy()) {
                saveBucket();
            }
        }
        // Returns false so the keyboard's default handling of the action still runs after the save
        // attempt.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Updating in onTextChanged lets the counter and the button state follow every edit,
        // including setText calls from refreshView.
        updateNameCount();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
