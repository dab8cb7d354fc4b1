/*
 * Binds edit-history entries to a selectable grid of thumbnails, relying on
 * SelectItemRecyclerAdapter for the selection list and the select marker. Each cell's image comes
 * from Util.getTemplateIcon when the entry has a positive id, otherwise from a thumbnail file
 * looked up by the entry's key, and the cell's aspect ratio follows the entry's scale.
 */
package cn.quavatro.xinyu.ui.home.fragment.design.adapter;

import app.resources.AppContext;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cn.quavatro.base.utills.SystemUtil;
import cn.quavatro.drawing.board.widget.drawable.ColorRoundedDrawable;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.common.utils.Util;
import cn.quavatro.xinyu.module.bean.drawing.EditHistoryBean;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.List;

public class DesignDrawingAdapter extends SelectItemRecyclerAdapter<EditHistoryBean, DesignDrawingAdapter.ViewHolder> {
    private LayoutInflater mLayoutInflater;

    public DesignDrawingAdapter(List<EditHistoryBean> datas) {
        super(datas);
    }

    @Override
    public DesignDrawingAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is made once from the first parent's context and reused for every later
        // cell.
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(parent.getContext());
        }
        return new DesignDrawingAdapter.ViewHolder(mLayoutInflater.inflate(R.layout.cell_item_edit_history_view, parent, false));
    }

    @Override
    public void onBindViewHolder(DesignDrawingAdapter.ViewHolder holder, int position) {
        // The base call sets the select marker's visibility, so it has to run before this cell's
        // own binding.
        super.onBindViewHolder(holder, position);
        EditHistoryBean bean = getItem(position);
        holder.itemView.setSelected(isSelectItem(bean));
        holder.icon.setAspectRatio(bean.getScale());
        // Zero and negative ids fall through to the locally stored thumbnail lookup by key.
        if (bean.getId() > 0) {
            holder.icon.setImageURI(Util.getTemplateIcon(bean.getId()));
        } else {
            File icon = EditHistoryBean.getThumb(holder.icon.getContext(), bean.getKey());
            if (icon.isFile() && icon.exists()) {
                holder.icon.setImageURI(AppContext.getFileUri(icon));
            } else {
                // Clearing the URI keeps a recycled cell from showing the previous entry's image;
                // the cast selects the Uri overload of setImageURI.
                holder.icon.setImageURI((Uri) null);
            }
        }
    }

    public static class ViewHolder extends SelectItemRecyclerAdapter.ViewHolder {
        public SimpleDraweeView icon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            // The 5dp rounded light-grey background shows wherever the image leaves the cell
            // empty.
            Util.setViewBackground(icon, new ColorRoundedDrawable(SystemUtil.dip2px(itemView.getContext(), 5), 0xfff1f1f1));
        }
    }

}
