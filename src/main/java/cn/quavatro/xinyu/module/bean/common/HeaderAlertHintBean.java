/*
 * Describes a header alert: icon, title and message resources, an optional message as text, and
 * colors for the icon, text, close control and background, plus a corner radius. The nested
 * Builder picks colors from a theme and a type, fills the inherited HintBean command fields and
 * returns its own instance from build(). Its chained methods write straight into private fields
 * through the static setters ending in 2. The static hint() factory skips the Builder and takes
 * its colors from app color resources instead.
 */
package cn.quavatro.xinyu.module.bean.common;

import android.graphics.Color;

import androidx.annotation.StringRes;
import androidx.core.graphics.ColorUtils;

import cn.quavatro.xinyu.R;

import app.resources.AppContext;

public class HeaderAlertHintBean extends HintBean{

	private int icon;
	private int icon_color;
	private int close_color;
	private int text_color;
	private int background_color;
	private int background_radius;
	private int text;
	private CharSequence text_val;
	private int title;


	/**
	 * Owns one bean from construction on, and build() returns that same instance, so calling a
	 * chained method after build() still changes the bean already handed out.
	 */
	public static class Builder {

		private final HeaderAlertHintBean _data;


		public Builder(String theme, String type, @StringRes int message) {

			// Delegates with a null command and param, so HintBean's cmd and param stay unset.
			this(theme, type, message, null, null);
		}

		/**
		 * With theme "dark", icon, text and close are white and the background depends on the
		 * type. With any other theme, including null, the close color is fixed and icon and text
		 * depend on the type. A type other than error, warning, info or success, including null,
		 * falls back to the app's accent color.
		 */
		public Builder(String theme, String type, @StringRes int message, String cmd, String param) {

			this._data = new HeaderAlertHintBean();
			if ("dark".equals(theme)) {
				setClose_color2(_data, Color.WHITE);
				setIcon_color2(_data, Color.WHITE);
				setText_color2(_data, Color.WHITE);
				if ("error".equals(type)) {
					setBackground_color2(_data, 0xfff56C6C);
				} else if ("warning".equals(type)) {
					setBackground_color2(_data, 0xffE6A23C);
				} else if ("info".equals(type)) {
					setBackground_color2(_data, 0xff909399);
				} else if ("success".equals(type)) {
					setBackground_color2(_data, 0xff67C23A);
				} else {
					setBackground_color2(_data, AppContext.getColor(R.color.colorAccent));
				}
			} else {
				// The background is derived afterwards from the text color through
				// setAlphaComponent with alpha 28, so the text color must already be set; 28 out
				// of 255 is about 11% opacity of that hue.
				setClose_color2(_data, 0xffA8ABB2);
				if ("error".equals(type)) {
					int color = 0xfff56C6C;
					setIcon_color2(_data, color);
					setText_color2(_data, color);
				} else if ("warning".equals(type)) {
					int color = 0xffE6A23C;
					setIcon_color2(_data, color);
					setText_color2(_data, color);
				} else if ("info".equals(type)) {
					int color = 0xff909399;
					setIcon_color2(_data, color);
					setText_color2(_data, color);
				} else if ("success".equals(type)) {
					int color = 0xff67C23A;
					setIcon_color2(_data, color);
					setText_color2(_data, color);
				} else {
					int color = AppContext.getColor(R.color.colorAccent);
					setIcon_color2(_data, color);
					setText_color2(_data, color);
				}
				// light theme: translucent tint of the text color as background
				setBackground_color2(_data, ColorUtils.setAlphaComponent(getText_color2(_data), 28));
			}
			// Command and param go through HintBean's setters; the message resource is stored last
			// through setText2, which is what this class's isValid checks.
			_data.setCmd(cmd);
			_data.setParam(param);
			setText2(_data, message);
		}


		/**
		 * Without this call the radius stays 0.
		 */
		public Builder background_radius(int radius) {

			setBackground_radius2(this._data, radius);
			return this;
		}

		public HeaderAlertHintBean build() {

			return this._data;
		}

		/**
		 * Hiding only sets the close color to transparent; passing true changes nothing, so it
		 * keeps the color chosen by the constructor.
		 */
		public Builder close(boolean is_show) {

			if (!is_show) {
				setClose_color2(this._data, Color.TRANSPARENT);
			}
			return this;
		}
		public Builder close_key(String close_key) {

			this._data.setClose_key(close_key);
			return this;
		}

		public Builder icon(@StringRes int icon) {

			setIcon2(this._data, icon);
			return this;
		}

		public Builder title(@StringRes int message) {

			setTitle2(this._data, message);
			return this;
		}

	}



	/**
	 * Builds a hint without the Builder: the message goes into text_val, not the text resource,
	 * and close color, title and radius stay at 0. Icon and text share one color resource.
	 */
	public static HeaderAlertHintBean hint(@StringRes int icon, CharSequence message){

		HeaderAlertHintBean hint = new HeaderAlertHintBean();
		hint.text_color = hint.icon_color = AppContext.getColor(R.color.colorHeaderHintText);
		hint.background_color = AppContext.getColor(R.color.colorHeaderHintBackground);
		hint.icon = icon;
		hint.text_val = message;
		return hint;
	}


	public int getBackground_color() {
		return this.background_color;
	}

	public int getBackground_radius() {
		return this.background_radius;
	}

	public int getClose_color() {
		return this.close_color;
	}

	public int getIcon() {
		return this.icon;
	}

	public int getIcon_color() {
		return this.icon_color;
	}

	public int getText() {
		return this.text;
	}

	public int getText_color() {
		return this.text_color;
	}

	public CharSequence getText_val() {
		return this.text_val;
	}

	public int getTitle() {
		return this.title;
	}

	/**
	 * Replaces HintBean's cmd/param check with a single test: valid only when a message string
	 * resource id is set; text_val plays no part.
	 */
	public boolean isValid() {
		return this.text != 0;
	}



	public void setBackground_color(int background_color) {
		this.background_color = background_color;
	}

	public void setBackground_radius(int background_radius) {
		this.background_radius = background_radius;
	}

	public void setClose_color(int close_color) {
		this.close_color = close_color;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setIcon_color(int icon_color) {
		this.icon_color = icon_color;
	}

	public void setText(int text) {
		this.text = text;
	}

	public void setText_color(int text_color) {
		this.text_color = text_color;
	}

	public void setText_val(CharSequence text_val) {
		this.text_val = text_val;
	}

	public void setTitle(int title) {
		this.title = title;
	}

	/**
	 * These static setters, and the getter below, take the bean as an argument and touch its
	 * fields directly, with the same effect as the instance setters; the Builder writes through
	 * them.
	 */
	public static void setBackground_color2(HeaderAlertHintBean bean, int background_color) {
		bean.background_color = background_color;
	}

	public static void setBackground_radius2(HeaderAlertHintBean bean, int background_radius) {
		bean.background_radius = background_radius;
	}

	public static void setClose_color2(HeaderAlertHintBean bean, int close_color) {
		bean.close_color = close_color;
	}

	public static void setIcon2(HeaderAlertHintBean bean, int icon) {
		bean.icon = icon;
	}

	public static void setIcon_color2(HeaderAlertHintBean bean, int icon_color) {
		bean.icon_color = icon_color;
	}

	public static void setText2(HeaderAlertHintBean bean, int text) {
		bean.text = text;
	}

	public static int getText_color2(HeaderAlertHintBean bean) {
		return bean.text_color;
	}

	public static void setText_color2(HeaderAlertHintBean bean, int text_color) {
		bean.text_color = text_color;
	}

	public static void setTitle2(HeaderAlertHintBean bean, int title) {
		bean.title = title;
	}
}
