/*
 * A resource list page that only swaps in a StoryDataLoader as its data presenter.
 */
package cn.quavatro.xinyu.module.drawing.fragment.resource;

import app.loader.StoryDataLoader;

import app.presenter.DataPresenter;

public class FullResourceDataViewFragment extends ResourceDataViewFragment {

    @Override
    public DataPresenter createBeanLoader() {
        return new StoryDataLoader();
    }
}
