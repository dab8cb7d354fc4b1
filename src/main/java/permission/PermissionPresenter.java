/*
 * Decides how to ask for a set of runtime permissions and reports the outcome through a
 * PermissionView. checkPermissions stores the permissions and then does one of four things:
 * reports success at once, requests directly, shows a confirm panel whose OK button makes the
 * request later, or shows a hint panel while requesting. The host passes the system's answer to
 * onRequestResult, which splits granted from denied and checks for permanent denial. onClick reads
 * the stored array, so checkPermissions must run before any click.
 */
package permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.quavatro.core.R;
import cn.quavatro.core.module.permissions.PermissionRequester;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionPresenter implements View.OnClickListener {
    /**
     * Set by checkPermissions and read again by onClick when the user confirms.
     */
    private String[] permissions;
    private final PermissionView view;

    public PermissionPresenter(@NonNull PermissionView view) {
        this.view = view;
    }

    /**
     * The branch order matters: permissions already held win, then an empty hint skips all panels,
     * then confirm chooses between the confirm panel and the inline hint panel. If either panel is
     * missing from the layout, the code falls back to a direct request.
     */
    public void checkPermissions(Context context, String[] permissions, CharSequence permissionHint, boolean confirm) {
        this.permissions = permissions;
        if (PermissionRequester.hasPermissions(context, permissions)) {
            // Success is reported with every asked permission as granted, no denials and no
            // permanent denial.
            view.onPermissionResult(true,
                    this.permissions == null ? new ArrayList<>() : Arrays.asList(this.permissions),
                    new ArrayList<>(), false);
        } else if (TextUtils.isEmpty(permissionHint)) {
            view.requestPermissions(this.permissions);
        } else if (confirm) {
            View confirmContainer = view.findViewById(R.id.id_permissions_confirm_container);
            if (confirmContainer == null) {
                view.requestPermissions(this.permissions);
            } else {
                TextView hint = confirmContainer.findViewById(R.id.id_permissions_confirm_hint);
                hint.setText(permissionHint);
                // The request is deferred here. OK issues it later in onClick, and cancel, which
                // is optional in the layout, reports failure.
                confirmContainer.findViewById(R.id.ok).setOnClickListener(this);
                View cancel = confirmContainer.findViewById(R.id.cancel);
                if (cancel != null) {
                    cancel.setOnClickListener(this);
                }
                confirmContainer.setVisibility(View.VISIBLE);
            }
        } else {
            View permissionContainer = view.findViewById(R.id.id_permissions_container);
            if (permissionContainer == null) {
                view.requestPermissions(this.permissions);
            } else {
                TextView hint = permissionContainer.findViewById(R.id.id_permissions_hint);
                hint.setText(permissionHint);
                permissionContainer.setVisibility(View.VISIBLE);
                // The hint panel stays visible while the system permission dialog runs.
                view.requestPermissions(this.permissions);
            }
        }
    }

    /**
     * Returns true when any denied permission no longer needs a rationale. For example, with
     * denied [CAMERA, RECORD_AUDIO] and no rationale for RECORD_AUDIO, the result is true. The
     * result is false for a null or empty list or below API 23.
     */
    private boolean isPermanentlyDenied(List<String> denied) {
        if (denied != null && denied.size() >= 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0, l = denied.size(); i < l; i++) {
                if (!view.shouldShowRequestPermissionRationale(denied.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getLayoutId() {
        return R.layout.lib_permissions_request_view;
    }

    public void onRequestResult(String[] permissions, int[] grantResults) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // grantResults is indexed by the same position, so both arrays must be the same length.
        for (int i = 0, l = permissions.length; i < l; i++) {
            // A permission with an empty name goes into granted whatever its result, so it can
            // never make the request fail.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                    && !TextUtils.isEmpty(permissions[i])) {
                denied.add(permissions[i]);
            } else {
                granted.add(permissions[i]);
            }
        }
        // Success is true only when nothing was denied.
        view.onPermissionResult(denied.isEmpty(), granted, denied, isPermanentlyDenied(denied));
    }

    @Override
    public void onClick(View v) {
        ViewParent parent = v.getParent();
        // Every click other than OK is handled as a cancel.
        if (v.getId() == R.id.ok) {
            view.requestPermissions(permissions);
            // Hides the OK button's parent view once the request has been issued.
            if (parent != null && parent instanceof View) {
                ((View) parent).setVisibility(View.GONE);
            }
        } else {
            // Cancel reports failure with empty lists and no permanent denial.
            view.onPermissionResult(false, new ArrayList<>(), new ArrayList<>(), false);
        }
    }
}
