/*
 * Adds a command string and a typed result callback to the bottom-panel fragment base. A caller
 * builds arguments with BundleBuilder, then attaches them and a callback through the chained
 * with-methods. The fragment reads "cmd" from its arguments when its view is created. dispatch
 * then hands data to the callback, tagged with the concrete class name and that command. onDestroy
 * drops the callback, so a dispatch after destruction does nothing.
 */
package cn.quavatro.xinyu.module.drawing.fragment;

import android.os.Bundle;

import java.io.Serializable;

public abstract class BottomDataFragment<T> extends BottomFragment {

    public String cmd;
    public DataCallback<T> callback;

    public interface DataCallback<T> {
        void deliver(String className, String cmd, T data, boolean isClear);
    }

    public static class BundleBuilder {
        public Bundle bundle;

        public BundleBuilder() {
            this.bundle = new Bundle();
        }

        public Bundle getBundle() {
            return bundle;
        }

        public BundleBuilder putBoolean(String key, boolean value) {
            this.bundle.putBoolean(key, value);
            return this;
        }

        public BundleBuilder putFloat(String key, float value) {
            this.bundle.putFloat(key, value);
            return this;
        }

        public BundleBuilder putInt(String key, int value) {
            this.bundle.putInt(key, value);
            return this;
        }

        public BundleBuilder putLong(String key, long value) {
            this.bundle.putLong(key, value);
            return this;
        }

        public BundleBuilder putSerializable(String key, Serializable serializable) {
            this.bundle.putSerializable(key, serializable);
            return this;
        }

        public BundleBuilder putString(String key, String value) {
            this.bundle.putString(key, value);
            return this;
        }
    }

    @Override
    public void readArguments(Bundle options) {
        super.readArguments(options);
        // A missing "cmd" key gives an empty string rather than null. Until onCreateView has run,
        // cmd keeps whatever value it had before.
        this.cmd = options.getString("cmd", "");
    }

    public String getCmd() {
        return cmd;
    }

    public DataCallback<T> getCallback() {
        return callback;
    }

    public void dispatch(T data) {
        DataCallback<T> action = getCallback();
        if (action != null) {
            // The class name lets one shared callback tell which fragment sent the data. On this
            // path the isClear flag is always false.
            action.deliver(getClass().getName(), cmd, data, false);
        }
    }

    public BottomDataFragment withArguments(Bundle args) {
        setArguments(args);
        return this;
    }

    public BottomDataFragment withCallback(DataCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void onDestroy() {
        this.callback = null;
        super.onDestroy();
    }
}
