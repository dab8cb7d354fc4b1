/*
 * Shows the signed-in user's profile (display id, nickname, avatar, membership expiry) from the
 * cached detail in MemberManager and lets the user copy the id, rename, replace the avatar or open
 * the membership page. Changing the avatar runs as a chain: permission request, picker launcher,
 * cropAvatar, the crop screen, onActivityResult (which builds a 128x128 JPEG temp file), an image
 * content check, uploadAvatarFile, FileUploader, onAvatarUploaded, postProfileUpdate and finally
 * onAvatarUpdated. Renaming runs showNameEditor, saveName, a text content check, submitName,
 * postProfileUpdate and onNameUpdated. While a step is in flight, statusLayout shows its "loading"
 * page, and select("") hides it again. A successful change is written both to AccountManager and
 * to the cached MemberManager detail.
 */
package cn.quavatro.xinyu.ui.user.common.page;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;

import membership.MemberManager;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.core.bean.core.StoreDataResult;
import cn.quavatro.core.component.photos.PhotoActivity;
import cn.quavatro.core.module.permissions.PermissionRequester;
import cn.quavatro.mediapicker.ImagePicker;
import cn.quavatro.ui.FragmentHandlerActivity;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.user.UserDetailBean;
import cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragment;
import cn.quavatro.xinyu.ui.common.FragmentContainerActivity;
import cn.quavatro.xinyu.ui.crop.ImageCropView;
import cn.quavatro.xinyu.ui.crop.SimpleImageCropActivity;
import cn.quavatro.xinyu.ui.user.member.MemberPayFragment;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.upload.FileUploader;

import app.toast.Alerts;

import app.storage.BackupFileSource;
import resource.ClickGuard;

import app.display.DisplayUtils;

import app.account.AccountManager;

import app.menu.ViewSwitcher;

import app.util.Consumer;

import app.api.ApiClient;

import app.api.ElementApi;

import app.observer.BaseObserver;

import app.page.StatePageView;

import app.resources.AppContext;

import app.manager.ServiceLocator;

import app.contentcheck.ContentChecker;

import image.ImageDecoder;

/**
 * Acts as its own click listener for the id, name, avatar, avatar-container and membership rows,
 * which onClick tells apart by view id.
 */
public class UserProfilePageFragment extends FragmentHandlerActivity.HandlerFragment implements View.OnClickListener {

    /**
     * Hosts the "loading" page added in initViews; each asynchronous step switches to it with a
     * message, and every completion or rejection path clears it with select("").
     */
    public ViewSwitcher statusLayout;
    public ImageView avatarView;
    public TextView idText, nameText, memberText;
    public View memberView;

    /**
     * Registered at the end of initViews and launched only from onPermissionResult once all
     * requested permissions are granted; the picked Uri goes to cropAvatar.
     */
    public ActivityResultLauncher<Void> pickAvatarLauncher;

    /**
     * A null Uri (nothing picked) is ignored; otherwise the picked image is sent to the crop
     * screen, whose result comes back through onActivityResult under
     * SimpleImageCropActivity.REQUEST_CODE.
     */
    private void cropAvatar(Uri uri) {
        if (uri != null) {
            SimpleImageCropActivity.requestPermissionsAndLaunchFromFragment(this, "", "裁剪用户头像", new ImageCropView.CropResult(uri.toString(), 1, true));
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.page_user_profile;
    }

    @Override
    public boolean onCustomBundleEvent(Bundle bundle, HashMap<String, Serializable> map) {
        return false;
    }

    @Override
    public boolean onBundleEvent(Bundle bundle, HashMap<String, Serializable> map) {
        return false;
    }

    @Override
    public void loadContent() {

    }

    @Override
    public void initViews(View rootView) {
        statusLayout = rootView.findViewById(R.id.statusLayout);
        statusLayout.addPage("loading", StatePageView.createState("loading", getResources().getColor(R.color.colorStatusBackground)));

        ViewGroup vessel = rootView.findViewById(R.id.id_user_avatar_vessel);
        avatarView = App.getInstance2().getImageLoader().createViewWithPlaceholder(vessel, -1, -1, 1, DisplayUtils.dp2px(16));
        vessel.addView(avatarView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        idText = rootView.findViewById(R.id.id_user_id_txt);
        nameText = rootView.findViewById(R.id.id_user_name_txt);

        vessel.setOnClickListener(this);
        memberView = rootView.findViewById(R.id.id_user_member);
        memberText = rootView.findViewById(R.id.id_user_member_txt);
        memberView.setOnClickListener(this);
        for (int id : new int[]{R.id.id_user_id, R.id.id_user_name, R.id.id_user_avatar}) {
            rootView.findViewById(id).setOnClickListener(this);
        }

        // Reads only the locally cached detail; if it is missing or invalid, the page backs out
        // below.
        UserDetailBean detailBean = MemberManager.getInstance().getUserDetail();
        if (detailBean != null && detailBean.isValid()) {
            // The shown id is the stored id plus 100000, so a stored id of 42 displays as 100042;
            // the copy action copies this displayed value.
            idText.setText((detailBean.getId() + 100000L) + "");
            // An empty name falls back to the app name, and an empty avatar falls back to the
            // launcher image bundled in assets.
            nameText.setText(TextUtils.isEmpty(detailBean.getName()) ? AppContext.getString(R.string.app_name) : detailBean.getName());
            App.getInstance2().getImageLoader().loadUriWithRatio(avatarView, Uri.parse(TextUtils.isEmpty(detailBean.getAvatar()) ? "asset://android_asset/ic_launcher_playstore.jpg" : detailBean.getAvatar()), 1, false);

            if (detailBean.isMember()) {
                // Expiry is in seconds, as the comparison with currentTimeMillis()/1000 and the
                // *1000 for Date show. Anything more than ten years ahead (3650 days, 315,360,000
                // s) counts as perpetual, and the "perpetual" tag makes a membership click show a
                // message instead of opening the pay page.
                if (detailBean.getMember_expiry() > System.currentTimeMillis() / 1000L + 60 * 60 * 24 * 365 * 10L) {
                    memberText.setText(R.string.string_user_member_perpetual);
                    memberView.setTag("perpetual");
                } else {
                    // Chinese characters are not pattern letters, so SimpleDateFormat copies them
                    // literally after the date; the empty tag sends membership clicks to
                    // MemberPayFragment.
                    memberText.setText(new SimpleDateFormat("yyyy-MM-dd   续期").format(new Date(detailBean.getMember_expiry() * 1000L)));
                    memberView.setTag("");
                }
                memberView.setVisibility(View.VISIBLE);
            } else {
                memberView.setVisibility(View.GONE);
            }

        } else {
            // Without a valid detail the page leaves through back navigation, yet execution
            // continues, so the picker launcher below is still registered.
            getActivity().onBackPressed();
        }
        pickAvatarLauncher = registerForActivityResult(new ImagePicker.PickContract(), this::cropAvatar);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // 裁剪完成：解码选区，缩放为 128x128 的头像后上传
        if (requestCode == SimpleImageCropActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            UserDetailBean detailBean = MemberManager.getInstance().getUserDetail();
            // ensureLoggedIn already finishes the activity when logged out; the detail is needed
            // later to store the new avatar URL.
            if (!ensureLoggedIn() || detailBean == null) {
                return;
            }
            File avatarFile = null;
            InputStream stream = null;
            OutputStream outputStream = null;
            Bitmap cropBitmap = null;
            try {
                // The crop screen returns the source Uri together with the selected rectangle
                // edges under the "data" extra.
                ImageCropView.CropResult cropResult = (ImageCropView.CropResult) data.getSerializableExtra("data");
                stream = getContext().getContentResolver().openInputStream(Uri.parse(cropResult.uri));
                cropBitmap = ImageDecoder.decodeRegion(stream, cropResult.left, cropResult.top, cropResult.right, cropResult.bottom, 128);
                if (cropBitmap != null) {
                    final int targetSize = 128;
                    // The decoded region is stretched into a fixed 128x128 RGB_565 bitmap without
                    // keeping its aspect ratio; a 300x200 selection, for example, is scaled by
                    // about 0.43 horizontally and 0.64 vertically.
                    Bitmap scale = Bitmap.createBitmap(targetSize, targetSize, Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(scale);
                    Paint paint = new Paint();
                    canvas.drawBitmap(cropBitmap, new Rect(0, 0, cropBitmap.getWidth(), cropBitmap.getHeight()), new RectF(0, 0, scale.getWidth(), scale.getHeight()), paint);
                    // The unscaled bitmap is freed right away and the variable is reused, so
                    // finally recycles only the scaled bitmap, and only once.
                    cropBitmap.recycle();
                    cropBitmap = scale;

                    // The temp name comes from the current milliseconds; deleting and recreating
                    // guarantees the JPEG is written into an empty file.
                    avatarFile = new File(ServiceLocator.get(BackupFileSource.class).getDir(getContext(), "temp"), System.currentTimeMillis() + ".jpg");
                    if (avatarFile.exists()) {
                        avatarFile.delete();
                    }
                    avatarFile.createNewFile();
                    outputStream = new FileOutputStream(avatarFile);
                    // If compression fails, avatarFile is nulled, so the code after finally skips
                    // the upload and shows the error alert.
                    if (!cropBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream)) {
                        avatarFile = null;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (avatarFile != null) {
                    avatarFile.delete();
                    avatarFile = null;
                }
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (cropBitmap != null && !cropBitmap.isRecycled()) {
                    cropBitmap.recycle();
                }
            }


            // This runs after finally has closed the output stream, so the JPEG is fully written
            // before it is encoded for the check and uploaded.
            if (avatarFile != null && avatarFile.exists()) {
                statusLayout.switchTo("loading", StatePageView.buildArgs("头像上传中...", 0));
                File finalAvatarFile = avatarFile;
                // avatarFile is reassigned above and cannot be captured, hence the final copy; the
                // check result decides in uploadAvatarFile whether the file is uploaded or
                // discarded.
                ContentChecker.create().image(AppContext.encodeFile(avatarFile)).check("https://service.example/api/rest/security/client/param", check -> uploadAvatarFile(finalAvatarFile, detailBean, check));
            } else {
                Alerts.showError(getActivity(), "获取头像信息失败!", null);
            }
        }
        // Called for every request code, including the crop result handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated clicks are dropped before any dispatch, which keeps permission requests
        // and editors from opening twice.
        if (ServiceLocator.get(ClickGuard.class).isRepeatClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.id_user_id: {
                DisplayUtils.copyText(v.getContext(), idText.getText().toString());
                Alerts.showSuccess(getActivity(), R.string.string_msg_copy_success, 0);
                break;
            }
            case R.id.id_user_avatar_vessel:
            case R.id.id_user_avatar: {
                // Only the avatar container looks at the current avatar; a click on the avatar row
                // always gets null here and goes straight to choosing a new image, while a
                // container click with an existing avatar opens the photo viewer instead.
                UserDetailBean detailBean = v.getId() == R.id.id_user_avatar_vessel ? MemberManager.getInstance().getUserDetail() : null;
                if (detailBean != null && detailBean.isValid() && !TextUtils.isEmpty(detailBean.getAvatar())) {
                    PhotoActivity.startPhoto(getActivity(), null, detailBean.getAvatar());
                } else {
                    // Android 13 (TIRAMISU) and later ask for READ_MEDIA_IMAGES, and older
                    // versions ask for both external-storage permissions; the outcome arrives in
                    // onPermissionResult.
                    PermissionRequester.request(getContext(), "我们即将获取您的设备的存储权限，经过您的允许后，用于用户头像的编辑及查看！用户设置头像需要图库的需要权限", false,
                            this::onPermissionResult,
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{
                                    Manifest.permission.READ_MEDIA_IMAGES
                            } : new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                            });
                }

                break;
            }
            case R.id.id_user_name: {
                showNameEditor();
                break;
            }
            case R.id.id_user_member: {
                // The tag is the one set in initViews from the expiry check.
                if ("perpetual".equals(v.getTag())) {
                    Alerts.showInfo(getActivity(), R.string.string_user_member_perpetual_msg, 0);
                } else {
                    startActivity(FragmentContainerActivity.createFragmentIntent(getContext(), MemberPayFragment.class, null, true));
                }
                break;
            }
        }
    }


    /**
     * Precondition gate for every edit path: when nobody is logged in it alerts, finishes the host
     * activity and returns false, and callers must stop at that point.
     */
    public final boolean ensureLoggedIn() {
        if (!AccountManager.getInstance().isLoggedIn()) {
            Alerts.showInfo(getActivity(), "获取用户信息失败，请稍后重试!", null);
            getActivity().finish();
            return false;
        }
        return true;
    }

    /**
     * A denial shows a toast only when deniedForever is set; otherwise it is silent.
     */
    public final void onPermissionResult(boolean isAllGranted, List<String> granted, List<String> denied, boolean deniedForever) {
        if (isAllGranted) {
            // The picker contract takes no input, hence the null.
            pickAvatarLauncher.launch(null);
        } else if (deniedForever) {
            Alerts.toastRes(R.string.dialog_some_check_permissions_denied_message);
        }
    }

    /**
     * Trims the input first, so "  Tom  " becomes "Tom". Empty or whitespace-only input shows an
     * error, and a name equal to the current one does nothing at all, not even the loading page.
     */
    public final void saveName(final UserDetailBean detailBean, final String value) {
        final String newName = value == null ? null : value.trim();
        if (TextUtils.isEmpty(newName)) {
            Alerts.showError(getActivity(), "昵称不能为空!", null);
        } else if (!newName.equals(detailBean.getName())) {
            statusLayout.switchTo("loading", StatePageView.buildArgs("信息修改中...", 0));
            // The loading page is shown before the asynchronous check; submitName clears it on
            // rejection and onNameUpdated clears it after the server reply.
            ContentChecker.create().text(newName).check("https://service.example/api/rest/security/client/param", check -> submitName(newName, detailBean, check));
        }
    }

    /**
     * Serializes params to JSON, runs the request on the io scheduler and delivers the reply on
     * the main thread. The callback gets the server result code on a reply or -1 on error, and the
     * loading page is cleared afterwards. When logged out, or when params is null or empty,
     * nothing is sent and the callback is never called.
     */
    public final void postProfileUpdate(Map<String, String> params, Consumer<Integer> callback) {
        if (ensureLoggedIn() && params != null && params.size() >= 1) {
            statusLayout.switchTo("loading", StatePageView.buildArgs("信息修改中...", 0));
            ApiClient.create(ElementApi.class).updateUserInfo(new Gson().toJson(params))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<ResultModel<String>>() {

                        @Override
                        public void onNext(ResultModel<String> result) {
                            if (callback != null) {
                                callback.accept(result.getCode());
                            }
                            statusLayout.select("");
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            if (callback != null) {
                                callback.accept(-1);
                            }
                            statusLayout.select("");
                        }
                    });
        }
    }

    /**
     * Code 0 means success: the new URL is shown and then stored in the detail, in AccountManager
     * and in the MemberManager cache. Any other code, including -1 for a failed request, only
     * shows the failure alert.
     */
    public final void onAvatarUpdated(final StoreDataResult result, final UserDetailBean detail, final Integer code) {
        statusLayout.select("");
        if (code != 0) {
            Alerts.showError(getActivity(), "用户头像更新失败!", null);
        } else {
            avatarView.setImageURI(Uri.parse(result.getUrl()));
            detail.setAvatar(result.getUrl());
            AccountManager.getInstance().updateProfile(null, result.getUrl());
            MemberManager.getInstance().updateUserDetail(detail);
        }
    }

    /**
     * Receives FileUploader's result and posts all UI work through avatarView.post so it runs on
     * the UI thread. A null result means the upload failed; otherwise the returned URL is saved to
     * the profile. In both cases the local temp file is deleted right after the posting.
     */
    public final void onAvatarUploaded(final UserDetailBean detailBean, final File source, final StoreDataResult result) {
        if (result == null) {
            avatarView.post(() -> onAvatarUploadFailed());
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("avatar", result.getUrl());
            avatarView.post(() -> postProfileUpdate(params, code -> onAvatarUpdated(result, detailBean, code)));
        }

        if (source != null && source.exists()) {
            source.delete();
        }
    }

    public final void onAvatarUploadFailed() {
        statusLayout.select("");
        Alerts.showError(getActivity(), "头像上传出错!", null);
    }


    /**
     * check is the outcome of the image content check. When it passes, the temp file goes to
     * FileUploader; when it fails, the file is deleted here because onAvatarUploaded, which would
     * otherwise remove it, is never reached.
     */
    public final void uploadAvatarFile(File file, UserDetailBean detail, Boolean check) {
        if (check) {
            FileUploader.upload(file, "app", "avatar", "image/jpeg", result -> onAvatarUploaded(detail, file, result));
        } else {
            if (file != null && file.exists()) {
                file.delete();
            }
            statusLayout.select("");
            Alerts.showError(getActivity(), "头像包含违规信息，请修改后提交!", null);
        }
    }


    /**
     * A passed text check sends only the name field; a failed one clears the loading page that
     * saveName showed.
     */
    public final void submitName(final String name, UserDetailBean detailBean, Boolean check) {
        if (check) {
            Map<String, String> params = new HashMap<>();
            params.put("name", name);
            postProfileUpdate(params, code -> onNameUpdated(name, detailBean, code));
        } else {
            statusLayout.select("");
            Alerts.showError(getActivity(), "内容包含违规信息，请修改后提交!", null);
        }
    }


    /**
     * Opens the edit dialog prefilled with the current name, or empty when there is no cached
     * detail; the confirmed text goes to saveName.
     */
    public void showNameEditor() {
        if (!ensureLoggedIn()) {
            return;
        }
        final UserDetailBean detailBean = MemberManager.getInstance().getUserDetail();
        final EditTextBottomDilaogFragment dialogFragment = new EditTextBottomDilaogFragment();
        dialogFragment.showEditDialog(getChildFragmentManager(),
                "修改昵称",
                detailBean != null ? detailBean.getName() : "",
                "请输入用户昵称",
                false,
                str -> this.saveName(detailBean, str)
        );
    }

    /**
     * Code 0 updates the label, the detail, AccountManager and the MemberManager cache. -3000 logs
     * out and closes the page, 1 means the name is already taken, and any other code, including -1
     * from postProfileUpdate's error path, shows the generic failure.
     */
    public final void onNameUpdated(final String name, UserDetailBean detailBean, final Integer code) {
        statusLayout.select("");
        if (code != 0) {
            if (code == -3000) {
                AccountManager.getInstance().logout();
                Alerts.showError(getActivity(), "登陆失效，请重新登陆！", null);
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else {
                Alerts.showError(getActivity(), code == 1 ? "该昵称已存在，请重新输入!" : "信息更新失败!", null);
            }
        } else {
            nameText.setText(name);
            detailBean.setName(name);
            AccountManager.getInstance().updateProfile(name, null);
            MemberManager.getInstance().updateUserDetail(detailBean);
        }
    }


}
