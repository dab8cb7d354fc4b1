package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.favorite.FavorBucketBean;

import java.util.ArrayList;
import java.util.List;

/**
 * List rows of favorite buckets, by name. A null entry is the "all favorites" row; a row's id is
 * its bucket id, -1 for the "all" row.
 */
public class FavorBucketAdapter extends BaseAdapter {
    private final List<FavorBucketBean> items;

    public FavorBucketAdapter(List<FavorBucketBean> items) {
        this.items = items == null ? new ArrayList<>() : items;
    }

    public List<FavorBucketBean> getData() {
        return items;
    }

    public List<FavorBucketBean> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FavorBucketBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        FavorBucketBean bucket = items.get(position);
        return bucket == null ? -1 : bucket.getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favor_bucket, parent, false);
        }
        FavorBucketBean bucket = items.get(position);
        TextView name = convertView.findViewById(R.id.name);
        name.setText(bucket == null ? parent.getContext().getString(R.string.string_favor_all) : bucket.getName());
        return convertView;
    }
}
