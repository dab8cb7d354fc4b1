/*
 * Base for media list fragments. It registers loading, empty and error pages with media messages,
 * forwards child page events to the loader, and passes a chosen entity to the hosting activity
 * when that activity implements ResultCallback.
 */
package cn.quavatro.mediapicker.fragment;

import androidx.fragment.app.FragmentActivity;

import cn.quavatro.core.app.extend.RecyclerLoaderFragment;
import cn.quavatro.mediapicker.R;

import app.resources.AppContext;

import app.model.media.MediaEntity;

import app.menu.ViewPage;
import app.menu.ViewSwitcher;

import app.page.StatePageView;

import mediapicker.ResultCallback;

public abstract class MediaDataSelectFragment extends RecyclerLoaderFragment implements ViewSwitcher.ChildEventListener {
    @Override
    public void setupLayout(ViewSwitcher viewSwitcher) {
        viewSwitcher.addPage("loading", StatePageView.createState("loading", 0));
        viewSwitcher.addPage("empty", StatePageView.createStateWithIcon("empty", 0, 0,AppContext.getString(R.string.string_status_media_empty)));
        viewSwitcher.addPage("error", StatePageView.createStateWithIcon("error", 0, 0,AppContext.getString(R.string.string_status_media_error)));
    }

    public void selectMedia(MediaEntity entity) {
        FragmentActivity activity = getActivity();
        // If the fragment is detached or the activity is no ResultCallback, the choice is dropped.
        if (activity != null && activity instanceof ResultCallback) {
            ((ResultCallback) activity).onResult(entity);
        }
    }

    @Override
    public void onChildEvent(ViewPage viewPage, String name, String data) {
        // Without a loader the event is ignored.
        if (loader != null) {
            loader.onChildEvent(viewPage, name, data);
        }
    }
}
