/*
 * ViewModel holding an integer LiveData that is created on the first getDatas call; setData drops
 * values sent before that.
 */
package cn.quavatro.xinyu.ui.test;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class TestViewModel extends ViewModel {

    private MutableLiveData<Integer> datas;

    public void setData(int index) {
        if (datas != null) {
            // setValue must run on the main thread.
            datas.setValue(index);
        }
    }

    public LiveData<Integer> getDatas() {
        if (datas == null) {
            datas = new MutableLiveData<>();
        }
        return datas;
    }
}
