/*
 * Two-stage date picker: the left list holds months and the right list holds the days of the
 * chosen month. initViews builds the StagePickerViewHolder with a MonthAdapter and a DayAdapter,
 * and initData then preselects the month and day of the "timestamp" argument. Picking a month
 * arrives in onItemPicked, which refills the day list. Choosing a day arrives in onItemChosen,
 * which returns that day at 08:00 local time, in seconds, as the activity result and finishes.
 * Saving and restoring state are handed to the holder.
 */
package cn.quavatro.xinyu.ui.picker.radio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.common.CircularRevealFragment;
import cn.quavatro.xinyu.ui.holder.StagePickerViewHolder;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;

import dates.DayItem;
import dates.MonthItem;

import layout.PickerRecyclers;

import app.resources.AppContext;

import toast.MonthNames;

public class DatePickerFragment extends CircularRevealFragment implements StagePickerViewHolder.StagePickerView {

    public View rootView;
    public String selectKey = null;

    public StagePickerViewHolder stageHolder;

    @Override
    public void onItemChosen(boolean isCancelled, Object pickData) {
        final Activity activity = getActivity();
        // The result is acted on only when the pick is not cancelled, is a DayItem and the
        // fragment is still attached to an activity.
        if (!isCancelled && pickData != null && pickData instanceof DayItem && activity != null) {
            DayItem dateItem = (DayItem) pickData;
            // Choosing the day that was preselected finishes the activity without setting a
            // result.
            if (!TextUtils.equals(selectKey, dateItem.getSelectKey())) {
                Calendar calendar = Calendar.getInstance();
                // Calendar months are zero-based, hence the minus one. For example, 2023, 3, 5
                // becomes 5 March 2023 08:00:00 local time. The millisecond field keeps its
                // current value, but the division by 1000 below drops it.
                calendar.set(dateItem.getYear(), dateItem.getMonth() - 1, dateItem.getDay(), 8, 0, 0);
                Intent data = new Intent();
                data.putExtra("data", calendar.getTimeInMillis() / 1000);
                activity.setResult(Activity.RESULT_OK, data);
            }
            activity.finish();
        }
    }

    @Override
    public void initData() {
        // The argument is in epoch seconds, and 0 or a negative value falls back to now.
        long timestamp = 0;
        if (getArguments() != null) {
            timestamp = getArguments().getLong("timestamp", 0);
        }
        if (timestamp < 1) {
            timestamp = System.currentTimeMillis() / 1000;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp * 1000);
        // Keys are plain concatenation with no padding, the day after a "-". For example, March
        // 2023 gives "20233", and day 5 gives "20233-5". This key is compared with
        // DayItem.getSelectKey() in onItemChosen, so both must be built the same way.
        String yearMonth = "" + calendar.get(Calendar.YEAR) + (calendar.get(Calendar.MONTH) + 1);
        selectKey = yearMonth + "-" + calendar.get(Calendar.DAY_OF_MONTH);
        // When applySelectKeys returns false, the key of the left list's first item is applied
        // with no day selected.
        if (!stageHolder.applySelectKeys(yearMonth, selectKey)) {
            stageHolder.applySelectKeys(((StagePickerViewHolder.SelectableItem) stageHolder.getLeftAdapter().getItem(0)).getSelectKey(), null);
        }
    }

    @Override
    public void onItemPicked(Object pickData) {
        // Only month picks refill the days, and only when the right list is a DayAdapter.
        if (pickData != null && pickData instanceof MonthItem) {
            if (stageHolder.getRightAdapter() instanceof DayAdapter) {
                MonthItem monthItem = (MonthItem) pickData;
                ((DayAdapter) stageHolder.getRightAdapter()).loadDays(monthItem.getYear(), monthItem.getMonth());
            }
        }
    }

    @Override
    public View findViewById(int viewId) {
        return rootView.findViewById(viewId);
    }

    @Override
    public boolean onSaveState(Bundle outState, HashMap<String, Serializable> bundle) {
        return stageHolder.saveState(bundle);
    }

    @Override
    public boolean onRestoreState(Bundle savedInstanceState, HashMap<String, Serializable> bundle) {
        // A failed restore is logged and reported as false rather than thrown.
        try {
            stageHolder.restoreState(bundle);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void bindRecyclerViews(RecyclerView left, RecyclerView right) {
        PickerRecyclers.setup(this, left, right);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_date_picker;
    }

    @Override
    public void initViews(View rootView) {
        this.rootView = rootView;
        // initData, onItemPicked and the state methods all use stageHolder, so they depend on
        // this running first.
        stageHolder = new StagePickerViewHolder(this, new MonthAdapter(), new DayAdapter());
    }

    /**
     * Left-stage adapter that lists months newest first and labels each one from the
     * date_picker_months array.
     */
    public static class MonthAdapter extends StagePickerViewHolder.RadioRecyclerAdapter<MonthItem, MonthAdapter.MonthViewHolder> {

        public final String[] monthNames;

        public static class MonthViewHolder extends RecyclerView.ViewHolder {

            public TextView titleView;

            public MonthViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.title);
            }
        }

        public MonthAdapter() {
            this.monthNames = AppContext.getStringArray(R.array.date_picker_months);
            // The walk goes back from the current month for at most 12 entries and stops once the
            // year falls below 2022. From March 2024 it lists March 2024 down to April 2023. From
            // March 2022 it lists only March, February and January 2022.
            int minYear = 2022;
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR), month = calendar.get(Calendar.MONTH) + 1;
            int max = 12;
            while (max-- > 0 && year >= minYear) {
                getDatas().add(new MonthItem(year, month));
                month--;
                if (month < 1) {
                    month = 12;
                    year--;
                }
            }
        }

        @Override
        public void onBindItem(@NonNull MonthViewHolder holder, @NonNull MonthItem data, int position) {
            // Months are 1-based, so the array needs at least 12 entries.
            holder.titleView.setText(monthNames[data.getMonth() - 1]);
        }

        @NonNull
        @Override
        public MonthViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MonthViewHolder(getLayoutInflater(parent).inflate(R.layout.item_picker_first_stage_view, parent, false));
        }
    }

    /**
     * Right-stage adapter that shows the days of one month, newest day first, each labelled with
     * its month label and year.
     */
    public static class DayAdapter extends StagePickerViewHolder.RadioRecyclerAdapter<DayItem, DayAdapter.DayViewHolder> {

        public static class DayViewHolder extends RecyclerView.ViewHolder {
            public TextView yearView;
            public TextView dayView;

            public DayViewHolder(@NonNull View itemView) {
                super(itemView);
                yearView = itemView.findViewById(R.id.year);
                dayView = itemView.findViewById(R.id.day);
            }
        }

        @Override
        public void onBindItem(@NonNull DayViewHolder holder, @NonNull DayItem data, int position) {
            // For month 3 of 2023 this shows LABELS[2] followed by ".2023".
            holder.yearView.setText(MonthNames.LABELS[data.getMonth() - 1] + "." + data.getYear());
            holder.dayView.setText("" + data.getDay());
        }

        @NonNull
        @Override
        public DayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DayViewHolder(getLayoutInflater(parent).inflate(R.layout.item_date_day_view, parent, false));
        }

        /**
         * Replaces the list with the days of the given 1-based month. For the current month the
         * list runs from today down to 1. For any other month it runs from the month's last day
         * down to 1. February 2024 gives 29 down to 1.
         */
        public void loadDays(int year, int month) {
            int max;
            Calendar calendar = Calendar.getInstance();
            boolean isCurrentMonth = year == calendar.get(Calendar.YEAR) && month == (calendar.get(Calendar.MONTH) + 1);
            if (isCurrentMonth) {
                max = calendar.get(Calendar.DATE);
            } else {
                // The day is set to 1 before getActualMaximum, so that today's day of month, for
                // example 31, does not roll the calendar into the following month.
                calendar.set(year, month - 1, 1);
                max = calendar.getActualMaximum(Calendar.DATE);
            }
            getDatas().clear();
            while (max > 0) {
                getDatas().add(new DayItem(year, month, max));
                max --;
            }
            // The whole list was replaced, so the whole adapter is refreshed.
            notifyDataSetChanged();
        }
    }
}
