/*
 * Shows the device's photos in a four-column grid, with an extra cell that opens the system image
 * picker. The permission flow gates everything: initData asks for storage access silently, and a
 * refusal empties the list and shows a button. Tapping that button asks again and may open the
 * settings page. A tapped photo, or an image returned from the system picker in onActivityResult,
 * is wrapped as an image Material and passed to the callback inherited from PickerFragment.
 * onDestroy nulls recyclerHelper, so permission results that arrive later stop at the null check
 * in the callback.
 */
package cn.quavatro.xinyu.ui.picker.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.module.permissions.PermissionRequester;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellGridLayoutManager;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.bean.option.ImageOptionSelectBean;
import cn.quavatro.xinyu.module.drawing.cell.common.ImageIconItemCell;
import cn.quavatro.xinyu.module.drawing.cell.common.MediaPreviewItemCell;

import app.model.media.MediaEntity;
import app.toast.Alerts;

import java.io.Serializable;
import java.util.HashMap;

import app.manager.ServiceLocator;

import resource.ClickGuard;
import app.service.Navigator;

import app.drawing.edit.LoadMoreController;

import app.resources.AppContext;

import app.material.Material;

import albumloader.LoadMoreListener;

public class AlbumPickerFragment extends PickerFragment  implements CustomRecyclerView.OnLoadListener, View.OnClickListener {

    /**
     * Request code that links startActivityForResult with the matching branch in onActivityResult.
     */
    public final static int REQUEST_PICK_IMAGE = 1001;
    public LoadMoreController recyclerHelper;
    public View permissionButton;
    public final MediaPreviewItemCell previewCell = new MediaPreviewItemCell();

    @Override
    public int getLayoutId() {
        return R.layout.drawing_bottom_fragment_background_layer_album_view;
    }

    @Override
    public void initViews(View view) {
        this.permissionButton = view.findViewById(R.id.id_btn_open_permission);
        GodSimpleCellRecyclerAdapter adapter = new GodSimpleCellRecyclerAdapter(null);
        CustomRecyclerView recyclerView = view.findViewById(R.id.recycler);
        CellGridLayoutManager layoutManager = new CellGridLayoutManager(getContext(), 4, adapter);
        recyclerView.setLayoutManager(layoutManager);
        // A zero change duration makes item updates redraw at once, without the default change
        // animation.
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.setOnItemClickListener(this);
        // The existing left padding is copied to all four sides, so the grid gets an even border.
        final int padding = recyclerView.getPaddingLeft();
        recyclerView.setPadding(padding, padding, padding, padding);
        // 加载本地相册数据
        adapter.addCell(previewCell);
        // 从系统相册选取图片的item
        adapter.addCell(new ImageIconItemCell());
        // The controller owns the adapter and performs paging; the listener is given the
        // controller so loaded pages can flow back into it.
        this.recyclerHelper = new LoadMoreController<>(recyclerView,adapter);
        this.recyclerHelper.setListener(new LoadMoreListener(this.recyclerHelper));
        this.permissionButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        this.requestStoragePermission(false);
    }


    @Override
    public void onItemClick(RecyclerView parent, View itemView, RecyclerView.ViewHolder viewHolder, int itemIndex, float x, float y) {
        // Taps that come too soon after the previous one are dropped before any item is looked up.
        if (ServiceLocator.get(ClickGuard.class).isFastClick()) {
            return;
        }
        if (this.recyclerHelper != null) {
            if (this.callback != null) {
                // The object at the tapped index chooses the action: a MediaEntity is picked
                // directly, and an ImageOptionSelectBean whose param is "album" opens the system
                // picker. Any other object is ignored.
                Object object = this.recyclerHelper.getAdapter().getItem(itemIndex);
                if (object instanceof MediaEntity) {
                    this.callback.accept(Material.createImageResource(((MediaEntity) object).getUri()));
                } else if (object instanceof ImageOptionSelectBean) {
                    ImageOptionSelectBean select = (ImageOptionSelectBean) object;
                    if ("album".equals(select.getParam())) {
                        String[] permission = null;
                        // On API 33 and above, reading images needs READ_MEDIA_IMAGES; older
                        // versions use the two external-storage permissions instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            permission = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
                        } else {
                            permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                        }
                        PermissionRequester.request(getContext(), AppContext.getString(R.string.permission_tip_storage), false, (grant, permissionGranted, permissionDenied, deniedForever) -> {
                            if (grant) {
                                final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intent, REQUEST_PICK_IMAGE);
                            } else if (deniedForever) {
                                Alerts.toastRes(R.string.dialog_some_check_permissions_denied_message);
                            }
                        }, permission);
                    }
                }
            }
        }
    }

    @Override
    public boolean onLongClick(RecyclerView parent, View itemView, RecyclerView.ViewHolder viewHolder, int itemIndex, float x, float y) {
        return false;
    }

    @Override
    public boolean onSaveState(Bundle bundle, HashMap<String, Serializable> hashMap) {
        return false;
    }

    @Override
    public boolean onRestoreState(Bundle bundle, HashMap<String, Serializable> hashMap) {
        return false;
    }

    /**
     * manual is false for the automatic check in initData and true when the permission button is
     * tapped. Only a manual attempt may open the settings page.
     */
    private void requestStoragePermission(boolean manual) {
        String[] permission = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permission = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        } else {
            permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        PermissionRequester.request(AppContext.get(), AppContext.getString(R.string.permission_tip_storage), false, (grant, permissionGranted, permissionDenied, deniedForever) -> {
            // Skips the result when the fragment has already been destroyed, because
            // recyclerHelper is nulled in onDestroy.
            if (this.recyclerHelper == null) {
                return;
            }
            if (grant) {
                this.permissionButton.setVisibility(View.GONE);
                // The permission button is hidden first, then the local album is loaded into the
                // grid.
                recyclerHelper.loadPage("album", -1, 0, "");
            } else {
                // Clearing the list on refusal stops previously loaded photos from staying visible
                // without access.
                this.recyclerHelper.getAdapter().clear(true);
                this.permissionButton.setVisibility(View.VISIBLE);
                // Only send the user to the settings page when asked explicitly and the permission can no longer be requested
                if (manual && deniedForever) {
                    ServiceLocator.get(Navigator.class).openSettings(getActivity());
                }
            }
        }, permission);
    }

    @Override
    public void onDestroy() {
        if (this.recyclerHelper != null) {
            this.recyclerHelper.resetList();
        }
        this.recyclerHelper = null;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // All three checks must pass before the returned Uri is used: the request code matches,
        // the result is OK, and the Intent is non-null. Any other result goes to the superclass
        // unchanged.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            if (this.callback != null) {
                this.callback.accept(Material.createImageResource(data.getData().toString()));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.id_btn_open_permission) {
            this.requestStoragePermission(true);
        }
    }
}
