package photoview;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cn.quavatro.core.widget.adapter.viewpager.CachePagerAdapter;

import me.relex.photodraweeview.PhotoDraweeView;

/**
 * Pages of photos given by url, each in a zoomable view.
 */
public class PhotoPagerAdapter extends CachePagerAdapter<String, CachePagerAdapter.Holder> {

    @Override
    public Holder onCreateHolder(LayoutInflater inflater, ViewGroup container, String viewType) {
        PhotoDraweeView view = new PhotoDraweeView(container.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new Holder(view);
    }

    @Override
    public void onBindHolder(Holder holder, String data, int realPosition) {
        ((PhotoDraweeView) holder.itemView).setPhotoUri(Uri.parse(data));
    }

    /**
     * The url of a page; throws when there is none.
     */
    public String getItemAt(int position) {
        return items.get(position);
    }

    /**
     * Drops the photos and the kept pages.
     */
    public void release() {
        items.clear();
        cache.clear();
        notifyDataSetChanged();
    }
}
