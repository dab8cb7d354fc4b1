/*
 * Feeds a DataViewFragment with fixed data built locally. getDataViewBean describes the view, and
 * getPresenter supplies RandomTemplateDataLoaderPresenter. Its getDataList returns a list of
 * TemplateBeans built in memory, with no request made.
 */
package cn.quavatro.xinyu.ui.base;

import cn.quavatro.core.bean.ResultItemsModel;
import cn.quavatro.base.core.ui.mvp.presenter.BaseDataLoaderPresenter;
import cn.quavatro.base.core.ui.mvp.presenter.OtherDataLoaderPresenter;
import cn.quavatro.base.core.ui.mvp.view.DataLoaderInterfaceView;
import cn.quavatro.base.module.dataview.DataViewFragment;
import cn.quavatro.base.module.dataview.bean.DataViewBean;
import cn.quavatro.xinyu.module.bean.drawing.TemplateBean;

import java.util.ArrayList;
import java.util.List;

public class TestTemplateFragment extends DataViewFragment {
    @Override
    protected DataViewBean getDataViewBean() {
        return new DataViewBean(
                "TestTemplateFragment", "早安心语", "TestTemplateFragment",
                new int[]{20, 101}, false, true,
                "你还没有编辑过心语呢", "",
                true, 2, 2
        );
    }

    @Override
    protected BaseDataLoaderPresenter getPresenter() {
        return new RandomTemplateDataLoaderPresenter(this);
    }


    /**
     * Every call returns the same eighteen items; of the request parameters, only id affects the
     * result.
     */
    public static class RandomTemplateDataLoaderPresenter extends OtherDataLoaderPresenter {

        public static final int PAGE_SIZE = 20;


        public RandomTemplateDataLoaderPresenter(DataLoaderInterfaceView view) {
            super(view);
        }

        @Override
        protected ResultItemsModel getDataList(boolean update, String path, int id, String key, boolean hidden, int page, String ext) {
            ResultItemsModel model = new ResultItemsModel();
            // Code is 0 when id is below 5 and 1 otherwise, e.g. id 3 gives 0 and id 5 gives 1.
            model.setCode(id < 5 ? 0 : 1);
            List<TemplateBean> list = new ArrayList<>();

            // Six rounds of three beans give 18 items, repeating ids 23, 24 and 25.
            for (int i = 0; i < 6; i++) {
                list.add(new TemplateBean(23L, 1.33333f));
                list.add(new TemplateBean(24L, 1.77685f));
                list.add(new TemplateBean(25L, 1.33333f));
            }
            // 18 is below PAGE_SIZE 20, so hasData is false on every call.
            model.setHasData(list.size() >= PAGE_SIZE);
            model.setData(list);
            return model;
        }
    }
}
