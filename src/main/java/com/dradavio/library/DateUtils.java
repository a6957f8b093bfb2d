package com.dradavio.library;

import com.dradavio.library.Realm.Day;
import com.dradavio.library.Realm.Performance;

import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Date and time labels shown by the screens. Day dates are calendar dates; performance and
 * opening times are times of day, both read in the device's default time zone.
 */
public class DateUtils {

    private static final String[] MONTH_NAMES = {"January", "February", "March", "April", "May",
            "June", "July", "August", "September", "October", "November", "December"};

    private static final String[] DAY_OF_WEEK_ABBRS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    /**
     * @param month zero-based month, as Calendar.MONTH gives it (0 is January)
     * @return the English month name, e.g. "July" for 6
     */
    public static String getMonthName(int month) {
        return MONTH_NAMES[month];
    }

    /**
     * @param dayOfWeek a Calendar.DAY_OF_WEEK value (Calendar.SUNDAY is 1)
     * @return the English three-letter abbreviation, e.g. "Sun"
     */
    public static String getDayOfWeekAbbr(int dayOfWeek) {
        return DAY_OF_WEEK_ABBRS[dayOfWeek - 1];
    }

    /**
     * Short label of the given days, in list order: the day numbers, with the month named after
     * the last day of each month run. One day gives "22 July", two days of one month
     * "22, 23 July", days across months "31 July, 1 August". Days without a date are skipped;
     * an empty list gives "".
     */
    public static String getDaysStrFestItem(List<Day> days) {
        StringBuilder label = new StringBuilder();
        Calendar previous = null;
        for (Day day : days) {
            if (day == null || day.getDate() == null) continue;
            Calendar cal = Calendar.getInstance();
            cal.setTime(day.getDate());
            if (previous != null) {
                // Same month as the previous day: only its number was written, so a comma
                // follows. Another month: the previous run was closed with its month name.
                if (sameMonth(previous, cal)) {
                    label.append(", ");
                } else {
                    label.append(" ").append(getMonthName(previous.get(Calendar.MONTH))).append(", ");
                }
            }
            label.append(cal.get(Calendar.DAY_OF_MONTH));
            previous = cal;
        }
        if (previous != null) {
            label.append(" ").append(getMonthName(previous.get(Calendar.MONTH)));
        }
        return label.toString();
    }

    private static boolean sameMonth(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.MONTH) == b.get(Calendar.MONTH);
    }

    /**
     * @return the 24-hour time, e.g. "21:30", or "--:--" when there is no time (as the lineup
     * shows an untimed performance)
     */
    public static String getTime(Date time) {
        if (time == null) return "--:--";
        return new SimpleDateFormat("HH:mm").format(time);
    }

    /**
     * @return the performance's day and time, e.g. "22 July 2027 - 21:30"; without a day only
     * the time; "" without a performance
     */
    public static String getPerformanceDateTime(Performance performance) {
        if (performance == null) return "";
        String time = getTime(performance.getTime());
        Day day = performance.realmGet$day();
        if (day == null || day.getDate() == null) return time;

        Calendar cal = Calendar.getInstance();
        cal.setTime(day.getDate());
        return cal.get(Calendar.DAY_OF_MONTH) + " " + getMonthName(cal.get(Calendar.MONTH)) + " "
                + cal.get(Calendar.YEAR) + " - " + time;
    }

    /**
     * @return the index in days of the day whose date is today's calendar date, or null when
     * none is
     */
    public static Integer checkDayListForCurrentDayPosition(RealmResults<Day> days) {
        Calendar today = Calendar.getInstance();
        for (int i = 0; i < days.size(); i++) {
            Day day = days.get(i);
            if (day.getDate() == null) continue;
            Calendar cal = Calendar.getInstance();
            cal.setTime(day.getDate());
            if (cal.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                    && cal.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                return i;
            }
        }
        return null;
    }
}
