/*
 * Drives the date-time picker sheet that the canvas page's time row opens, using the shared editor
 * helpers. openPicker checks that the row still shows the system-time text, then taps it. One test
 * sets all five pickers, presses done and reads the formatted time back from the page. The other
 * sets picker values and then calls onValueChange itself, passing the old and new values, to check
 * how the day range follows the chosen year and month.
 */
package cn.quavatro.xinyu.module.drawing.dialog.impl;

import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.idle;
import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.openEditor;
import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.tapMenuEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import app.manager.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.drawing.DrawingEditerActivity;

@RunWith(RobolectricTestRunner.class)
public class DatePickerBottomDialogFragmentTest {

    @Before
    public void freshClickGuard() {
        // The tap guard is a process-wide singleton; a tap of an earlier test must not block this one.
        ServiceLocator.clear();
    }

    /**
     * The canvas page's time row opens the picker at the current time; done sets the poster's time,
     * which the page then shows instead of the system time.
     */
    @Test
    public void canvasPageSetsThePosterTime() throws Exception {
        DrawingEditerActivity activity = openEditor();
        DatePickerBottomDialogFragment sheet = openPicker(activity);
        assertEquals("选择时间", ((TextView) sheet.getDialog().findViewById(R.id.title)).getText().toString());
        // The picker opens at the current time, so its year is compared with the clock at run
        // time.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), sheet.yearPicker.getValue());

        sheet.yearPicker.setValue(2024);
        // Months count from 1, as the expected 05 in the page label shows.
        sheet.monthPicker.setValue(5);
        sheet.dayPicker.setValue(20);
        sheet.hourPicker.setValue(9);
        sheet.minutePicker.setValue(30);
        // Spaces the done tap from earlier taps so the tap guard lets it through.
        Thread.sleep(600);
        sheet.getDialog().findViewById(R.id.done).performClick();
        idle();

        assertNull(activity.getSupportFragmentManager().findFragmentByTag(DatePickerBottomDialogFragment.class.getName()));
        // The page shows the poster time as year-month-day hour:minute with zero-padded fields, so
        // 5, 9 and 30 read 05, 09 and 30.
        assertEquals("2024-05-20 09:30", ((TextView) activity.findViewById(R.id.id_edit_param_time_txt)).getText().toString());
    }

    /** Changing the month sets the days to that month's length and lowers a day past it. */
    @Test
    public void dayRangeFollowsYearAndMonth() throws Exception {
        DatePickerBottomDialogFragment sheet = openPicker(openEditor());
        sheet.yearPicker.setValue(2024);
        sheet.monthPicker.setValue(1);
        // A value set from code is followed by a direct onValueChange call with the old and new
        // values, so the sheet recalculates the day range as it would after a user scroll.
        sheet.onValueChange(sheet.monthPicker, 0, 1);
        // Day 31 is the last day of January, so the next month change has to lower it.
        sheet.dayPicker.setValue(31);

        sheet.monthPicker.setValue(2);
        sheet.onValueChange(sheet.monthPicker, 1, 2);
        // 2024 is a leap year, so February has 29 days and the day of 31 is lowered to 29.
        assertEquals(29, sheet.dayPicker.getMaxValue());
        assertEquals(29, sheet.dayPicker.getValue());

        sheet.yearPicker.setValue(2023);
        // Only the year changes here: 2023 is not a leap year, so February shrinks to 28 days and
        // the day of 29 drops to 28.
        sheet.onValueChange(sheet.yearPicker, 2024, 2023);
        assertEquals(28, sheet.dayPicker.getMaxValue());
        assertEquals(28, sheet.dayPicker.getValue());
    }

    private static DatePickerBottomDialogFragment openPicker(DrawingEditerActivity activity) throws Exception {
        tapMenuEntry(activity, activity.getString(R.string.string_drawing_attribute));
        // The row shows the system-time text until a time is set, so each test starts from a
        // poster without its own time.
        assertEquals(activity.getString(R.string.string_drawing_param_time_system),
                ((TextView) activity.findViewById(R.id.id_edit_param_time_txt)).getText().toString());
        Thread.sleep(600);
        activity.findViewById(R.id.id_edit_param_time).performClick();
        idle();
        return (DatePickerBottomDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(DatePickerBottomDialogFragment.class.getName());
    }
}
