package cn.quavatro.guideview;

import android.view.LayoutInflater;
import android.view.View;

/**
 * A guide component that only creates its view; it sits centred below the target.
 */
public interface GuideComponent extends Component {

    View createView(LayoutInflater inflater);

    @Override
    default View getView(LayoutInflater inflater) {
        return createView(inflater);
    }

    @Override
    default int getAnchor() {
        return ANCHOR_BOTTOM;
    }

    @Override
    default int getFitPosition() {
        return FIT_CENTER;
    }

    @Override
    default int getXOffset() {
        return 0;
    }

    @Override
    default int getYOffset() {
        return 0;
    }
}
