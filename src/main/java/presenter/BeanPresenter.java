package presenter;

import app.presenter.DataPresenterImpl;

/**
 * Presenter of the resource pickers: pages of resource beans from the server path of the list.
 */
public class BeanPresenter extends DataPresenterImpl {
}
