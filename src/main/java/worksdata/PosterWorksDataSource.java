package worksdata;

import java.util.ArrayList;

import app.config2.UserDataHelper;
import cn.quavatro.core.bean.ResultItemsModel;
import cn.quavatro.xinyu.module.bean.app.PosterWorksBean;
import datasource.BaseDataSource;

/**
 * The user's own posters kept on the device, one list per category: "works" (saved, type 1),
 * "recycle" (the recycle bin, type -1) and "drafts" (temporary, type 0). Pages follow the update
 * time: the last item's update_at is the serial of the next page.
 */
public class PosterWorksDataSource extends BaseDataSource {

    public static final int PAGE_SIZE = 12;

    public static int typeOf(String category) {
        if ("works".equals(category)) {
            return 1;
        } else if ("recycle".equals(category)) {
            return -1;
        }
        return 0;
    }

    /**
     * Code 0 with a page of works, 1 when there are none (more).
     */
    @Override
    public ResultItemsModel onLoadData(boolean cache, String category, int page, String serial, boolean pull, int pageSize) {
        int size = pageSize > 0 ? pageSize : PAGE_SIZE;
        ResultItemsModel result = new ResultItemsModel();
        ArrayList<PosterWorksBean> works = UserDataHelper.getInstance().getWorks(typeOf(category), serial, size, page);
        if (works.size() > 0) {
            result.setCode(0);
            result.setData(works);
            result.setBase(String.valueOf(works.get(works.size() - 1).getUpdate_at()));
            result.setHasData(works.size() >= size);
        } else {
            result.setCode(1);
            result.setHasData(false);
        }
        return result;
    }
}
