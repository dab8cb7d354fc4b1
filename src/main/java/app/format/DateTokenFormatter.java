/*
 * Resolves date and time placeholder tokens for the placeholder resolver. accepts checks a token
 * against the formats list. resolve reads a "timestamp" parameter in seconds, turns it into a Date
 * or Calendar and renders the token: lunar tokens go through the lunar calendar conversion, the
 * English and Chinese name tokens index fixed arrays, and the rest go to SimpleDateFormat. One
 * Calendar is kept in a field and reset by each getCalendar call, so a returned Calendar holds its
 * value only until the next call.
 */
package app.format;

import app.link.PlaceholderResolver;
import app.link.QueryParams;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import lunar.LunarCalendar;
import lunar.LunarNames;

public class DateTokenFormatter implements PlaceholderResolver.Resolver {

    /**
     * Exact tokens that are accepted. yy, M, d, h, H, K, k, m, s and D have no branch of their own
     * and are rendered by the substring test at the end of resolve.
     */
    public final String[] formats = new String[]{
            "yyyy", "yy", "M", "MM", "d", "dd", "h", "hh", "a", "A", "H", "HH", "K", "KK", "k", "kk", "m", "mm", "s", "ss", "D", "DDD", "u",
            "ew", "EW", "em", "EM",
            "CT", "CA", "CY", "CM", "CD", "CW", "ECM"
    };

    public DateTokenFormatter() {
    }

    @Override
    public boolean accepts(String token) {
        for (String format : formats) {
            if (format.equals(token)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String resolve(String token, Map<String, String> params) {
        // A missing timestamp yields 0, which getDate treats as the current time.
        long timestamp = QueryParams.getInt(params, "timestamp", 0);

        // Tokens are tried in order until one matches. DAY_OF_WEEK runs from 1 for Sunday to 7, so
        // subtracting one indexes the weekday arrays 0 to 6, and MONTH already starts at 0. The
        // last test is a substring check, not a list match: token M is found inside MM, so
        // SimpleDateFormat("M") prints March as 3, and yy matches inside yyyy. Any other token
        // gives an empty string.
        return "CT".equals(token) ? LunarNames.yearName(LunarCalendar.solar2Lunar(getCalendar(timestamp)).getLunarYear())
                : "CA".equals(token) ? LunarNames.yearSymbol(LunarCalendar.solar2Lunar(getCalendar(timestamp)).getLunarYear()) + ""
                : "CY".equals(token) ? LunarNames.yearText(LunarCalendar.solar2Lunar(getCalendar(timestamp)).getLunarYear())
                : "CM".equals(token) ? LunarNames.monthName(LunarCalendar.solar2Lunar(getCalendar(timestamp)).getLunarMonth()) + ""
                : "CD".equals(token) ? LunarNames.dayName(LunarCalendar.solar2Lunar(getCalendar(timestamp)).getDayOfLunarMonth())
                : "a".equals(token) ? getCalendar(timestamp).get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM"
                : "A".equals(token) ? getCalendar(timestamp).get(Calendar.AM_PM) == Calendar.AM ? "上午" : "下午"
                : "CW".equals(token) ? new String[]{"日", "一", "二", "三", "四", "五", "六"}[Math.max(0, getCalendar(timestamp).get(Calendar.DAY_OF_WEEK) - 1)]
                : "ECM".equals(token) ? new String[]{"一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二"}[Math.max(0, getCalendar(timestamp).get(Calendar.MONTH))]
                : "ew".equals(token) ? new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"}[Math.max(0, getCalendar(timestamp).get(Calendar.DAY_OF_WEEK) - 1)]
                : "EW".equals(token) ? new String[]{"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"}[Math.max(0, getCalendar(timestamp).get(Calendar.DAY_OF_WEEK) - 1)]
                : "em".equals(token) ? new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec"}[Math.max(0, getCalendar(timestamp).get(Calendar.MONTH))]
                : "EM".equals(token) ? new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"}[Math.max(0, getCalendar(timestamp).get(Calendar.MONTH))]
                : "yyyy,MM,dd,hh,mm,ss,DDD,kk,KK,HH,u".contains(token) ? new SimpleDateFormat(token).format(getDate(timestamp))
                : "";
    }

    public Calendar calendar;

    public Calendar getCalendar(long timestamp) {
        if (this.calendar == null) {
            this.calendar = Calendar.getInstance();
        }
        this.calendar.setTime(getDate(timestamp));
        return this.calendar;
    }

    /**
     * A timestamp below 1 means "now"; otherwise it is taken as seconds.
     */
    public Date getDate(long timestamp) {
        // Seconds become milliseconds, so 90 gives Date(90000), while 0 and negative values give
        // the current time.
        return timestamp < 1 ? new Date() : new Date(timestamp * 1000);
    }
}
