/*
 * Shows and edits the host activity's canvas attributes in a bottom sheet: the name, the size and
 * a "timestamp" param. initView wires the click listeners, shows or hides the publish buttons
 * according to account permissions, and then calls refreshAttributes. refreshAttributes fetches
 * the DrawingView from the DrawingHost activity, caches it in drawingView and fills the labels.
 * Each click opens a dialog whose result comes back through setParamTime, resizeDrawing or
 * DrawingAttributeTextCallback; each of these changes the layer manager and then refreshes the
 * labels. While drawingView is null (before initView, or after onDestroy), every setter and click
 * handler does nothing.
 */
package cn.quavatro.xinyu.module.drawing.fragment.common;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.quavatro.drawing.DrawingView;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.dialog.DrawingSizeDialogFragment;
import cn.quavatro.xinyu.module.drawing.dialog.impl.DatePickerBottomDialogFragment;
import cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragment;
import cn.quavatro.xinyu.module.drawing.fragment.BottomFragment;

import app.drawing.DrawingHost;
import app.link.QueryParams;
import app.drawing.widget.ToolbarViewHolder;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.manager.ServiceLocator;

import resource.ClickGuard;

import app.account.AccountManager;

public class DrawingAttributeFragment extends BottomFragment {

    public TextView nameText;
    public TextView sizeText;
    public TextView paramTimeText;
    public ImageView paramTimeIcon;
    /**
     * Timestamp param in seconds, read by refreshAttributes; a value below 1 means no custom time
     * is set.
     */
    public long paramTime;
    /**
     * Only refreshAttributes assigns this, so it follows whatever view the host returned most
     * recently.
     */
    public DrawingView drawingView;

    /**
     * Returns null when the fragment is detached or the activity is not a DrawingHost.
     */
    private DrawingView findDrawingView() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof DrawingHost) {
            return ((DrawingHost) activity).getDrawingView();
        }
        return null;
    }

    @Override
    public void initView(View view) {
        new ToolbarViewHolder(view, this).setTitleRes(R.string.string_drawing_attribute);
        int[] ids = new int[]{
                R.id.id_edit_name,R.id.id_edit_size,R.id.id_edit_param_time,R.id.id_publish,R.id.id_publish_group,R.id.id_save_works,R.id.id_publish,R.id.id_publish_group
        };
        // Every id in the array must exist in the layout, because findViewById would return null
        // and setOnClickListener would then throw.
        for(int id:ids){
            view.findViewById(id).setOnClickListener(this);
        }
        nameText = view.findViewById(R.id.id_edit_name_txt);
        sizeText = view.findViewById(R.id.id_edit_size_txt);
        paramTimeText = view.findViewById(R.id.id_edit_param_time_txt);
        paramTimeIcon = view.findViewById(R.id.id_edit_param_time_icon);
        paramTimeIcon.setOnClickListener(this);
        // Each publish button stays visible only if the account has the matching permission
        // string; otherwise it is removed from the layout with GONE.
        view.findViewById(R.id.id_publish).setVisibility(AccountManager.getInstance().hasPermission("app:template:post") ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.id_publish_group).setVisibility(AccountManager.getInstance().hasPermission("app:element:post") ? View.VISIBLE : View.GONE);
        // Initial fill, which also sets drawingView for the click handlers.
        refreshAttributes();
    }

    public final void setParamTime(Long time){
        if (drawingView == null) {
            return;
        }
        // The Long is stored as its decimal string. Layers are rebuilt and redrawn only when
        // setParam reports a change, but the labels are refreshed in every case.
        if(drawingView.getLayerManager().setParam("timestamp",time+"")){
            drawingView.getLayerManager().refreshLayers();
            drawingView.invalidate();
        }
        refreshAttributes();
    }

    public final void resizeDrawing(int width, int height){
        if (drawingView == null) {
            return;
        }
        // Mode 2 is chosen only when a second background exists, the width is unchanged and the
        // height shrinks. For example, 1080x1920 to 1080x1600 with background2 uses 2, while
        // 1000x1600 uses 0.
        if(drawingView.getLayerManager().getBackground2() != null && width==drawingView.getLayerManager().getWidth() && height < drawingView.getLayerManager().getHeight()){
            drawingView.getLayerManager().resize(width, height, 2, true);
        }else{
            drawingView.getLayerManager().resize(width, height, 0, true);
        }
        refreshAttributes();
    }

    public void refreshAttributes(){
        // The view is fetched again on each refresh instead of reusing the cached field.
        drawingView = findDrawingView();
        if (drawingView == null) {
            return;
        }
        // The size label shows width*height, for example "1080*1920".
        sizeText.setText(String.format("%d*%d",drawingView.getLayerManager().getWidth(),drawingView.getLayerManager().getHeight()));
        // A null or empty name shows a fixed placeholder text.
        nameText.setText(TextUtils.isEmpty(drawingView.getLayerManager().getName()) ?"未命名":drawingView.getLayerManager().getName());
        paramTime = QueryParams.getInt(drawingView.getLayerManager().getParams(), "timestamp", 0);
        // The value is multiplied by 1000 because Date takes milliseconds. Any value below 1 shows
        // the system-time label instead.
        paramTimeText.setText(paramTime<1 ? getResources().getString(R.string.string_drawing_param_time_system) : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(paramTime*1000)));
        // The icon shows edit while no time is set and close once one is set; onClick clears the
        // time only when paramTime > 0.
        paramTimeIcon.setImageResource(paramTime < 1 ? R.mipmap.ic_min_edit : R.mipmap.ic_btn_close);
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored when they come too fast in a row or while no DrawingView is cached.
        if (!ServiceLocator.get(ClickGuard.class).isFastClick() && drawingView != null) {
            switch (view.getId()){
                case R.id.id_edit_name:
                    // The callback holds the fragment weakly, so the dialog does not keep a
                    // destroyed fragment alive.
                    new EditTextBottomDilaogFragment().showEditDialog(getFragmentManager(), "编辑画布名称", drawingView.getLayerManager().getName(), "请输入名称", false, new DrawingAttributeTextCallback("name", this));
                    break;
                case R.id.id_edit_size:
                    DrawingSizeDialogFragment dialogFragment = new DrawingSizeDialogFragment();
                    dialogFragment.showWithSize(getFragmentManager(), drawingView.getLayerManager().getWidth(), drawingView.getLayerManager().getHeight(), (width, height) -> {
                        resizeDrawing(width,height);
                    });
                    break;
                case R.id.id_edit_param_time:
                    DatePickerBottomDialogFragment datePickerFragment = new DatePickerBottomDialogFragment();
                    // The picker opens at the current paramTime, and the chosen time is applied
                    // through setParamTime.
                    datePickerFragment.showPicker(getFragmentManager(), null, paramTime, time -> setParamTime(time));
                    break;
                case R.id.id_edit_param_time_icon:
                    // clears a custom time and falls back to the system time
                    if (paramTime > 0){
                        // Passes null for the param. The same change check as in setParamTime
                        // decides whether to rebuild the layers.
                        if(drawingView.getLayerManager().setParam("timestamp",null)){
                            drawingView.getLayerManager().refreshLayers();
                            drawingView.invalidate();
                        }
                        refreshAttributes();
                    }
                    break;
                case R.id.id_save_works:
                    FragmentActivity activity=getActivity();
                    if(activity!=null && activity instanceof DrawingHost){
                        ((DrawingHost)activity).setToolbarVisible(true,false);
                    }
                    close();
                    break;
                case R.id.id_publish_group:
                    FragmentActivity group=getActivity();
                    if(group!=null && group instanceof DrawingHost){
                        ((DrawingHost)group).showMessage("drawing","publish_group");
                    }
                    close();
                    break;
                case R.id.id_publish:

                    FragmentActivity act=getActivity();
                    if(act!=null && act instanceof DrawingHost){
                        ((DrawingHost)act).showMessage("drawing","publish");
                    }

                    close();
                    break;
                default:
                    // Any other id goes to BottomFragment's own click handling.
                    super.onClick(view);
                    break;
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.drawing_bottom_fragment_drawing_attribute;
    }

    @Override
    public void onDestroy() {
        // After this, pending dialog callbacks find drawingView null and skip.
        drawingView = null;
        super.onDestroy();
    }

    /**
     * Applies edit-dialog text to the fragment named by key; only "name" changes data, and any
     * other key just refreshes the labels.
     */
    public static class DrawingAttributeTextCallback implements EditTextBottomDilaogFragment.TextCallback {
        public final String key;
        public final WeakReference<DrawingAttributeFragment> fragmentRef;

        public DrawingAttributeTextCallback(String key, DrawingAttributeFragment fragment) {
            this.key = key;
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onResult(String text) {
            // Does nothing if the fragment was collected or destroyed before the dialog returned.
            DrawingAttributeFragment target = fragmentRef.get();
            if (target != null && target.drawingView != null) {
                if ("name".equals(key)) {
                    target.drawingView.getLayerManager().setName(text);
                }
                target.refreshAttributes();
            }
        }
    }
}
