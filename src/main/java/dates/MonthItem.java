package dates;

import cn.quavatro.xinyu.ui.holder.StagePickerViewHolder;

/**
 * One month of the date picker's first list. Its key is year and month run together with no
 * padding, e.g. "20233" for March 2023.
 */
public class MonthItem implements StagePickerViewHolder.SelectableItem {

    public final int year;
    /** 1-based. */
    public final int month;

    public MonthItem(int year, int month) {
        this.year = year;
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    @Override
    public String getSelectKey() {
        return "" + year + month;
    }

    @Override
    public boolean isSelect(String key) {
        return getSelectKey().equals(key);
    }
}
