/*
 * Static helpers for unit conversion, display formatting and calendar arithmetic. convertValue
 * underlies the weight formatter and the conversions SettingsDialog uses. The calendar helpers
 * work in the device's default time zone.
 */
package com.valrora.mysteps;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class UnitTimeUtils {

    /**
     * Converts a value by unit code (1 feet to meters, 2 meters to feet, 3 lb to kg, 4 kg to lb,
     * 5 meters to inches, 6 inches to meters, other codes leave it) and returns it by type code
     * (1 int, 2 float, 3 double, 4 string with two decimals, other codes null).
     */
    public static Object convertValue(double value, int unit, int returnType) {
        Object returned = null;
        switch (unit) {
            case 1:
                value /= 3.28084;
                break;
            case 2:
                value *= 3.28084;
                break;
            case 3:
                value /= 2.20462;
                break;
            case 4:
                value *= 2.20462;
                break;
            case 5:
                value *= 39.3701;
                break;
            case 6:
                value /= 39.3701;
                break;
        }
        switch (returnType) {
            case 1:
                returned = (int) value;
                break;
            case 2:
                returned = (float) value;
                break;
            case 3:
                returned = value;
                break;
            case 4:
                // String.format uses the default locale, so the decimal mark may be a comma, and
                // callers that split the result must allow for that.
                returned = String.format("%.2f", value);
                break;
        }
        return returned;
    }

    /**
     * The value is taken in kilograms: metric leaves it as it is with code 0, otherwise code 4
     * converts it to pounds, so 70 gives "154.32 lb".
     */
    public static String formatWeight(double value, boolean isMetric, boolean showLabel) {
        return String.format("%s", convertValue(value, isMetric ? 0 : 4, 4))
                + (showLabel ? (isMetric ? " kg" : " lb") : "");
    }

    public static String formatDistance(int steps, double stride, boolean isMetric, boolean showUnit) {
        // Steps times stride is divided by 1000 for kilometers or by 1609.34 for miles, so 10000
        // steps at 0.75 give 7500, shown as "7.50 km".
        return String.format("%.2f", (steps * stride) / (isMetric ? 1000: 1609.34))
                + (showUnit ? (isMetric ? " km" : " mi") : "");
    }

    public static String formatDate(long ts, String format) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(ts);
        // The pattern follows SimpleDateFormat syntax, and the formatter uses the default locale
        // and time zone.
        return new SimpleDateFormat(format).format(calendar.getTime());
    }

    /**
     * Midnight at the start of the current local day, returned as a Calendar the caller may adjust
     * further.
     */
    public static Calendar startOfToday() {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static int[] splitElapsed(int steps, double stride) {
        // Truncates steps times stride to whole seconds before splitting, so 1000 steps at 0.5
        // give 500, which is 0 h, 8 min and 20 s.
        return splitSeconds((long) (steps * stride));
    }

    /**
     * Returns hours, minutes and seconds in that order, so 3725 gives 1, 2 and 5. The branches
     * only skip divisions that would give zero. A negative input leaves hours and minutes at 0 and
     * gives a non-positive seconds remainder.
     */
    public static int[] splitSeconds(long elapsedS) {
        int hrs  = 0;
        int min  = 0;
        int sec  = 0;

        if (elapsedS >= 3600) {
            hrs = (int)(elapsedS / 3600);
            long tmp = elapsedS % 3600;
            min = (int) (tmp / 60);
            sec = (int) (tmp % 60);
        }
        else {
            if (elapsedS >= 60) {
                min = (int)(elapsedS / 60);
                sec = (int)(elapsedS % 60);
            }
            else {
                sec = (int)(elapsedS % 60);
            }
        }
        return new int[] { hrs, min, sec };
    }

    /**
     * Hour from 0 to 23 in the default time zone, which StepCheckTask compares with the night
     * window.
     */
    public static int currentHour() {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * True when the local date of ts falls on a Saturday or Sunday.
     */
    public static boolean isWeekend(long ts) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(ts);
        int dow = calendar.get(Calendar.DAY_OF_WEEK);
        return dow == Calendar.SATURDAY || dow == Calendar.SUNDAY;
    }

    /**
     * The same midnight rounding as startOfToday, but for the day containing ts, returned in epoch
     * milliseconds.
     */
    public static long startOfDay(long ts) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(ts);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
