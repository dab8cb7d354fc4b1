/*
 * Shows a dialog holding one image that, when tapped, opens the image's url through the shared URL
 * router. showInsertDialog creates the fragment only for a non-null, valid ImageBean. onCreate
 * sets the untitled style, and onCreateDialog keeps outside touches from closing the dialog.
 * onViewCreated then adds the image view, or dismisses the dialog when there is nothing to show.
 */
package cn.quavatro.core.component.insert;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.BaseDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.image2.ImageLoader;
import app.router.UrlRouter;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.R;
import cn.quavatro.core.bean.common.ImageBean;

public class InsertDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    public final ImageBean image;

    /**
     * The framework uses this constructor when it recreates the fragment, so image is null and
     * onViewCreated dismisses the recreated dialog instead of showing it empty.
     */
    public InsertDialogFragment() {
        this.image = null;
    }

    public InsertDialogFragment(ImageBean image) {
        this.image = image;
    }


    public static void showInsertDialog(FragmentManager manager, ImageBean image) {
        // A null manager or an invalid image means no dialog is created, and the class name serves
        // as the fragment tag.
        if (manager != null && image != null && image.isValid()) {
            InsertDialogFragment dialog = new InsertDialogFragment(image);
            dialog.show(manager, InsertDialogFragment.class.getName());
        }
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            // Allowing state loss keeps the dismiss from failing when it runs after the host has
            // saved its state.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CommonAppDialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable  ViewGroup container, @Nullable  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lib_insert_app_dialog, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ImageLoader loader = BaseApplication.getInstance().getResourceCache();
        // The loader comes from the application, and if it or a valid image is missing the dialog
        // closes itself.
        if (image != null && image.isValid() && loader != null) {
            ViewGroup layout = view.findViewById(R.id.id_icon_container);
            ImageView imageView = loader.createView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, image.getAspectRatio());
            loader.loadUri(imageView, image.getIconUri(), image.getAspectRatio(), image.isGif(), true);
            layout.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The target url travels as a tag under R.id.url, and the router is the click
            // listener, so a tap opens that url.
            imageView.setTag(R.id.url, image.getUrl());
            imageView.setOnClickListener(UrlRouter.getInstance());
        } else {
            this.dismissAllowingStateLoss();
        }
    }
}
