/*
 * Shows a rounded dialog asking the user to rate the app. The view is inflated directly, given a
 * 12dp rounded background in the primary color and a title formatted with the app name, and this
 * fragment becomes the rating listener. A user-chosen rating above 3 opens the store, and any user
 * rating then dismisses. It extends the androidx.fragment.app BaseDialogFragment, not the
 * ui.dialog base, so the cached-view and bottom-window logic does not apply.
 */
package cn.quavatro.xinyu.ui.dialog.common;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.BaseDialogFragment;
import androidx.fragment.app.FragmentManager;

import cn.quavatro.xinyu.R;

import app.drawable.RoundRectDrawable;

import app.manager.ServiceLocator;

import resource.ClickGuard;

import app.launcher.ActivityLauncher;
import app.display.DisplayUtils;

/**
 * 该Fragment展示应用市场评价提示。
 */
public class AskRatingDialogFragment extends BaseDialogFragment implements RatingBar.OnRatingBarChangeListener {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the dialog is created so the transparent theme takes effect.
        setStyle(BaseDialogFragment.STYLE_NORMAL, R.style.TransparentDialogFragment);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestWindowFeature must be called before the dialog receives its content, which
        // happens after this method returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_ask_rating, container, false);
        // 12dp corner radius, converted to pixels by DisplayUtils.dp.
        view.setBackground(new RoundRectDrawable(DisplayUtils.dp(12.0F), getResources().getColor(R.color.colorPrimary)));
        ((TextView) view.findViewById(R.id.title)).setText(String.format(getString(R.string.string_ask_rating_title_format), getString(R.string.app_name)));
        ((RatingBar) view.findViewById(R.id.rating)).setOnRatingBarChangeListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        ServiceLocator.get(ClickGuard.class).release(getView());
        super.onDestroyView();
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Programmatic rating changes arrive with fromUser false and are ignored, so setting a
        // rating in code never dismisses.
        if (fromUser) {
            // Example: 4 or 5 stars open the store and then dismiss; 3 or fewer only dismiss.
            if (rating > 3) {
                ActivityLauncher.openStore(getContext(), null);
            }
            // Allowing state loss avoids an exception if the rating arrives after state was saved.
            dismissAllowingStateLoss();
        }
    }


    public void showDialog(FragmentManager manager) {
        // A fixed tag of the class name, so the shown instance can be found by that tag.
        show(manager, AskRatingDialogFragment.class.getName());
    }
}
