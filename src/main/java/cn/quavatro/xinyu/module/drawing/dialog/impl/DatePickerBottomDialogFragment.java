/*
 * Shows a bottom sheet with five number wheels (year, month, day, hour and minute) and returns the
 * chosen moment as Unix seconds. showPicker stores the callback and puts the title and timestamp
 * into the arguments. bindContent later reads them, sets every wheel from that moment and
 * registers the year and month wheels with onValueChange, which keeps the day range valid for the
 * chosen month. Pressing done reads the wheels through getSelectedTimeSeconds and passes the
 * result to the callback before the sheet is dismissed.
 */
package cn.quavatro.xinyu.module.drawing.dialog.impl;

import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.dialog.MenuBottomSheetDialogFragment;

import app.drawing.widget.DoneToolbarViewHolder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.manager.ServiceLocator;

import resource.ClickGuard;

import app.util.Consumer;

public class DatePickerBottomDialogFragment extends MenuBottomSheetDialogFragment implements NumberPicker.OnValueChangeListener {

    /**
     * Receives the selected time in seconds; it is held in a field rather than in the arguments
     * Bundle.
     */
    public Consumer<Long> timeCallback;
    /**
     * The wheels stay null until bindContent runs, which is why the done branch checks yearPicker
     * before reading them.
     */
    public NumberPicker yearPicker;
    public NumberPicker monthPicker;
    public NumberPicker dayPicker;
    public NumberPicker hourPicker;
    public NumberPicker minutePicker;

    public void setTimeCallback(Consumer<Long> callback) {
        this.timeCallback = callback;
    }

    /**
     * The seconds go into the arguments as "timestamp"; any value below 1 makes bindContent start
     * from the current time instead.
     */
    public void showPicker(@NonNull FragmentManager manager, String title, long seconds, Consumer<Long> callback) {
        setTimeCallback(callback);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putLong("timestamp", seconds);
        setArguments(bundle);
        show(manager, this.getClass().getName());
    }

    @Override
    public void onClick(View v) {
        // Taps that the guard reports as fast clicks are ignored, so one press cannot fire the
        // callback twice.
        if (ServiceLocator.get(ClickGuard.class).isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.done:
                // No break follows, so after the value is delivered control falls into the close
                // case and the sheet is dismissed too.
                if (timeCallback != null && yearPicker != null) {
                    timeCallback.accept(getSelectedTimeSeconds());
                }
            case R.id.close:
                dismissAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        String currentDate = String.format(Locale.CHINA, "%d-%d", yearPicker.getValue(), monthPicker.getValue());
        DateFormat format = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(currentDate));
            int dayValue = dayPicker.getValue();
            int maxValue = calendar.getActualMaximum(Calendar.DATE);
            dayPicker.setMaxValue(maxValue);
            dayPicker.setValue(Math.min(dayValue, maxValue));
        } catch (Exception ignore) {
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.drawing_fragment_dialog_bottom_date_picker;
    }

    @Override
    public void bindContent(View view, Bundle arguments, Bundle savedInstanceState) {
        DoneToolbarViewHolder doneToolbarViewHolder = new DoneToolbarViewHolder(view, this);
        doneToolbarViewHolder.setTitle(arguments.getString("title", "选择时间"));
        Calendar calendar = Calendar.getInstance();
        long seconds = arguments.getLong("timestamp", 0);
        // Example: 1700000000 seconds becomes 1700000000000 ms, while 0 or a negative value falls
        // back to the current time.
        calendar.setTime(new Date(seconds < 1 ? System.currentTimeMillis() : seconds * 1000));

        yearPicker = view.findViewById(R.id.number_picker_year);
        monthPicker = view.findViewById(R.id.number_picker_month);
        dayPicker = view.findViewById(R.id.number_picker_day);
        hourPicker = view.findViewById(R.id.number_picker_hour);
        minutePicker = view.findViewById(R.id.number_picker_minute);

        int currentYear = calendar.get(Calendar.YEAR);
        int minYear = 1900;
        int maxYear = 2100;
        yearPicker.setMinValue(minYear);
        yearPicker.setMaxValue(maxYear);
        yearPicker.setValue(currentYear);
        yearPicker.setWrapSelectorWheel(false);

        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // java.util.Calendar monthpicker 起始为0 有效范围 0-11
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        monthPicker.setWrapSelectorWheel(false);

        // 根据当前年份和月份，计算该月有多少天
        dayPicker.setMinValue(1);
        // The first day range comes from the starting month; later month or year changes adjust it
        // through onValueChange.
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        dayPicker.setWrapSelectorWheel(false);

        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        hourPicker.setWrapSelectorWheel(false);

        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setValue(calendar.get(Calendar.MINUTE));
        minutePicker.setWrapSelectorWheel(false);

        // Only year and month decide how many days the month has, so only these two wheels are
        // observed.
        yearPicker.setOnValueChangedListener(this);
        monthPicker.setOnValueChangedListener(this);

    }

    public Consumer<Long> getTimeCallback() {
        return timeCallback;
    }


    /**
     * Calendar.getInstance starts at the current instant, and set() leaves its milliseconds
     * unchanged. Dividing by 1000 drops them, so the result is whole seconds for the picked minute
     * at second 0. Example: year 2024, month wheel 3 (Calendar month 2), day 5, 14:30 gives that
     * local time in seconds.
     */
    public final long getSelectedTimeSeconds() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(
                yearPicker.getValue(),
                // java.util.Calendar monthpicker 起始为0 有效范围 0-11
                monthPicker.getValue() - 1,
                dayPicker.getValue(),
                hourPicker.getValue(),
                minutePicker.getValue(),
                0
        );
        return calendar.getTimeInMillis() / 1000;
    }
}
