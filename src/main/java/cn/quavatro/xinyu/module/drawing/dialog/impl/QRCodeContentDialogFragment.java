/*
 * Builds the text for a new QR code in a bottom-sheet dialog and hands that string to the Consumer
 * given to showWithCallback. The text comes from one of four typed-input panels (plain text, URL,
 * email or phone, Wi-Fi), or from a QR code decoded out of an image picked from the gallery. A
 * grid of menu items picks the mode. A typed mode is chosen by offering the item's type string to
 * each panel's activate; the panel that accepts it becomes currentPanel and the grid hides. Panels
 * report back through the fragment's accept: false refreshes the done button, and true submits.
 * The upload mode asks for storage permission, launches an image picker and decodes the image on
 * an IO thread, and this fragment receives the decoded Result array as an RxJava Observer.
 */
package cn.quavatro.xinyu.module.drawing.dialog.impl;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import ui.adapter.MenuAdapter;
import app.resources.AppContext;
import app.util.Consumer;
import app.util.Dispatcher;
import resource.ClickGuard;
import ui.item.TextMenuItem;
import app.manager.ServiceLocator;
import statusviews.StatusViewFactory;
import qrcode.QRCodeDecoder;
import app.menu.ViewSwitcher;
import app.toast.Alerts;
import toast.Keyboard;
import app.drawing.widget.DoneToolbarViewHolder;

import cn.quavatro.core.module.permissions.PermissionRequester;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.dialog.MenuBottomSheetDialogFragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;




/**
 * Serves as the Consumer passed to every panel, as the grid's click listener and as the Observer
 * of the image decode, so all three paths end at the same callback field and dismissal.
 */
public class QRCodeContentDialogFragment extends MenuBottomSheetDialogFragment implements AdapterView.OnItemClickListener, Observer<Result[]>, Consumer {
    /**
     * Used both when launching the picker and to recognise its result in onActivityResult; results
     * with other codes go to the superclass.
     */
    public static final int REQUEST_CODE_PICK_IMAGE = 1001;

    public TextView doneButton;
    /**
     * Switches between named pages: "loading" while an image is decoded, and the empty name once
     * decoding ends.
     */
    public ViewSwitcher statusView;
    public GridView gridView;
    /**
     * Receives the final content. It is null until showWithCallback sets it and is cleared in
     * onDestroy; each use checks for null, so a dialog shown without it still dismisses normally.
     */
    public Consumer<String> callback;
    /**
     * Filled in bindContent in a fixed order; onItemClick offers a type to each panel in turn, so
     * if two panels accepted the same type the later one would become current.
     */
    public final List<ContentInputPanel> panels=new ArrayList<>();
    /**
     * The panel whose getContent drives the done button and submission; it is null while the grid
     * is shown and after the upload item is chosen.
     */
    public ContentInputPanel currentPanel;
    /**
     * Handle of the running image decode, stored in onSubscribe so onDestroy can cancel it.
     */
    private Disposable decodeDisposable;

    /**
     * Contract for one input mode. activate is called with every menu type, and with the empty
     * string when returning to the grid, so each panel shows itself only for its own type, hides
     * otherwise and returns whether it matched.
     */
    public interface ContentInputPanel{
        public boolean activate(String type);
        public String getContent();
        public void destroy();
        public void hide();
    }

    /**
     * Handles the "text" type with a single edit field whose text is used as is.
     */
    public static class PlainTextInputPanel implements ContentInputPanel, TextWatcher, TextView.OnEditorActionListener{
        public EditText editText;
        public Consumer callback;


        /**
         * The field starts hidden; if the view is missing, editText stays null and getContent
         * returns an empty string, which keeps done disabled.
         */
        public PlainTextInputPanel(View root, Consumer callback) {
            this.callback = callback;
            this.editText = root.findViewById(R.id.id_qrcode_text);
            if (this.editText!=null){
                this.editText.setVisibility(View.GONE);
                this.editText.addTextChangedListener(this);
                this.editText.setOnEditorActionListener(this);
            }
        }

        /**
         * The IME Done action sends true to the fragment, which closes the dialog only if content
         * is non-empty; other actions return false so the editor keeps its default handling.
         */
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId==EditorInfo.IME_ACTION_DONE){
                if (callback!=null){
                    callback.accept(true);
                }
                Keyboard.hide(editText);
                return true;
            }
            return false;
        }
        @Override
        public boolean activate(String type) {
            boolean isPlainText="text".equalsIgnoreCase(type);
            if (editText!=null){
                if (isPlainText){
                    editText.setVisibility(View.VISIBLE);
                    // post defers showing the keyboard to a later main-loop pass, after the view
                    // has handled the visibility change.
                    editText.post(this::showKeyboard);
                }else{
                    editText.setVisibility(View.GONE);
                }
            }
            return isPlainText;
        }

        @Override
        public String getContent() {
            return editText==null?"":editText.getText().toString();
        }

        @Override
        public void destroy() {
            if (editText!=null){
                editText.removeTextChangedListener(this);
            }
            // Editor actions stay registered after the text listener is removed, so clearing
            // callback turns them into no-ops.
            callback=null;
        }

        @Override
        public void hide() {
            Keyboard.hide(editText);
        }

        private void showKeyboard(){
            Keyboard.show(editText);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Each edit sends false, so the fragment re-checks the done button without submitting.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (callback!=null){
                callback.accept(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    /**
     * Handles the "url" type. The edit field sits inside a container together with a row of tag
     * views whose text can be appended to the input.
     */
    public static class UrlInputPanel implements ContentInputPanel, TextWatcher, TextView.OnEditorActionListener, View.OnClickListener{
        public EditText editText;
        public View container;
        public Consumer callback;

        public UrlInputPanel(View root, Consumer callback) {
            this.callback = callback;
            container=root.findViewById(R.id.id_qrcode_url);
            if (container!=null){
                container.setVisibility(View.GONE);
            }
            this.editText = root.findViewById(R.id.id_qrcode_url_edit);
            if (this.editText!=null){
                this.editText.addTextChangedListener(this);
                this.editText.setOnEditorActionListener(this);
            }
            // Each direct child of the tag layout gets this panel as click listener; only TextView
            // children change the text in onClick.
            ViewGroup tagLayout=root.findViewById(R.id.id_qrcode_url_tags);
            if (tagLayout !=null && tagLayout.getChildCount()>0){
                int count=tagLayout.getChildCount();
                for (int i=0;i<count;i++){
                    tagLayout.getChildAt(i).setOnClickListener(this);
                }
            }
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId==EditorInfo.IME_ACTION_DONE){
                if (callback!=null){
                    callback.accept(true);
                }
                Keyboard.hide(editText);
                return true;
            }
            return false;
        }
        @Override
        public boolean activate(String type) {
            boolean isUrl="url".equalsIgnoreCase(type);
            // Visibility is toggled on the container. If the edit field is missing, the container
            // stays hidden even for the url type, yet the method still returns true.
            if (editText!=null && isUrl){
                if (container!=null){
                    container.setVisibility(View.VISIBLE);
                }
                editText.post(this::showKeyboard);
            }else{
                if (container!=null){
                    container.setVisibility(View.GONE);
                }
            }
            return isUrl;
        }

        @Override
        public String getContent() {
            return editText==null?"":editText.getText().toString();
        }

        @Override
        public void destroy() {
            if (editText!=null){
                editText.removeTextChangedListener(this);
            }
            callback=null;
        }

        @Override
        public void hide() {
            Keyboard.hide(editText);
        }

        private void showKeyboard(){
            Keyboard.show(editText);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (callback!=null){
                callback.accept(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void onClick(View v) {
            // Appends the clicked tag text and moves the cursor to the end
            if (v instanceof TextView){
                // setText fires onTextChanged, so the done button updates; for example "example"
                // plus a tag reading ".com" gives "example.com".
                editText.setText(""+editText.getText()+(((TextView)v).getText()));
                Selection.setSelection(editText.getText(),editText.getText().toString().length());
            }
        }
    }

    /**
     * Shares one edit field between the email and phone types, switching keyboard type, hint and
     * the prefix placed before the typed text.
     */
    public static class EmailPhoneInputPanel implements ContentInputPanel, TextWatcher, TextView.OnEditorActionListener{
        public String suffix, prefix;
        public Consumer callback;
        public EditText editText;

        public EmailPhoneInputPanel(View root, Consumer callback) {
            this.callback = callback;
            this.editText = root.findViewById(R.id.id_qrcode_edit);
            if (this.editText!=null){
                this.editText.setVisibility(View.GONE);
                this.editText.addTextChangedListener(this);
                this.editText.setOnEditorActionListener(this);
            }
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId==EditorInfo.IME_ACTION_DONE){
                if (callback!=null){
                    callback.accept(true);
                }
                Keyboard.hide(editText);
                return true;
            }
            return false;
        }
        @Override
        public boolean activate(String type) {
            boolean isEmail="email".equalsIgnoreCase(type);
            boolean isPhone="phone".equalsIgnoreCase(type);
            boolean supported=isEmail||isPhone;
            if (editText != null ){
                if (supported){
                    if ("email".equalsIgnoreCase(type)){
                        prefix="mailto:";
                        suffix="";
                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        editText.setHint(R.string.string_qrcode_input_email_hint);
                    }else if ("phone".equalsIgnoreCase(type)){
                        prefix="phone:";
                        suffix="";
                        editText.setInputType(InputType.TYPE_CLASS_PHONE);
                        editText.setHint(R.string.string_qrcode_input_phone_hint);
                    }
                    editText.setVisibility(View.VISIBLE);
                    editText.post(this::showKeyboard);
                }else{
                    editText.setVisibility(View.GONE);
                }
            }
            return supported;
        }

        @Override
        public String getContent() {
            // Empty input yields an empty string rather than a bare prefix, so done stays
            // disabled. prefix and suffix are still null if activate never matched, so they fall
            // back to empty here.
            if (editText!=null && !TextUtils.isEmpty(editText.getText().toString())){
                if (suffix ==null){
                    suffix="";
                }
                if (prefix==null){
                    prefix="";
                }
                return prefix+editText.getText().toString()+ suffix;
            }
            return "";
        }

        @Override
        public void destroy() {
            if (editText!=null){
                editText.removeTextChangedListener(this);
            }
            callback=null;
        }

        @Override
        public void hide() {
            Keyboard.hide(editText);
        }

        public final void showKeyboard(){
            Keyboard.show(editText);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (callback!=null){
                callback.accept(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    /**
     * Builds a Wi-Fi network string from an SSID, a password and an encryption type chosen in a
     * spinner.
     */
    public static class WifiInputPanel implements ContentInputPanel, TextWatcher, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener{
        public EditText ssidEdit;
        public EditText passwordEdit;
        public View container;
        public Spinner typeSpinner;
        public Consumer callback;
        public String encryption;

        public WifiInputPanel(View root, Consumer callback) {
            this.callback = callback;
            container=root.findViewById(R.id.id_qrcode_wifi);
            if (container!=null){
                container.setVisibility(View.GONE);
            }
            this.typeSpinner =root.findViewById(R.id.id_qrcode_wifi_type);
            this.ssidEdit = root.findViewById(R.id.id_qrcode_wifi_ssid);
            this.passwordEdit = root.findViewById(R.id.id_qrcode_wifi_password);
            // Only the SSID field has a text listener, so only SSID edits refresh the done button,
            // although getContent also reads the password.
            if (this.ssidEdit !=null){
                this.ssidEdit.addTextChangedListener(this);
                this.ssidEdit.setOnEditorActionListener(this);
                this.passwordEdit.setOnEditorActionListener(this);
            }
            // Sets the encryption to the first spinner position so getContent has a value before
            // the spinner reports any selection.
            applyEncryption(0);
            typeSpinner.setOnItemSelectedListener(this);
        }

        /**
         * Done submits. Next moves focus to the password field, unless that field is disabled for
         * an open network, in which case it submits instead. Both cases return true to consume the
         * action.
         */
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId==EditorInfo.IME_ACTION_DONE){
                if (callback!=null){
                    callback.accept(true);
                }
                Keyboard.hide(passwordEdit);
                return true;
            }else if (actionId==EditorInfo.IME_ACTION_NEXT){
                if (!passwordEdit.isEnabled()){
                    if (callback!=null){
                        callback.accept(true);
                    }
                    Keyboard.hide(ssidEdit);
                }else{
                    passwordEdit.requestFocus();
                }
                return true;
            }
            return false;
        }
        @Override
        public boolean activate(String type) {
            boolean isWifi="wifi".equalsIgnoreCase(type);
            if (ssidEdit!=null && isWifi){
                if (container!=null){
                    container.setVisibility(View.VISIBLE);
                }
                ssidEdit.post(this::showKeyboard);
            }else{
                if (container!=null){
                    container.setVisibility(View.GONE);
                }
            }
            return isWifi;
        }

        @Override
        public String getContent() {
            // For example SSID Home;Net with WPA and password p:1 gives
            // WIFI:T:WPA;S:Home\;Net;P:p\:1; and with nopass the P: field is written empty. An
            // empty SSID gives an empty string, which disables done.
            if (container!=null && !TextUtils.isEmpty(ssidEdit.getText())){
                return "WIFI:T:"+encryption+";S:"+escapeWifi(ssidEdit.getText().toString())+";P:"+(passwordEdit.isEnabled()?escapeWifi(passwordEdit.getText().toString()):"")+";";
            }
            return "";
        }

        /**
         * Puts a backslash before each backslash, semicolon, comma, colon and double quote so they
         * are not read as field separators; a,b becomes a\,b, and an empty value stays empty.
         */
        private static String escapeWifi(String value){
            StringBuilder sb=new StringBuilder();
            for (char c:value.toCharArray()){
                if (c=='\\'||c==';'||c==','||c==':'||c=='"'){
                    sb.append('\\');
                }
                sb.append(c);
            }
            return sb.toString();
        }

        @Override
        public void destroy() {
            if (ssidEdit !=null){
                ssidEdit.removeTextChangedListener(this);
            }
            callback=null;
        }

        @Override
        public void hide() {
            Keyboard.hide(ssidEdit);
        }

        private void showKeyboard(){
            Keyboard.show(ssidEdit);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (callback!=null){
                callback.accept(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        /**
         * The index is the spinner position: 0 and 1 enable the password field, and any other
         * position disables it. The field keeps its text, but that text is only written after
         * "P:" while the field is enabled.
         */
        public final void applyEncryption(int index){
            if (index==0){
                encryption="WPA";
                passwordEdit.setEnabled(true);
            }else if (index==1){
                encryption="WEP";
                passwordEdit.setEnabled(true);
            }else{
                encryption="nopass";
                passwordEdit.setEnabled(false);
            }
        }

        /**
         * The spinner position goes straight to applyEncryption, so reordering the spinner's
         * entries changes which encryption each entry selects.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            applyEncryption(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Done is enabled only when a panel is active and its getContent is non-empty; for the email
     * and phone panel that means typed text, not just the prefix. The text colour switches between
     * accent and hint to match.
     */
    public final void updateDoneButton(){
        if (currentPanel !=null && !TextUtils.isEmpty(currentPanel.getContent())){
            doneButton.setEnabled(true);
            doneButton.setTextColor(AppContext.getColor(R.color.colorAccent));
        }else{
            doneButton.setEnabled(false);
            doneButton.setTextColor(AppContext.getColor(R.color.colorHint));
        }
    }

    /**
     * Sets callback before show so it is in place before any view event; the class name serves as
     * the fragment tag.
     */
    public void showWithCallback(FragmentManager manager, Consumer<String> callback){
        this.callback=callback;
        super.show(manager, QRCodeContentDialogFragment.class.getName());
    }

    /**
     * Receives the panels' signals. Boolean true means submit: the content goes to callback and
     * the dialog dismisses, but only if the content is non-empty. True with empty content, and any
     * other value, fall through to a done-button refresh.
     */
    @Override
    public void accept(Object data) {
        if (data!=null && data instanceof Boolean && (boolean)data){
            if (currentPanel !=null && !TextUtils.isEmpty(currentPanel.getContent())){
                if (callback !=null){
                    callback.accept(currentPanel.getContent());
                }
                dismissAllowingStateLoss();
                return;
            }
        }
        updateDoneButton();
    }

    @Override
    public void acceptEntry(String fieldName, Object value) {
        Dispatcher.dispatch(this,fieldName,value);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Decoding starts only after a successful pick that returned a non-null Intent; a
        // cancelled pick leaves the grid in place.
        if (requestCode==REQUEST_CODE_PICK_IMAGE && resultCode== Activity.RESULT_OK && data!=null){
            // Decode the picked image off the main thread
            statusView.select("loading");
            // The picked Uri is mapped through QRCodeDecoder on an IO thread, and results reach
            // this fragment's Observer methods on the main thread, where it is safe to touch
            // views.
            Observable.just(data.getData())
                    .subscribeOn(Schedulers.io())
                    .map(new QRCodeDecoder())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this);
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    @Override
    public int getLayoutId() {
        return R.layout.drawing_fragment_dialog_bottom_qrcode_content;
    }

    @Override
    public void configureDialog(BottomSheetDialog dialog) {
        super.configureDialog(dialog);
        // A tap outside the sheet does not close it.
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Builds the toolbar, the four panels and the mode grid. Each menu item carries its type
     * string as its description, which onItemClick matches against the panels; no panel accepts
     * "upload", which is handled separately. The loading page is registered here so
     * onActivityResult can select it by name, and done starts disabled because no panel is
     * current.
     */
    @Override
    public void bindContent(View view, Bundle arguments, Bundle savedInstanceState) {
        new DoneToolbarViewHolder(view,this)
                .setCloseIcon(R.mipmap.ic_btn_back)
                .setTitle(AppContext.getString(R.string.string_create_qrcode));

        panels.add(new PlainTextInputPanel(view, this));
        panels.add(new UrlInputPanel(view, this));
        panels.add(new EmailPhoneInputPanel(view, this));
        panels.add(new WifiInputPanel(view, this));
        currentPanel =null;
        doneButton=view.findViewById(R.id.done);

        statusView=view.findViewById(R.id.statusLayout);
        gridView=view.findViewById(R.id.grid);
        gridView.setAdapter(MenuAdapter.of(
                new TextMenuItem(R.string.string_qrcode_url, R.string.icon_common_url,"url"),
                new TextMenuItem(R.string.string_qrcode_mail, R.string.icon_common_mail1,"email"),
                new TextMenuItem(R.string.string_qrcode_wifi, R.string.icon_common_wifi1,"wifi"),
                new TextMenuItem(R.string.string_qrcode_text, R.string.icon_common_text1,"text"),
                new TextMenuItem(R.string.string_qrcode_upload, R.string.icon_common_qrcode,"upload")
        ));
        gridView.setOnItemClickListener(this);
        statusView.addPage("loading", StatusViewFactory.create(R.layout.status_common_loading_view_page, 0, 0, null, "Loading..."));
        updateDoneButton();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks are ignored while ClickGuard reports a block. An active panel hides its keyboard
        // first and currentPanel is reset, so a type that no panel accepts leaves nothing selected
        // and done disabled.
        Object item=parent.getAdapter().getItem(position);
        if (item!=null && item instanceof TextMenuItem && !ServiceLocator.get(ClickGuard.class).isBlocked()){
            String type=((TextMenuItem)item).getDescription();
            if (currentPanel !=null){
                currentPanel.hide();
            }
            currentPanel =null;
            if ("upload".equalsIgnoreCase(type)){
                // Builds on TIRAMISU and later ask for the media images permission; older builds
                // ask for the pair of external storage permissions.
                String[] permissions=null;
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
                    permissions= new String[]{Manifest.permission.READ_MEDIA_IMAGES};
                }else{
                    permissions=new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    };
                }
                PermissionRequester.request(getContext(), AppContext.getString(R.string.permission_tip_storage), false,
                        (granted, grantedPermissions, deniedPermissions, deniedForever) -> onStoragePermissionResult(granted, grantedPermissions, deniedPermissions, deniedForever),
                        permissions);
            }else{
                // Every panel is offered the type so non-matching panels hide themselves; when one
                // matches, the earlier match's keyboard is hidden before it is replaced. The grid
                // hides only if some panel matched.
                for (ContentInputPanel panel:panels){
                    if (panel.activate(type)){
                        if (currentPanel !=null){
                            currentPanel.hide();
                        }
                        currentPanel =panel;
                    }
                }
                if (currentPanel !=null){
                    gridView.setVisibility(View.GONE);
                }
            }
            updateDoneButton();
        }
    }

    /**
     * On grant, shows a hint toast and opens the gallery picker for images, whose result returns
     * through onActivityResult. A plain denial does nothing; a permanent denial shows a message.
     */
    public final void onStoragePermissionResult(boolean granted, List grantedPermissions, List deniedPermissions, boolean deniedForever) {
        if (granted){
            Alerts.toastRes(R.string.string_msg_select_qrcode_image);
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
        }else if (deniedForever){
            Alerts.toastRes(R.string.dialog_some_check_permissions_denied_message);
        }
    }

    /**
     * Close first steps back from an input panel to the grid, where activate("") makes every panel
     * hide its views, and only a close while the grid is showing dismisses. Done passes on any
     * non-empty content and dismisses either way.
     */
    @Override
    public void onClick(View v) {
        if(ServiceLocator.get(ClickGuard.class).isBlocked()){
            return;
        }
        int id = v.getId();
        if (id == R.id.close) {
            if (gridView.getVisibility()==View.GONE){
                gridView.setVisibility(View.VISIBLE);
                for (ContentInputPanel panel:panels){
                    panel.activate("");
                }
                if (currentPanel !=null){
                    currentPanel.hide();
                }
                currentPanel =null;
                updateDoneButton();
            }else{
                dismissAllowingStateLoss();
            }
        } else if (id == R.id.done) {
            if (currentPanel !=null && !TextUtils.isEmpty(currentPanel.getContent())){
                if (callback !=null){
                    callback.accept(currentPanel.getContent());
                }
            }
            dismissAllowingStateLoss();
        }
    }

    /**
     * Panels drop their text listeners and callback references, then the pending decode is
     * disposed so no result arrives after destruction; super runs last.
     */
    @Override
    public void onDestroy() {
        for (ContentInputPanel panel:panels){
            panel.destroy();
        }
        panels.clear();
        currentPanel =null;
        callback = null;
        if (decodeDisposable!=null){
            decodeDisposable.dispose();
            decodeDisposable=null;
        }
        super.onDestroy();
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        decodeDisposable=d;
    }

    /**
     * An empty array shows a not-found error and keeps the dialog open. Otherwise only the first
     * result's text is passed on and the dialog closes.
     */
    @Override
    public void onNext(@NonNull Result[] values) {
        if (values.length<1){
            Alerts.showErrorRes(getActivity(),R.string.string_msg_not_found_qrcode,0);
        }else{
            if (callback!=null){
                callback.accept(values[0].getText());
            }
            dismissAllowingStateLoss();
        }
    }

    /**
     * A decoding failure is reported the same way as no code found, and the status view leaves the
     * loading page. onComplete does the same after a normal result, because Observable.just emits
     * one item and then completes.
     */
    @Override
    public void onError(@NonNull Throwable e) {
        Alerts.showErrorRes(getActivity(),R.string.string_msg_not_found_qrcode,0);
        statusView.select("");
    }

    @Override
    public void onComplete() {
        statusView.select("");
    }
}
