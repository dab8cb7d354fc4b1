/*
 * Renders one template in a recycler list as an image sized by the template's scale. The row
 * carries a route tag built from the template id, and the Router is installed as its click
 * listener in the ViewHolder.
 */
package cn.quavatro.xinyu.module.cell.drawing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.quavatro.base.core.adapter.recycler.GodRecyclerAdapter;
import cn.quavatro.base.core.adapter.recycler.cell.BaseGodRecyclerItemCell;
import cn.quavatro.base.core.router.Router;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.common.utils.Util;
import cn.quavatro.xinyu.module.bean.drawing.TemplateBean;

import com.facebook.drawee.view.SimpleDraweeView;

public class TemplateItemCell extends BaseGodRecyclerItemCell<TemplateBean, TemplateItemCell.ViewHolder> {

    @Override
    public GodRecyclerAdapter.ViewHolder onCreateViewHolder(GodRecyclerAdapter adapter, Context context, Object option, LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.cell_item_template_view, parent, false));
    }

    @Override
    protected void getModelView(GodRecyclerAdapter adapter, Context context, Object option, ViewHolder holder, TemplateBean model, int position, View payload) {
        // Example: id 7 gives the tag "/template/7". The icon address also comes from the id,
        // through Util.getTemplateIcon.
        holder.itemView.setTag(R.id.url, "/template/" + model.getId());
        holder.icon.setAspectRatio(model.getScale());
        holder.icon.setImageURI(Util.getTemplateIcon(model.getId()));

    }

    public static class ViewHolder extends GodRecyclerAdapter.ViewHolder {

        SimpleDraweeView icon;

        /**
         * The click listener is set once per holder, while the url tag is refreshed on every bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(Router.get());
            icon = itemView.findViewById(R.id.icon);
        }
    }


}
