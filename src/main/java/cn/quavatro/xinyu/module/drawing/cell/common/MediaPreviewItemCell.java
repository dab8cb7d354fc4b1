/*
 * Binds media thumbnails in an option grid, loading each entity's uri at a 120dp square target.
 * One marker uri stands for the current account's avatar, which is resolved at bind time from the
 * account token, with a bundled launcher image as the fallback. Selection is held in the cell as
 * selectedUri and compared against the raw entity uri.
 */
package cn.quavatro.xinyu.module.drawing.cell.common;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.quavatro.core.bean.user.UserToken;
import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;

import app.display.DisplayUtils;

import app.account.AccountManager;

import app.model.media.MediaEntity;

public class MediaPreviewItemCell extends ItemCell<MediaEntity, MediaPreviewItemCell.ViewHolder> {

    public static final int thumbSize = DisplayUtils.dpToPx(120);
    public static final int padding = DisplayUtils.dpToPx(3);


    public static int getPadding() {
        return padding;
    }

    /**
     * Only read during binding, so changing it affects holders bound afterwards.
     */
    public String selectedUri = null;

    public String getSelectedUri() {
        return selectedUri;
    }

    @Override
    public void onBindViewHolder(MediaPreviewItemCell.ViewHolder vh, MediaEntity data, int position) {
        final String uri = data.getUri();
        // A null uri clears the recycled holder's previous image and selection, then returns early.
        if(uri == null){
            App.getInstance2().getImageLoader().loadUriResized(vh.image, thumbSize, thumbSize, null);
            vh.itemView.setSelected(false);
            return;
        }
        // The marker match ignores case; with no token or an empty avatar, the bundled asset image
        // is loaded instead.
        if("_&%useravatar%&_".equalsIgnoreCase(uri)){
            final UserToken token = AccountManager.getInstance().getUserToken();
            App.getInstance2().getImageLoader().loadUriResized(vh.image, thumbSize, thumbSize, Uri.parse(token == null || TextUtils.isEmpty(token.getAvatar())? "asset://android_asset/ic_launcher_playstore.jpg" : token.getAvatar()));
        }else {
            App.getInstance2().getImageLoader().loadUriResized(vh.image, thumbSize, thumbSize, Uri.parse(uri));
        }
        // An exact, case-sensitive equals on the raw uri, so a marker entry is selected only when
        // selectedUri holds the marker in the same case; unlike the image preview cell, a null
        // selectedUri selects nothing.
        vh.itemView.setSelected(uri.equals(selectedUri));
    }

    public void setSelectedUri(String selectedUri) {
        this.selectedUri = selectedUri;
    }

    @Override
    public MediaPreviewItemCell.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(ViewHolder.inflate(parent, R.layout.drawing_cell_item_option_simple_container_view));
    }

    @Override
    public int getSpanCountWeight() {
        return 75;
    }

    public static class ViewHolder extends ItemCell.ViewHolder {

        public ImageView image;

        public ViewHolder(View view) {
            super(view);

            ViewGroup container = view.findViewById(R.id.id_option_view_container);

            // The same placeholder view and padding setup as the image preview cell, without a
            // progress bar.
            image = App.getInstance2().getImageLoader().createViewWithPlaceholder(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f, getPadding());
            image.setPadding(getPadding(), getPadding(), getPadding(), getPadding());
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        }


    }
}
