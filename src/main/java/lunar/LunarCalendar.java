package lunar;

import java.util.Calendar;

/**
 * A date of the Chinese lunar calendar, converted from the Gregorian calendar for the years 1900
 * to 2100. Each year is one entry of LUNAR_INFO: bits 4..15 tell, from month 1 at bit 15 down to
 * month 12 at bit 4, which months have 30 days (the others have 29); bits 0..3 give the leap month
 * (0 for none), and bit 16 tells whether that leap month has 30 days.
 */
public class LunarCalendar {

    public static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977,
            0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
            0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570,
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0,
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
            0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930,
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
            0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
            0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
            0x0d520
    };

    public static final int MIN_YEAR = 1900;

    public int lunarYear;
    public int lunarMonth;
    public int dayOfLunarMonth;
    public boolean leapMonth;

    public int getLunarYear() {
        return lunarYear;
    }

    /**
     * 1..12; a leap month has the number of the month it follows.
     */
    public int getLunarMonth() {
        return lunarMonth;
    }

    public int getDayOfLunarMonth() {
        return dayOfLunarMonth;
    }

    public boolean isLeapMonth() {
        return leapMonth;
    }

    public static int leapMonth(int year) {
        return LUNAR_INFO[year - MIN_YEAR] & 0xf;
    }

    public static int leapDays(int year) {
        return leapMonth(year) == 0 ? 0 : (LUNAR_INFO[year - MIN_YEAR] & 0x10000) != 0 ? 30 : 29;
    }

    public static int monthDays(int year, int month) {
        return (LUNAR_INFO[year - MIN_YEAR] & (0x10000 >> month)) != 0 ? 30 : 29;
    }

    public static int yearDays(int year) {
        int sum = 0;
        for (int month = 1; month <= 12; month++) {
            sum += monthDays(year, month);
        }
        return sum + leapDays(year);
    }

    /**
     * Counts the days from 31 January 1900, lunar new year 1900, to the given day. Dates outside
     * 1900..2100 are clamped to the first or last day the table covers.
     */
    public static LunarCalendar solar2Lunar(Calendar solar) {
        Calendar base = Calendar.getInstance(solar.getTimeZone());
        base.clear();
        base.set(1900, Calendar.JANUARY, 31);
        Calendar day = Calendar.getInstance(solar.getTimeZone());
        day.clear();
        day.set(solar.get(Calendar.YEAR), solar.get(Calendar.MONTH), solar.get(Calendar.DAY_OF_MONTH));
        // whole days; an hour of daylight saving time is rounded away
        long offset = Math.round((day.getTimeInMillis() - base.getTimeInMillis()) / 86400000.0);
        if (offset < 0) {
            offset = 0;
        }

        LunarCalendar lunar = new LunarCalendar();
        int year = MIN_YEAR;
        int maxYear = MIN_YEAR + LUNAR_INFO.length - 1;
        while (year < maxYear && offset >= yearDays(year)) {
            offset -= yearDays(year);
            year++;
        }
        lunar.lunarYear = year;

        int leap = leapMonth(year);
        int month = 1;
        boolean inLeap = false;
        while (month <= 12) {
            int days = inLeap ? leapDays(year) : monthDays(year, month);
            if (offset < days) {
                break;
            }
            offset -= days;
            // the leap month comes right after the month with its number
            if (!inLeap && leap == month) {
                inLeap = true;
            } else {
                inLeap = false;
                month++;
            }
        }
        if (month > 12) {
            month = 12;
            offset = monthDays(year, 12) - 1;
        }
        lunar.lunarMonth = month;
        lunar.leapMonth = inLeap;
        lunar.dayOfLunarMonth = (int) offset + 1;
        return lunar;
    }
}
