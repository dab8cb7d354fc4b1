/*
 * Runs the image-puzzle page: initViews wires a PuzzleViewHolder to the list, the image picker and
 * crop launchers, a range bar and a row of bottom buttons, and initData then fills the holder with
 * image URIs from the page arguments and applies the starting mode. Bottom buttons carry string
 * tags that onClick turns into mode switches or a picker launch, and switchMode keeps the holder,
 * the button highlight and the range bar in step. Export hands the holder's items to
 * CollageExporter, stores the file through MediaSaver and opens PosterExportFragment. Saved and
 * restored page state is delegated to the holder.
 */
package cn.quavatro.xinyu.module.plugin.puzzle.page;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.toast.Alerts;

import app.collage.CollageExporter;

import cn.quavatro.mediapicker.ImagePicker;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.plugin.PluginPageFragment;
import cn.quavatro.xinyu.module.plugin.puzzle.holder.PuzzleViewHolder;
import cn.quavatro.xinyu.module.plugin.puzzle.view.seekbar.RangeSeekBar;
import cn.quavatro.xinyu.ui.common.fragment.PosterExportFragment;
import cn.quavatro.xinyu.ui.crop.ImageCropActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import component.ComponentRegistry;

import app.resources.AppContext;

import app.ui.host.ViewHost;

import menu.PopupMenuItems;

import app.manager.ServiceLocator;

import textlayout.BitmapDecoder;

import resource.ClickGuard;

import app.display.DisplayUtils;

import app.media.MediaSaver;

import seekbar.OnRangeChangedListener;

public class ImagePuzzlePageFragment extends PluginPageFragment implements View.OnClickListener, OnRangeChangedListener, ViewHost {

    public PuzzleViewHolder viewHolder;
    public RangeSeekBar seekBar;
    public ViewGroup bottomContainer;
    @Override
    public int getLayoutId() {
        return R.layout.plugin_puzzle_page_image_fragment;
    }

    @Override
    public void initViews(View view) {
        App.getInstance2().init();
        this.viewHolder = new PuzzleViewHolder(this,view.findViewById(R.id.recycler));
        // The holder is the result callback for both launchers, so picked and cropped images go
        // straight to it rather than through this fragment.
        this.viewHolder.setImageLauncher(registerForActivityResult(new ImagePicker.MultiplePickContract(), this.viewHolder));
        this.viewHolder.setCropLauncher(registerForActivityResult(ImageCropActivity.createCropContract(),this.viewHolder));

        this.seekBar = view.findViewById(R.id.seekbar);
        this.seekBar.setOnRangeChangedListener(this);
        this.bottomContainer = view.findViewById(R.id.bottom_container);
        // Must run after bottomContainer is assigned, since the items are inflated into it.
        this.addModeItems();
        // Back, export and the page background share onClick; bottom buttons reach it through the
        // binder, which receives this fragment as listener.
        for (int id : new int[]{R.id.id_export, R.id.back, R.id.container}) {
            view.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void initData() {
        // Relies on initViews having run first, because viewHolder is used without a null check
        // here.
        Bundle args = getPageArguments();
        ArrayList<String> uriList = args.getStringArrayList("data");
        // Clearing first keeps a repeated call from duplicating the list.
        this.viewHolder.getItems().clear();
        if(uriList != null){
            // The decoder is looked up once and shared by every item created in the loop.
            BitmapDecoder decoder = ComponentRegistry.get(BitmapDecoder.class);
            for (String uriString:uriList){
                // Null and empty entries are skipped, so the list may end up shorter than the
                // argument list, or empty.
                if(uriString != null && !uriString.isEmpty()){
                    this.viewHolder.getItems().add(this.viewHolder.createItem(uriString,decoder));
                }
            }
        }
        // A missing "mode" argument falls back to "vertical".
        this.switchMode(args.getString("mode","vertical"),true);
    }

    public final void addModeItems() {
        // Each entry becomes a view whose tag is its key ("mode_vertical", "add_image" and so on);
        // onClick and switchMode both depend on those keys.
        LayoutInflater inflater = LayoutInflater.from(bottomContainer.getContext());
        PopupMenuItems.Binder binder = new PopupMenuItems.Binder();
        PopupMenuItems.Item[] menus = new PopupMenuItems.Item[]{
                new PopupMenuItems.Item(R.string.icon_puzzle_mode_vertical,R.string.string_mode_vertical,"mode_vertical"),
                new PopupMenuItems.Item(R.string.icon_puzzle_mode_horizontal,R.string.string_mode_horizontal,"mode_horizontal"),
                new PopupMenuItems.Item(R.string.icon_puzzle_mode_taici,R.string.string_mode_taici,"mode_taici"),
                new PopupMenuItems.Item(R.string.icon_layer_add,R.string.string_add_image,"add_image"),
        };
        for (PopupMenuItems.Item menu:menus){
            View view = binder.createView(inflater, R.layout.popupwindow_menu_item_view, this.bottomContainer, menu, this);
            // Weight 1 on every item splits the row into four equal parts.
            bottomContainer.addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1));
        }
    }

    /**
     * Returns early before initViews has created the holder. The action flag is passed straight
     * through to the holder.
     */
    public final void switchMode(String name, boolean action) {
        if(this.viewHolder == null){
            return;
        }
        this.viewHolder.setMode(name,action);

        // Every bottom item is cleared first so that at most one ends up selected; "add_image"
        // never matches a mode tag and so is never highlighted.
        int count = bottomContainer.getChildCount();
        for (int i = 0; i <count ; i++) {
            bottomContainer.getChildAt(i).setSelected(false);
        }

        // For example, name "taici" selects the view tagged "mode_taici"; an unknown name leaves
        // nothing highlighted.
        View bottomItem = bottomContainer.findViewWithTag("mode_"+name);
        if(bottomItem != null){
            bottomItem.setSelected(true);
        }

        // The range bar is only shown in the taici mode.
        if("taici".equals(name)){
            // The bar starts from the holder's stored band, so a restored page shows its previous
            // range.
            this.seekBar.setProgress(this.viewHolder.getTaiciBegin(),this.viewHolder.getTaiciEnd());
            this.seekBar.setVisibility(View.VISIBLE);
        }else{
            this.seekBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewAction(@NonNull View view, String action, Object data) {
    }

    @Override
    public boolean onInterceptState(Bundle state, HashMap<String, Serializable> data) {
        // Any exception while restoring is reported as false, letting the caller fall back to its
        // own handling.
        try{
            this.viewHolder.restoreState(data);
            // Reapplies the restored mode with action false so the buttons and range bar match the
            // restored holder.
            switchMode(this.viewHolder.getMode(),false);
            return true;
        }catch (Exception e){
            return false;
        }
    }

    @Override
    public boolean onInterceptExtras(Bundle extras, HashMap<String, Serializable> data) {
        // The holder writes its own state into the map; its return value is passed on unchanged.
        return this.viewHolder.saveState(data);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any branch runs.
        if(ServiceLocator.get(ClickGuard.class).isFastClick()){
            return;
        }
        switch (v.getId()){
            case R.id.back:
                closePage();
                break;
            case R.id.container:
                this.viewHolder.dismissPopup();
                break;
            case R.id.id_export:
                // Export needs at least one image; an empty list only shows a hint.
                if (this.viewHolder.getItems().size() < 1) {
                    Alerts.showInfo(getActivity(), R.string.string_image_empty_add_hint, R.string.string_error);
                } else {
                    this.viewHolder.dismissPopup();
                    try {
                        CollageExporter exporter = new CollageExporter();
                        // A null file means the composite could not be written, which gets its own
                        // error message.
                        File file = exporter.saveComposite(1080,this.viewHolder.getOrientation(),this.viewHolder.getItems(),80, Bitmap.CompressFormat.JPEG,null);
                        if (file == null) {
                            Alerts.showErrorRes(getActivity(), R.string.string_image_join_export_error, R.string.string_error);
                        } else {
                            // Builds a relative folder such as "Pictures/<app name>" under the
                            // shared picture directory.
                            String folder = Environment.DIRECTORY_PICTURES + File.separator + DisplayUtils.getContext().getString(R.string.app_name);
                            MediaSaver saver = ServiceLocator.get(MediaSaver.class);
                            Uri uri = saver.save(AppContext.get(), 1,file,folder);
                            Fragment fragment = new PosterExportFragment();
                            // The saved URI is optional here; when saving returned null, the page
                            // still opens with the local file.
                            fragment.setArguments(PosterExportFragment.createArguments(uri == null ? null : uri.toString(),file,null));
                            startPage(fragment,false);
                        }
                    } catch (OutOfMemoryError e) {
                        Alerts.showErrorRes(getActivity(), R.string.string_out_of_memory_error, R.string.string_error);
                    }
                }
                break;
            default:
                Object tagData = v.getTag();
                if (tagData != null && tagData instanceof String) {
                    String tag = (String) tagData;
                    if ("add_image".equals(tag)) {
                        this.viewHolder.launchPicker();
                    } else if(tag.startsWith("mode_")){
                        // Strips the prefix, e.g. "mode_horizontal" becomes "horizontal", which is
                        // the name switchMode and the holder expect.
                        tag = tag.replace("mode_","");
                        switchMode(tag,true);
                    }
                }
                break;
        }
    }

    @Override
    public void onRangeStart(RangeSeekBar seekBar, boolean isLeft) {
        
    }

    @Override
    public void onRangeChanged(RangeSeekBar seekBar, float left, float right, boolean isLeft) {
        // Moves of either thumb reach the holder with both ends of the band.
        this.viewHolder.setTaiciRange(left,right,false);
    }

    @Override
    public void onRangeEnd(RangeSeekBar seekBar, boolean isLeft) {

    }

    @Override
    public <T extends View> T findViewById(int id) {
        // Searches the fragment's root view; getView() is null before the view is created, so
        // callers must wait until then.
        return getView().findViewById(id);
    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        // Hosted views get the child manager, so any fragments they add belong to this page.
        return getChildFragmentManager();
    }
}
