package album;

import android.provider.MediaStore;

import app.media2.MediaStoreHelper;
import app.model.media.MediaEntity;
import app.presenter.DataPresenter;
import cn.quavatro.core.bean.ResultItemsModel;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.menu.CommonMenuBean;
import cn.quavatro.xinyu.module.bean.resource.ResourceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the phone's pictures, newest first, as image resources. The first page starts
 * with the "album" entry that opens the system picker instead.
 */
public class AlbumLoader extends DataPresenter {

    public static final int PAGE_SIZE = 60;

    @Override
    public ResultItemsModel loadItems(boolean isCacheData, String url, int page, String serial, boolean isPull, int pageSize) {
        int limit = pageSize > 0 ? pageSize : PAGE_SIZE;
        String where = MediaStoreHelper.SelectionBuilder.imageSelection(null, 0L);
        List<MediaEntity> images = new MediaStoreHelper().getImages(where,
                MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC", limit, page * limit);
        List items = new ArrayList();
        if (page == 0) {
            items.add(new CommonMenuBean(R.string.string_album, R.mipmap.ic_social_album, "album", null));
        }
        for (MediaEntity image : images) {
            items.add(ResourceBean.create(image.getUri(), false));
        }
        ResultItemsModel result = new ResultItemsModel();
        result.setCode(items.isEmpty() ? 1 : 0);
        result.setHasData(images.size() >= limit);
        result.setData(items);
        return result;
    }
}
