/*
 * Renders one ContentConvertPickerBean as a list cell. onCreateViewHolder inflates the picker
 * layout once per holder and caches its title and explain TextViews. onBindViewHolder copies the
 * bean's two texts into them each time a row is bound or reused.
 */
package cn.quavatro.xinyu.module.cell;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.picker.ContentConvertPickerBean;

public class ContentConvertPickerItemCell extends ItemCell<ContentConvertPickerBean, ContentConvertPickerItemCell.ViewHolder> {
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(inflate(parent, R.layout.cell_item_picker_content_convert_view));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, ContentConvertPickerBean item, int position) {
        // Concatenating with "" turns whatever getTitle returns into a String, so a null title
        // shows as the word null.
        ViewHolder.getTitle(holder).setText("" + item.getTitle());
        ViewHolder.getExplain(holder).setText("" + item.getExplain());
    }

    public static class ViewHolder extends ItemCell.ViewHolder {
        private  TextView title;
        private  TextView explain;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            explain = itemView.findViewById(R.id.explain);
        }

        /**
         * These static getters give the outer cell access to the holder's private views.
         */
        public static TextView getExplain(ViewHolder holder) {
            return holder.explain;
        }

        public static TextView getTitle(ViewHolder holder) {
            return holder.title;
        }
    }
}
