/*
 * Manages a QR code layer's logo: picking an image, removing it, sizing it and choosing one of
 * three styles. Tapping the preview container or the change button first requests image-read
 * permissions. Only when all are granted does it open the system document picker for jpg, jpeg,
 * png or webp images. The picked document is turned into a file URI, stored on the layer and shown
 * through updateLogo, which also switches the buttons between add and change states. The seek bar
 * and radio group write logo size and style straight to the layer as they change.
 */
package cn.quavatro.xinyu.module.drawing.fragment.layer.qrcode;

import android.Manifest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;

import cn.quavatro.core.module.permissions.PermissionRequester;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.fragment.BottomLayerFragment;
import cn.quavatro.xinyu.module.widget.CustomSeekBar;

import java.io.File;
import java.util.List;

import app.resources.AppContext;

import app.toast.Alerts;

import app.display.DisplayUtils;
import uriutil.UriUtils;

import app.drawing2.QrCodeLayer;

import app.drawing.widget.SeekBarItemHolder;
import app.drawing.widget.ToolbarViewHolder;

public class QRCodeLayerLogoFragment extends BottomLayerFragment<QrCodeLayer> implements CustomSeekBar.OnSeekBarChangeListener, RadioGroup.OnCheckedChangeListener, ActivityResultCallback<Uri> {

    public TextView clearView;
    public TextView changeView;

    public SeekBarItemHolder sizeSeekBar;
    public ImageView logoView;

    /**
     * Holds the OpenDocument contract: it takes an array of MIME types, and the chosen document
     * Uri comes back through onActivityResult.
     */
    public ActivityResultLauncher<String[]> permissionLauncher;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate because activity-result launchers must be registered before the
        // fragment reaches the started state.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), this);
    }

    /**
     * The request callback passes its deniedForever flag in as showSnakeBar, so the toast only
     * appears when the missing permissions were denied for good.
     */
    private void onPermissionResult(boolean allGranted, List<String> granted, List<String> denied, boolean showSnakeBar) {
        if (allGranted && permissionLauncher != null) {
            permissionLauncher.launch(new String[]{"image/jpg", "image/jpeg", "image/png", "image/webp"});
        } else {
            if (showSnakeBar) {
                Alerts.toastRes(R.string.dialog_some_check_permissions_denied_message);
            }
        }
    }

    @Override
    public void initView(View contentView) {
        ToolbarViewHolder toolbarViewHolder = new ToolbarViewHolder(contentView,this);
        toolbarViewHolder.setTitleRes(R.string.string_menu_layer_logo);

        clearView = contentView.findViewById(R.id.id_logo_clear);
        changeView = contentView.findViewById(R.id.id_logo_change);
        ViewGroup layout = contentView.findViewById(R.id.container);
        // The logo view fills this container, and updateLogo hides or shows the container (the
        // logo view's parent) rather than the image alone.
        layout.addView(logoView = App.getInstance().getImageLoader().createViewWithScale(layout, -1, -1, 1f, DisplayUtils.dp2px(3f), ImageView.ScaleType.CENTER_INSIDE),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ((RadioGroup) contentView.findViewById(R.id.id_logo_style)).setOnCheckedChangeListener(this);

        // The container shares the change button's click path, so tapping the preview also starts
        // choosing a new logo.
        layout.setOnClickListener(this);
        clearView.setOnClickListener(this);
        changeView.setOnClickListener(this);

        sizeSeekBar = new SeekBarItemHolder(contentView);
        sizeSeekBar.seekBar.setOnSeekBarChangeListener(this);

        // Without a layer, the seek bar, radio group and logo preview keep their layout defaults
        // and updateLogo is not called.
        QrCodeLayer layer = getItem();
        if (layer == null) {
            return;
        }

        // slider range 0..100 maps to logo size 5..30
        sizeSeekBar.setOffset(0)
                .setMax(100).setUnit("%")
                .setValue((Math.max((layer.getData().getLogo_size() - 5), 0)) * 4);
        // RadioGroup.check can fire onCheckedChanged, which is already registered, so this may
        // write the same style back to the layer.
        checkLogoStyle(((RadioGroup) contentView.findViewById(R.id.id_logo_style)), layer.getData().getLogo_style());
        // A null or empty stored URI is treated as no logo.
        updateLogo(TextUtils.isEmpty(layer.getData().getLogo_uri()) ? null : Uri.parse(layer.getData().getLogo_uri()));
    }


    @Override
    public int getLayoutId() {
        return R.layout.drawing_bottom_fragment_qrcode_layer_logo;
    }

    @Override
    public void onStopTrackingTouch(CustomSeekBar seekBar) {
    }

    @Override
    public void onActivityResult(Uri documentUri) {
        File file = UriUtils.toFile(documentUri);
        QrCodeLayer layer = getItem();
        if (file != null && layer != null) {
            Uri uri = Uri.fromFile(file);
            layer.updateLogoUri(uri.toString());
            updateLogo(uri);
        }
    }

    /**
     * Every view is null-checked, so a call before initView only skips the views that are not yet
     * created.
     */
    public final void updateLogo(Uri uri) {
        if (uri == null) {
            if (changeView != null) {
                changeView.setText(R.string.string_layer_logo_add);
            }

            if (clearView != null) {
                clearView.setVisibility(View.GONE);
            }

            if (logoView != null && logoView.getParent() != null) {
                ((View) logoView.getParent()).setVisibility(View.GONE);
            }
        } else {
            if (changeView != null) {
                changeView.setText(R.string.string_layer_logo_change);
            }
            if (clearView != null) {
                clearView.setVisibility(View.VISIBLE);
            }
            if (logoView != null && logoView.getParent() != null) {
                // The preview is loaded at 36dp converted to pixels on both sides, regardless of
                // the container's size.
                int size = DisplayUtils.dp2px(36f);
                App.getInstance().getImageLoader().loadUriResized(logoView, size, size, uri);
                ((View) logoView.getParent()).setVisibility(View.VISIBLE);
            }
        }
    }

    public final void checkLogoStyle(RadioGroup group, int style) {
        // An array index is a stored style number: 0 origin, 1 rect, 2 circle, the same mapping
        // onCheckedChanged writes; out-of-range styles leave the group as it is.
        int[] ids = new int[]{R.id.id_origin, R.id.id_rect, R.id.id_circle};
        if (group != null && style >= 0 && style < ids.length) {
            group.check(ids[style]);
        }
    }

    @Override
    public void onProgressChanged(CustomSeekBar seekBar, int progress, boolean fromUser) {
        QrCodeLayer layer = getItem();
        if (layer == null || sizeSeekBar == null) {
            return;
        }
        // Integer division turns every 4 steps into one size unit. For example, progress 50 gives
        // 50/4+5 = 17, and initView shows 17 again as (17-5)*4 = 48.
        layer.setLogoSize((progress / 4) + 5);
        sizeSeekBar.setValue(progress);
    }

    @Override
    public void onStartTrackingTouch(CustomSeekBar seekBar) {

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        QrCodeLayer layer = getItem();
        if (layer == null) {
            return;
        }
        switch (checkedId) {
            // The default label is placed before the origin case, so any unexpected id falls
            // through to style 0.
            default:
            case R.id.id_origin:
                layer.setLogoStyle(0);
                break;
            case R.id.id_rect:
                layer.setLogoStyle(1);
                break;
            case R.id.id_circle:
                layer.setLogoStyle(2);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        QrCodeLayer layer = getItem();
        if (layer == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.container:
            case R.id.id_logo_change:
                // The picker is launched only from the permission callback. On API 33 and later
                // only READ_MEDIA_IMAGES is asked for; older versions ask for both external
                // storage permissions.
                PermissionRequester.request(this.getContext(), AppContext.getString(R.string.permission_tip_storage),
                        false, (allGranted, granted, denied, deniedForever) -> onPermissionResult(allGranted, granted, denied, deniedForever),
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{
                                Manifest.permission.READ_MEDIA_IMAGES
                        } : new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        });
                break;
            case R.id.id_logo_clear:
                // Passing null removes the logo from the layer, then updateLogo(null) restores the
                // add label and hides the clear button and preview.
                layer.updateLogoUri(null);
                updateLogo(null);
                break;
        }
    }
}
