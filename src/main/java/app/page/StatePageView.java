/*
 * Full-page view for the loading, empty and error states, inflated from a layout that may contain
 * icon, text and button views. buildState picks the layout and default arguments for each state,
 * and shouldRefresh pushes argument values into the views. saveState and restoreState copy icon,
 * text and button values between those views and a prefixed Bundle. A click on the button
 * dispatches the page key along with the parameter stored on the button's tag.
 */
package app.page;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;

import cn.quavatro.core.R;

import app.display.DisplayUtils;

import app.menu.ViewPage;

/**
 * 状态视图【加载，空，错误】
 */
public class StatePageView extends ViewPage implements View.OnClickListener {

  /**
   * buildState recognises exactly these three values and returns null for any other.
   */
  public static final String STATE_LOADING = "loading";
  public static final String STATE_EMPTY = "empty";
  public static final String STATE_ERROR = "error";

  /**
   * Event name sent on a button click. It is never empty, because the constructor replaces a null
   * or empty key with unknown.
   */
  public final String key;
  @LayoutRes
  public final int layoutRes;
  public final int backgroundColor;

  public ImageView iconView;
  public TextView textView;
  public TextView buttonView;

  /**
   * Defaults to a transparent background, which createView leaves unapplied, and to the reload
   * key.
   */
  public StatePageView(Bundle args, int layoutRes) {
    this(args, layoutRes, Color.TRANSPARENT, "reload");
  }

  public StatePageView(Bundle args, @LayoutRes int layout, int background, String key) {
    super(args);
    this.key = TextUtils.isEmpty(key) ? "unknown" : key;
    this.layoutRes = layout;
    this.backgroundColor = background;
  }

  /**
   * 使用默认样式创建一个指定状态的页面。
   */
  public static ViewPage createState(String state, int background) {
    return buildState(state, background, 0, null, null);
  }

  /**
   * 使用指定图标和文字创建一个指定状态的页面。
   */
  public static ViewPage createStateWithIcon(String state, int background, @DrawableRes int icon, String text) {
    return buildState(state, background, icon, text, null);
  }

  /**
   * 使用创建一个指定状态的页面。
   *
   * @param state      目标状态 {@link StatePageView#STATE_LOADING} {@link StatePageView#STATE_EMPTY} {@link StatePageView#STATE_ERROR} 等
   * @param background 背景颜色
   * @param icon       图标，仅在部分状态下有效
   * @param text       内容，默认文本或错误信息，均为提示信息
   * @param button     按钮文本，默认为 点击重试
   * @return 状态页面
   */
  public static ViewPage buildState(String state, int background, @DrawableRes int icon, String text, String button) {
    // Loading pages get only text and a null key, which becomes unknown. Empty and error pages get
    // icon, text and button with the reload key. A zero icon or null text or button falls back to
    // that state's default, so buildState(STATE_ERROR, c, 0, null, null) uses R.mipmap.ic_error
    // plus the default error text and retry button text.
    StatePageView page = null;
    if (STATE_LOADING.equals(state)) {
      Bundle args = new Bundle();
      args.putString("text", text == null ? "Loading..." : text);
      page = new StatePageView(args, R.layout.lib_widget_loading_page, background, null);
    } else if (STATE_EMPTY.equals(state)) {
      Bundle args = new Bundle();
      args.putInt("icon", icon == 0 ? R.mipmap.ic_empty : icon);
      args.putString("text", text == null ? "" : text);
      args.putString("button", button == null ? "点击重试" : button);
      page = new StatePageView(args, R.layout.lib_widget_empty_page, background, "reload");
    } else if (STATE_ERROR.equals(state)) {
      Bundle args = new Bundle();
      args.putInt("icon", icon == 0 ? R.mipmap.ic_error : icon);
      args.putString("text", text == null ? "程序开了一个小差～" : text);
      args.putString("button", button == null ? "点击重试" : button);
      page = new StatePageView(args, R.layout.lib_widget_error_page, background, "reload");
    }
    return page;
  }


  public static Bundle buildArgs(String text, int icon) {
    return buildArgsFull(text, icon, null, null);
  }

  /**
   * Adds only non-zero icons and non-empty strings, so shouldRefresh falls back to saved state for
   * absent entries. The key is stored under param, which shouldRefresh then puts on the button
   * tag.
   */
  public static Bundle buildArgsFull(String text, int icon, String key, String button) {
    Bundle bundle = new Bundle();
    if (icon != 0) {
      bundle.putInt("icon", icon);
    }
    if (!TextUtils.isEmpty(text)) {
      bundle.putString("text", text);
    }
    if (!TextUtils.isEmpty(button)) {
      bundle.putString("button", button);
    }
    if (!TextUtils.isEmpty(key)) {
      bundle.putString("param", key);
    }
    return bundle;
  }

  @Override
  public View createView(ViewGroup container) {
    // Inflates without attaching to the container, leaving attachment to the caller.
    View view = LayoutInflater.from(container.getContext()).inflate(layoutRes, container, false);
    if (view != null) {
      this.iconView = view.findViewById(R.id.icon);
      this.textView = view.findViewById(R.id.text);
      this.buttonView = view.findViewById(R.id.button);
      if (this.buttonView != null) {
        this.buttonView.setOnClickListener(this);
      }
      // Transparent doubles as no background, so the layout's own background is kept.
      if (backgroundColor != Color.TRANSPARENT) {
        view.setBackgroundColor(backgroundColor);
      }
      // Raises the page by 5 dp in z so it draws above siblings with lower elevation and
      // translation.
      view.setTranslationZ(DisplayUtils.dp2px(5.0F));
    }
    return view;
  }

  @Override
  public boolean shouldRefresh(Bundle args) {
    if (args != null) {
      if (this.textView != null) {
        // Each value comes from the new args first, then from savedState; when neither has one,
        // the view is left unchanged.
        String val = args.getString("text", this.savedState.getString("text", null));
        if (val != null) {
          this.textView.setText(val);
        }
      }
      if (this.buttonView != null) {
        String val = args.getString("button", this.savedState.getString("button", null));
        if (val != null) {
          this.buttonView.setText(val);
        }
        // Unlike the text, the button parameter has no fallback, so args without param reset the
        // tag to null.
        this.buttonView.setTag(R.id.param, args.getString("param", null));
      }
      if (this.iconView != null) {
        int icon = args.getInt("icon", this.savedState.getInt("icon", 0));
        if (icon != 0) {
          this.iconView.setImageResource(icon);
        }
        // The icon id is tagged even when it is 0, so restoreState can read it back.
        this.iconView.setTag(R.id.data, icon);
      }
    }
    return super.shouldRefresh(args);
  }

  /**
   * Reads prefixed values from store into the views. Absent text, absent button text or a zero
   * icon leave the view as it is, but the button tag is always overwritten, with null when the
   * entry is absent.
   */
  @Override
  public void saveState(String prefix, Bundle store) {
    if (this.iconView != null) {
      int icon = store.getInt(prefix + "icon", 0);
      if (icon != 0) {
        this.iconView.setImageResource(icon);
      }
    }
    if (this.textView != null) {
      String val = store.getString(prefix + "text", null);
      if (val != null) {
        this.textView.setText(val);
      }
    }
    if (this.buttonView != null) {
      String val = store.getString(prefix + "button", null);
      if (val != null) {
        this.buttonView.setText(val);
      }
      this.buttonView.setTag(R.id.param, store.getString(prefix + "button_param", null));
    }
  }

  /**
   * Writes the current icon id, text and button text into store under the given prefix, using the
   * same keys saveState reads.
   */
  @Override
  public void restoreState(String prefix, Bundle store) {
    if (this.iconView != null) {
      try {
        // The cast throws when the tag was never set, since a null tag cannot unbox to int; the
        // icon entry is then skipped.
        store.putInt(prefix + "icon", (int) this.iconView.getTag(R.id.data));
      } catch (Exception ignored) {
      }
    }
    if (this.textView != null) {
      store.putString(prefix + "text", this.textView.getText().toString());
    }
    if (this.buttonView != null) {
      store.putString(prefix + "button", this.buttonView.getText().toString());
      try {
        store.putString(prefix + "button_param", (String) this.buttonView.getTag(R.id.param));
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Only the button reacts. Its tagged parameter, or null when absent, is sent with the page key,
   * which is reload for the empty and error pages that buildState creates.
   */
  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.button) {
      String param = null;
      try {
        param = (String) v.getTag(R.id.param);
      } catch (Exception ignored) {
      }
      dispatchEvent(this.key, param);
    }
  }
}
