/*
 * Exposes a range's start and end as observable float LiveData, left unassigned here.
 */
package cn.quavatro.xinyu.module.plugin.slicer.page.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

public class SlicerViewModel extends ViewModel {
    public LiveData<Float> rangeStart;
    public LiveData<Float> rangeEnd;
}
