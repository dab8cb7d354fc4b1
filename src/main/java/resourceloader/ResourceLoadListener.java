package resourceloader;

import app.presenter.DataListener;
import presenter.BeanPresenter;

/**
 * Loads the gallery picker's pages of online photos from the server and reports each page to the
 * list controller that drives the picker's grid.
 */
public class ResourceLoadListener extends BeanPresenter {

    public ResourceLoadListener(DataListener listener) {
        setListener(listener);
    }
}
