/*
 * Shows the saved resources of one "spaces" collection and lets the user add an image file to it
 * or remove an entry from it. The "type" argument picks the file types offered, whether a new
 * resource is built as a mask, and which saved list is written or deleted from. Adding runs in a
 * fixed order: the "select" menu cell, a capacity check, a storage permission request, the
 * document picker, then onActivityResult, which moves the new resource to the front and saves it.
 * Removing goes from a long-press menu to onRemoveMenuSelected.
 */
package cn.quavatro.xinyu.module.drawing.fragment.resource;

import android.Manifest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.AppContext;

import cn.quavatro.core.module.permissions.PermissionRequester;
import cn.quavatro.core.widget.adapter.recycler.GodCellRecyclerAdapter;
import cn.quavatro.ui.dialog.ItemMenuDialogFragment;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.menu.CommonMenuBean;
import cn.quavatro.xinyu.module.bean.resource.ResourceBean;
import cn.quavatro.xinyu.ui.dialog.common.ConfirmDialogFragment;

import app.manager.DialogManager;

import app.loader.ResourceListLoader;

import membership.MemberManager;

import pagehost.ResourcePageHost;

import app.presenter.DataPresenter;

import app.toast.Alerts;

import app.config2.UserDataHelper;

import uriutil.UriUtils;

import java.util.ArrayList;
import java.util.List;

public class SpacesResourceDataViewFragment extends ResourceDataViewFragment implements ActivityResultCallback<Uri> {
    /**
     * Registered in onCreate and left null before that, so launchFilePicker does nothing until the
     * fragment has been created.
     */
    public ActivityResultLauncher<String[]> documentLauncher;
    @Override
    public DataPresenter createBeanLoader() {
        return new ResourceListLoader("spaces");
    }

    @Override
    public void onExtraItemClick(Object bean, RecyclerView recyclerView, View itemView, RecyclerView.ViewHolder holder, int position, float x, float y) {
        if (bean instanceof CommonMenuBean) {
            CommonMenuBean commonmenu = (CommonMenuBean) bean;
            String cmd = commonmenu.getCmd();
            // Only the "select" command is handled; other menu beans are ignored.
            if ("select".equals(cmd)) {
                //选择资源
                RecyclerView.Adapter adapt = recyclerView.getAdapter();
                // Once the adapter already holds as many items as the history limit, nothing is
                // picked: members see a warning and non-members get a confirm dialog that leads to
                // the membership purchase flow.
                if (adapt.getItemCount() >= UserDataHelper.getInstance().getMaxHistory()) {
                    MemberManager member = MemberManager.getInstance();
                    if (member.isMember()) {
                        Alerts.showWarning(this.getActivity(), R.string.string_msg_spaces_overflows, 0);
                    } else {
                        int message = R.string.string_msg_vip_max_join_space;
                        int ok = R.string.string_member_add;
                        new ConfirmDialogFragment().showWithListener(getChildFragmentManager(), -1, message, ok, R.string.string_cancel, new MemberManager.MemberPayClickListener());
                    }
                    // Returning here skips the permission request, so the picker never opens while
                    // the list is full.
                    return;
                }
                // From Android 13 (TIRAMISU) the image media permission is requested; older
                // versions ask for the legacy read and write storage pair.
                String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? new String[]{Manifest.permission.READ_MEDIA_IMAGES}
                        : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                // The result is passed on to onStoragePermissionResult, which opens the picker
                // only when every permission was granted.
                PermissionRequester.request(getContext(), AppContext.getString(R.string.permission_tip_storage), false,
                        (allGranted, grantedList, deniedList, neverAsk) -> onStoragePermissionResult(allGranted, grantedList, deniedList, neverAsk),
                        permissions);
            }
        }
    }

    @Override
    public boolean onLongClick(RecyclerView recyclerView, View itemView, RecyclerView.ViewHolder holder, int position, float downX, float downY) {
        // The item is looked up in the page host's adapter rather than in the adapter of the
        // clicked RecyclerView.
        GodCellRecyclerAdapter adapt = getPageHost() != null ? getPageHost().getAdapter() : null;
        Object item = adapt == null ? null : adapt.getItem(position);
        // Only resource cells get the remove menu; any other cell falls through to the default
        // long-click handling.
        if (item != null && item instanceof ResourceBean) {
            // The type and position are read now and carried into the menu callback, so the
            // removal later targets the same saved list and adapter index.
            String type = getArguments() != null ? getArguments().getString("type", null) : null;
            List<ItemMenuDialogFragment.MenuItem> items = new ArrayList<>();
            items.add(new ItemMenuDialogFragment.MenuItem("remove", this.getString(R.string.string_remove),getResources().getColor(R.color.titleTextColor),true));
            ItemMenuDialogFragment dialog = DialogManager.getInstance().obtain(null, ItemMenuDialogFragment.class);
            ItemMenuDialogFragment.show(this.getParentFragmentManager(), items,
                    (view, check, cmd) -> onRemoveMenuSelected(adapt, position, type, item, view, check, cmd));
            return true;
        }
        return super.onLongClick(recyclerView, itemView, holder, position, downX, downY);
    }

    @Override
    public void onViewCreated2(View view) {
        super.onViewCreated2(view);
    }

    @Override
    public void onActivityResult(Uri uri) {
        // The document picker delivers null when the user backs out without choosing a file.
        if (uri == null) {
            return;
        }
        ResourcePageHost pageHost = getPageHost();
        String type = getArguments() != null ? getArguments().getString("type", null) : null;
        // The second argument is true only for the "masking" type.
        ResourceBean bean = ResourceBean.create(UriUtils.getPath(uri), "masking".equals(type));
        if (bean != null) {
            //把资源更新到首位
            if (pageHost == null || pageHost.getAdapter() == null) return;
            GodCellRecyclerAdapter dataAdapt = pageHost.getAdapter();
            putResourceFirst(dataAdapt, bean);
            // Asks the content view to lay out again so it re-measures after the insert.
            pageHost.getContentView().requestLayout();
            //保存图片到历史
            UserDataHelper.getInstance().saveResourceSpace(type, bean, 0);
        }
    }

    /**
     * Puts the resource at index 0 of the "data" group without creating a duplicate. The scan
     * compares resource URIs and stops at the first match, so the bean's URI must be non-null. For
     * example, a match at index 3 is removed and the bean is inserted at 0. A match at 0 leaves
     * the list unchanged. No match leaves position at -1, and the bean is only inserted.
     */
    public final void putResourceFirst(@NonNull GodCellRecyclerAdapter dataAdapt, @NonNull ResourceBean bean) {
        String uri = bean.getResourceUri();
        ArrayList<Object> items = dataAdapt.getGroup("data");
        int position = -1;
        for (int index = 0, size = items.size(); index < size; index++) {
            Object item = items.get(index);
            if (item != null && (item instanceof ResourceBean)) {
                String text = ((ResourceBean) item).getResourceUri();
                if (uri.equals(text)) {
                    position = index;
                    break;
                }
            }
        }
        if (position != 0) {
            if (position > 0) {
                dataAdapt.removeGroupItem("data", position, true);
            }
            dataAdapt.insertItem("data", 0, bean, true);
        }
    }

    /**
     * Opens the document picker with MIME types chosen by the "type" argument. A missing or
     * unknown type leaves types null, and the method returns without launching.
     */
    public void launchFilePicker() {
        if (documentLauncher != null) {
            String[] types = null;
            String type = getArguments() != null ? getArguments().getString("type", null) : null;
            if ("background".equals(type)) {
                types = new String[]{"image/jpg", "image/jpeg", "image/png", "image/webp"};
            } else if ("sticker".equals(type)) {
                types = new String[]{"image/jpg", "image/jpeg", "image/png", "image/webp", "image/svg+xml"};
            } else if ("masking".equals(type)) {
                // Masks accept only PNG, WebP and SVG, with no JPEG entry.
                types = new String[]{"image/png", "image/webp", "image/svg+xml"};
            } else if ("texture".equals(type)) {
                types = new String[]{"image/jpg", "image/jpeg", "image/png", "image/webp"};
            }
            if (types == null || types.length <= 0) return;
            documentLauncher.launch(types);
        }
    }

    /**
     * Opens the picker only when every permission was granted. A refusal marked "never ask again"
     * shows a toast, and any other partial denial is silently ignored.
     */
    public final void onStoragePermissionResult(boolean isAllGranted, List<String> grantedList, List<String> deniedList, boolean hasNeverAsk2Again) {
        if (isAllGranted) {
            launchFilePicker();
        } else if (hasNeverAsk2Again) {
            //拒绝并且勾选了不再提示
            Alerts.toastRes(R.string.dialog_some_check_permissions_denied_message);
        }
    }

    /**
     * Called from the long-press menu with the position and type captured when the menu was
     * opened.
     */
    public final void onRemoveMenuSelected(GodCellRecyclerAdapter adapter, int position, String type, Object item, View view, boolean check, String cmd) {
        if ("remove".equals(cmd)) {
            // Removes the adapter entry first and then deletes the saved copy from the same type's
            // list, so the list on screen and the stored list stay in step.
            adapter.pollItem(position, true);
            this.getPageHost().getContentView().requestLayout();
            Alerts.showInfo(this.getActivity(), R.string.string_remove_success, 0);
            UserDataHelper.getInstance().deleteResourceSpace(type, (ResourceBean) item);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Activity Result API requires registration before the fragment is started, which is
        // why this happens in onCreate. The picked Uri comes back to this fragment's
        // onActivityResult.
        documentLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), this);
    }
}
