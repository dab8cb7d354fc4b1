package albumloader;

import android.provider.MediaStore;

import app.media2.MediaStoreHelper;
import app.model.media.MediaEntity;
import app.presenter.DataListener;
import app.presenter.DataPresenter;
import app.resources.AppContext;
import cn.quavatro.core.bean.ResultItemsModel;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.bean.option.ImageOptionSelectBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the phone's pictures, newest first, for the album picker's list; the first page
 * starts with the "album" entry that opens the system gallery.
 */
public class LoadMoreListener extends DataPresenter {

    public static final int PAGE_SIZE = 60;

    public LoadMoreListener(DataListener listener) {
        super(listener);
    }

    @Override
    public ResultItemsModel loadItems(boolean isCacheData, String url, int page, String serial, boolean isPull, int pageSize) {
        int limit = pageSize > 0 ? pageSize : PAGE_SIZE;
        int index = Math.max(page, 0);
        String where = MediaStoreHelper.SelectionBuilder.imageSelection(null, 0L);
        List<MediaEntity> images = new MediaStoreHelper().getImages(where,
                MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC", limit, index * limit);
        List items = new ArrayList();
        if (index == 0) {
            items.add(new ImageOptionSelectBean(AppContext.getString(R.string.string_album), "album", R.mipmap.ic_social_album, false, ""));
        }
        items.addAll(images);
        ResultItemsModel result = new ResultItemsModel();
        result.setCode(items.isEmpty() ? 1 : 0);
        result.setHasData(images.size() >= limit);
        result.setData(items);
        return result;
    }
}
