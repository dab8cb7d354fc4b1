/*
 * Keyed store of LiveData objects held in a ViewModel, so observers share values by string key.
 * postData may be called from any thread. setData must run on the main thread, as LiveData
 * requires.
 */
package cn.quavatro.xinyu.ui.plugin;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.HashMap;
import java.util.Map;

public class PluginViewModel extends ViewModel {

    public final Map<String, MutableLiveData> liveDataMap = new HashMap<>();

    public void postData(String key, Object value) {
        getOrCreateLiveData(key, value).postValue(value);
    }

    public void setData(String key, Object value) {
        getOrCreateLiveData(key, value).setValue(value);
    }

    /**
     * The first call for a key creates its LiveData, seeded with initValue when that is non-null.
     * Later calls return the stored instance and ignore initValue, so T must match the type first
     * stored.
     */
    public <T> MutableLiveData<T> getOrCreateLiveData(@NonNull String key, T initValue) {
        // Locking on the map makes all calls share one lock.
        synchronized (liveDataMap) {
            MutableLiveData<T> liveData = liveDataMap.get(key);
            if (liveData == null) {
                liveData = initValue != null ? new MutableLiveData<>(initValue) : new MutableLiveData<>();
                liveDataMap.put(key, liveData);
            }
            return liveData;
        }
    }
}
