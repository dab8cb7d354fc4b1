package statusviews;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.menu.ViewPage;

import cn.quavatro.xinyu.R;

/**
 * Builds the status pages (loading, empty, error...) that a ViewSwitcher shows over its content,
 * and the bundles that change an added page's texts when switching to it. A page's layout may hold
 * an icon (R.id.icon), a title (R.id.title), a text (R.id.text) and a button (R.id.button); views
 * the layout lacks are skipped. The button sends the event named by the page's action, with the
 * action of the last switch bundle (or the page's own) as value.
 */
public final class StatusViewFactory {

    // The keys the app's pages put in a switch bundle (StatePageView.buildArgsFull and the like).
    public static final String KEY_TITLE = "title";
    public static final String KEY_TEXT = "text";
    public static final String KEY_ICON = "icon";
    public static final String KEY_BUTTON = "button";
    public static final String KEY_ACTION = "param";

    private StatusViewFactory() {
    }

    /**
     * Page whose texts are given as strings; layout 0 uses the common status layout.
     */
    public static ViewPage createPage(int layoutId, int backgroundColor, int icon, CharSequence title, CharSequence text, CharSequence button, String action) {
        return new StatusPage(layoutId, backgroundColor, icon, title, text, button, action);
    }

    /**
     * Page whose texts are string resources; 0 leaves a text out.
     */
    public static ViewPage createPage(int layoutId, int backgroundColor, int icon, int title, int text, int button, String action) {
        StatusPage page = new StatusPage(layoutId, backgroundColor, icon, null, null, null, action);
        page.titleRes = title;
        page.textRes = text;
        page.buttonRes = button;
        return page;
    }

    /**
     * Page without a button, such as a loading page.
     */
    public static ViewPage createPage(int layoutId, int backgroundColor, int icon, CharSequence title, CharSequence text) {
        return createPage(layoutId, backgroundColor, icon, title, text, null, null);
    }

    public static ViewPage create(int layoutId, int backgroundColor, int icon, CharSequence title, CharSequence text) {
        return createPage(layoutId, backgroundColor, icon, title, text);
    }

    public static ViewPage create(int layoutId, int backgroundColor, int icon, int title, int text, int button, String action) {
        return createPage(layoutId, backgroundColor, icon, title, text, button, action);
    }

    public static ViewPage createLoading(int layoutId, int backgroundColor, int icon, CharSequence title, CharSequence text) {
        return createPage(layoutId, backgroundColor, icon, title, text);
    }

    public static ViewPage createLoadingPage(int layoutId, int backgroundColor, int icon, CharSequence title, CharSequence text) {
        return createPage(layoutId, backgroundColor, icon, title, text);
    }

    public static ViewPage createLoadingView(int layoutId, int backgroundColor, int icon, CharSequence title, CharSequence text) {
        return createPage(layoutId, backgroundColor, icon, title, text);
    }

    public static ViewPage createLayoutPage(int layoutId, int backgroundColor, int icon, CharSequence title, CharSequence text) {
        return createPage(layoutId, backgroundColor, icon, title, text);
    }

    public static ViewPage createWithText(int layoutId, int backgroundColor, int icon, CharSequence title, CharSequence text) {
        return createPage(layoutId, backgroundColor, icon, title, text);
    }

    public static ViewPage createStatusPage(int layoutId, int backgroundColor, int icon, int title, int text, int button, String action) {
        return createPage(layoutId, backgroundColor, icon, title, text, button, action);
    }

    public static ViewPage createStatusView(int layoutId, int backgroundColor, int icon, int title, int text, int button, String action) {
        return createPage(layoutId, backgroundColor, icon, title, text, button, action);
    }

    public static ViewPage createRetryPage(int layoutId, int backgroundColor, int icon, int title, int text, int button, String action) {
        return createPage(layoutId, backgroundColor, icon, title, text, button, action);
    }

    public static ViewPage createActionPage(int layoutId, int backgroundColor, int icon, CharSequence title, CharSequence text, CharSequence button, String action) {
        return createPage(layoutId, backgroundColor, icon, title, text, button, action);
    }

    public static ViewPage createEmpty(int layoutId, int backgroundColor, int icon, CharSequence title, CharSequence text, CharSequence button, String action) {
        return createPage(layoutId, backgroundColor, icon, title, text, button, action);
    }

    /**
     * Switch bundle that shows a message on an added page; icon 0 keeps the page's icon.
     */
    public static Bundle createMessagePage(String title, String text, int icon) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_TEXT, text);
        bundle.putInt(KEY_ICON, icon);
        return bundle;
    }

    public static Bundle createMessage(String title, String text, int icon) {
        return createMessagePage(title, text, icon);
    }

    public static Bundle createTextPage(String title, String text, int icon) {
        return createMessagePage(title, text, icon);
    }

    /**
     * Switch bundle that also relabels the button and gives it another action.
     */
    public static Bundle createActionPage(String title, String text, int icon, String action, String button) {
        Bundle bundle = createMessagePage(title, text, icon);
        bundle.putString(KEY_ACTION, action);
        bundle.putString(KEY_BUTTON, button);
        return bundle;
    }

    public static Bundle createActionMessage(String title, String text, int icon, String action, String button) {
        return createActionPage(title, text, icon, action, button);
    }

    public static Bundle createBackPage(String title, String text, int icon, String action, String button) {
        return createActionPage(title, text, icon, action, button);
    }

    public static Bundle createUpdatePage(String title, String text, int icon, String action, String button) {
        return createActionPage(title, text, icon, action, button);
    }

    /**
     * A status page. Texts of a switch bundle replace the page's own until the next bundle; a
     * switch without a bundle shows the page's own texts again.
     */
    public static class StatusPage extends ViewPage implements View.OnClickListener {

        public final int layoutId;
        public final int backgroundColor;
        public final int icon;
        public final CharSequence title;
        public final CharSequence text;
        public final CharSequence button;
        public final String action;
        public int titleRes;
        public int textRes;
        public int buttonRes;
        /**
         * Action sent as event value; that of the last switch bundle, else the page's own.
         */
        public String currentAction;

        public StatusPage(int layoutId, int backgroundColor, int icon, CharSequence title, CharSequence text, CharSequence button, String action) {
            super(null);
            this.layoutId = layoutId;
            this.backgroundColor = backgroundColor;
            this.icon = icon;
            this.title = title;
            this.text = text;
            this.button = button;
            this.action = action;
            this.currentAction = action;
        }

        @Override
        public View createView(ViewGroup container) {
            View view = LayoutInflater.from(container.getContext()).inflate(layoutId > 0 ? layoutId : R.layout.status_common_view_page, container, false);
            if (backgroundColor != 0) {
                view.setBackgroundColor(backgroundColor);
            }
            View buttonView = view.findViewById(R.id.button);
            if (buttonView != null) {
                buttonView.setOnClickListener(this);
            }
            this.view = view;
            bind(null);
            return view;
        }

        @Override
        public boolean shouldRefresh(Bundle bd) {
            bind(bd);
            return false;
        }

        /**
         * Shows the page's texts, or those of the bundle where it gives them.
         */
        public void bind(Bundle bd) {
            if (view == null) {
                return;
            }
            CharSequence t = text(titleRes, title);
            CharSequence s = text(textRes, text);
            CharSequence b = text(buttonRes, button);
            int i = icon;
            currentAction = action;
            if (bd != null) {
                if (bd.containsKey(KEY_TITLE)) {
                    t = bd.getString(KEY_TITLE);
                }
                if (bd.containsKey(KEY_TEXT)) {
                    s = bd.getString(KEY_TEXT);
                }
                if (bd.getInt(KEY_ICON, 0) != 0) {
                    i = bd.getInt(KEY_ICON);
                }
                if (bd.containsKey(KEY_BUTTON)) {
                    b = bd.getString(KEY_BUTTON);
                }
                if (bd.containsKey(KEY_ACTION)) {
                    currentAction = bd.getString(KEY_ACTION);
                }
            }
            View iconView = view.findViewById(R.id.icon);
            if (iconView instanceof ImageView) {
                if (i != 0) {
                    ((ImageView) iconView).setImageResource(i);
                }
                iconView.setVisibility(i != 0 ? View.VISIBLE : View.GONE);
            }
            setText(R.id.title, t);
            setText(R.id.text, s);
            setText(R.id.button, b);
        }

        private CharSequence text(int res, CharSequence value) {
            return res != 0 && view != null ? view.getContext().getText(res) : value;
        }

        private void setText(int id, CharSequence value) {
            View v = view.findViewById(id);
            if (v instanceof TextView) {
                ((TextView) v).setText(value);
                v.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            dispatchEvent(action, currentAction);
        }

        @Override
        public void saveState(String name, Bundle bundle) {
        }

        @Override
        public void restoreState(String name, Bundle bundle) {
        }
    }
}
