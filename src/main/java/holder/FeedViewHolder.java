package holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ads.AdListener;
import cn.quavatro.core.component.media.ed.bean.NativeMediaBean;
import cn.quavatro.xinyu.R;

/**
 * The view of one feed item from the app's own media server, inflated from the layout the host
 * gives: title, a pictures container and the action button.
 */
public abstract class FeedViewHolder {

    public final View itemView;
    public final TextView titleText;
    public final ViewGroup imageContainer;
    public final TextView buttonText;
    public final AdListener listener;

    public FeedViewHolder(LayoutInflater inflater, int layoutId, ViewGroup container, AdListener listener) {
        this.itemView = inflater.inflate(layoutId, container, false);
        this.titleText = itemView.findViewById(R.id.title);
        this.imageContainer = itemView.findViewById(R.id.image_container);
        this.buttonText = itemView.findViewById(R.id.button);
        this.listener = listener;
    }

    public void bind(Context context, NativeMediaBean item) {
        if (titleText != null) {
            titleText.setText(item.getTitle());
        }
        if (buttonText != null) {
            buttonText.setText(item.isApp() ? "立即下载" : "查看详情");
        }
    }

    /**
     * Puts the item's pictures into the pictures container.
     */
    public abstract void loadImage(Context context, NativeMediaBean item);
}
