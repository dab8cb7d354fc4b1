/*
 * Renders one edit history record in a recycler list and handles its deletion. Binding sets the
 * thumbnail, the time text and a route tag for the Router click listener installed in the
 * ViewHolder. The delete button asks for confirmation, then removes the record from AppDatabase by
 * key, and only on success does it remove the row from the adapter.
 */
package cn.quavatro.xinyu.module.cell.drawing;

import app.resources.AppContext;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.quavatro.base.core.adapter.recycler.GodRecyclerAdapter;
import cn.quavatro.base.core.adapter.recycler.cell.BaseGodRecyclerItemCell;
import cn.quavatro.base.core.router.Router;
import cn.quavatro.base.utills.ToastUtil;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.common.utils.Util;
import cn.quavatro.xinyu.module.bean.drawing.EditHistoryBean;
import cn.quavatro.xinyu.module.db.AppDatabase;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

public class EditHistoryItemCell extends BaseGodRecyclerItemCell<EditHistoryBean, EditHistoryItemCell.ViewHolder> {

    @Override
    public GodRecyclerAdapter.ViewHolder onCreateViewHolder(GodRecyclerAdapter adapter, Context context, Object option, LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.cell_item_edit_history_view, parent, false));
    }

    @Override
    protected void getModelView(GodRecyclerAdapter adapter, Context context, Object option, ViewHolder holder, EditHistoryBean model, int position, View payload) {
        holder.delete.setTag(R.id.data, model.getKey());
        holder.itemView.setTag(R.id.url, "/user/edit_history/" + model.getKey());
        // The stored scale becomes the image's aspect ratio, so the row's image proportions follow
        // each record.
        holder.icon.setAspectRatio(model.getScale());
        // The thumbnail file is named by the key. When the directory or the file is missing, the
        // launcher icon is shown in its place.
        File icon = EditHistoryBean.getThumb(context, model.getKey());
        if (icon != null && icon.isFile() && icon.exists()) {
            holder.icon.setImageURI(AppContext.getFileUri(icon));
        } else {
            holder.icon.setImageResource(R.mipmap.ic_launcher);
        }
        // Shows update_at as month/day hour:minute, for example 03/07 14:05.
        holder.text.setText(Util.getFormatTime("MM/dd HH:mm", model.getUpdate_at()));
        holder.delete.setOnClickListener(v -> {
            new AlertDialog.Builder(v.getContext()).setTitle("").setMessage("是否要删除当前内容?").setNegativeButton("取消", null)
                    .setPositiveButton("确认", (dialog, which) -> {
                        // The adapter row is removed only after the database removal reports
                        // success, so a failed delete leaves the list unchanged. The position used
                        // is the one captured when this row was bound.
                        if (AppDatabase.get().remove_edit_history(model.getKey())) {
                            adapter.removeItem(position, true);
                            ToastUtil.s("内容删除成功!");
                        } else {
                            ToastUtil.s("内容删除失败!");
                        }
                    }).show();
        });

    }

    public void deleteCurrentItem(GodRecyclerAdapter adapter, int position, String path) {
        adapter.removeItem(position, true);
    }

    /**
     * Holds the row's views. The Router is set as the row click listener once here, and
     * getModelView supplies the url tag on each bind.
     */
    public static class ViewHolder extends GodRecyclerAdapter.ViewHolder {

        SimpleDraweeView icon;
        TextView text;
        TextView delete;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(Router.get());
            icon = itemView.findViewById(R.id.icon);
            text = itemView.findViewById(R.id.text);
            delete = itemView.findViewById(R.id.delete);

        }
    }


}
