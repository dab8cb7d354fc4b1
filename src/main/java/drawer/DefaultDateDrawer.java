package drawer;

import android.graphics.Canvas;
import android.graphics.Paint;

import cn.quavatro.xinyu.module.widget.date.DateView;

import java.util.Calendar;

import lunar.LunarCalendar;
import lunar.LunarNames;

/**
 * Draws a calendar leaf: the day of the month large on the left and, to its right, the year and
 * month over the weekday and the lunar date. The text size follows the height the view is given.
 */
public class DefaultDateDrawer extends DateView.DateDrawer {

    public static final String[] WEEKDAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    public String dayText = "";
    public String monthText = "";
    public String detailText = "";
    public float daySize;
    public float textSize;

    /**
     * Without an exact height the day is drawn 48px high.
     */
    @Override
    public void measure(int width, int height) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getTimestamp() * 1000);
        LunarCalendar lunar = LunarCalendar.solar2Lunar(calendar);
        dayText = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        monthText = calendar.get(Calendar.YEAR) + "." + (calendar.get(Calendar.MONTH) + 1);
        detailText = WEEKDAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1] + " "
                + (lunar.isLeapMonth() ? "闰" : "") + LunarNames.monthName(lunar.getLunarMonth()) + "月"
                + LunarNames.dayName(lunar.getDayOfLunarMonth());

        int[] padding = getPadding();
        int contentHeight = height > 0 ? height - padding[1] - padding[3] : 0;
        daySize = contentHeight > 0 ? contentHeight : 48;
        textSize = daySize * 0.32f;

        paint.setTextSize(daySize);
        float dayWidth = paint.measureText(dayText);
        paint.setTextSize(textSize);
        float textWidth = Math.max(paint.measureText(monthText), paint.measureText(detailText));
        int drawWidth = (int) Math.ceil(dayWidth + textSize * 0.6f + textWidth) + padding[0] + padding[2];
        int drawHeight = (int) Math.ceil(daySize) + padding[1] + padding[3];
        setSize(width > 0 ? Math.min(width, drawWidth) : drawWidth, drawHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        int[] padding = getPadding();
        paint.setColor(getColor());
        paint.setTextAlign(Paint.Align.LEFT);

        paint.setTextSize(daySize);
        paint.setFakeBoldText(true);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float top = padding[1];
        // the digits fill the box from the ascent to the baseline
        float baseline = top + daySize - metrics.descent * 0.5f;
        canvas.drawText(dayText, padding[0], baseline, paint);
        float x = padding[0] + paint.measureText(dayText) + textSize * 0.6f;

        paint.setFakeBoldText(false);
        paint.setTextSize(textSize);
        canvas.drawText(monthText, x, top + daySize * 0.42f, paint);
        canvas.drawText(detailText, x, top + daySize * 0.9f, paint);
    }
}
