package dates;

import cn.quavatro.xinyu.ui.holder.StagePickerViewHolder;

/**
 * One day of the date picker's second list. Its key continues the month's key with "-" and the
 * day, e.g. "20233-5" for 5 March 2023, so that 1 November and 11 January keep apart.
 */
public class DayItem implements StagePickerViewHolder.SelectableItem {

    public final int year;
    /** 1-based. */
    public final int month;
    public final int day;

    public DayItem(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    @Override
    public String getSelectKey() {
        return "" + year + month + "-" + day;
    }

    @Override
    public boolean isSelect(String key) {
        return getSelectKey().equals(key);
    }
}
