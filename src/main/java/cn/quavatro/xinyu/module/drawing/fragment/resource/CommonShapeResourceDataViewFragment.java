/*
 * Offers a fixed list of built-in shapes as resources without any network or storage access. Its
 * loader answers the cache request with the shape list and code 0, and answers a non-cache request
 * with code 1 and no data.
 */
package cn.quavatro.xinyu.module.drawing.fragment.resource;

import cn.quavatro.core.bean.ResultItemsModel;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceCommonShapeBean;

import java.util.ArrayList;

import app.presenter.DataPresenter;

public class CommonShapeResourceDataViewFragment extends ResourceDataViewFragment {

    @Override
    public DataPresenter createBeanLoader() {
        return new CommonShapeLoader();
    }



    public static class CommonShapeLoader extends DataPresenter {

        @Override
        public final void loadItems(boolean isCacheData, String action, int page, String key, boolean isPull, int pageSize, String action2) {
            ResultItemsModel result = new ResultItemsModel();
            // Both branches report hasData false; only the cache pass supplies rows.
            if (isCacheData) {
                result.setCode(0);
                result.setData(getShapes());
                result.setHasData(false);
            } else {
                result.setCode(1);
                result.setHasData(false);
            }
            deliverResult(action, isCacheData, page, key, isPull, pageSize, action2, result);
        }

        public final ArrayList getShapes() {
            // A new list is built on each call, in the order rectangle, oval, line.
            ArrayList<ResourceCommonShapeBean> shapes = new ArrayList<>();
            shapes.add(new ResourceCommonShapeBean("rectangle", "矩形"));
            shapes.add(new ResourceCommonShapeBean("oval", "椭圆"));
            shapes.add(new ResourceCommonShapeBean("line", "直线"));
            return shapes;
        }
    }
}
