/*
 * Date and time helpers: differences between two instants in calendar units, pattern-based
 * formatting and parsing, and the date of the coming Monday. Formatters are built per call with
 * SimpleDateFormat in the default locale and time zone, and the Date overload of dateDiff feeds
 * milliseconds into the long version. getNextMonday builds on getMondayPlus, the day offset back
 * to this week's Monday.
 */
package com.velberia.ksgkefu.util;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class CalendarUtil {

    /**
     * Unit codes for dateDiff. DATEDIFF_WEEK has no case in its switch, so it falls to the default
     * branch and returns 0.
     */
    public static final int DATEDIFF_YEAR = 1;
    public static final int DATEDIFF_MONTH = 2;
    public static final int DATEDIFF_WEEK = 3;
    public static final int DATEDIFF_DAY = 4;
    public static final int DATEDIFF_HOUR = 5;
    public static final int DATEDIFF_MINUTE = 6;
    public static final int DATEDIFF_SECOND = 7;

    /*
     * 计算两个时间差，单位由type指定
     */
    public static long dateDiff(int type, long startTime, long endTime) {
        // Counts crossed calendar boundaries in the default time zone, not elapsed whole units:
        // 23:00 on 31 Dec 2019 to 01:00 on 1 Jan 2020 gives 1 year, 1 month, 1 day and 2 hours,
        // though only two hours pass.
        Calendar minCal = Calendar.getInstance();
        Calendar maxCal = Calendar.getInstance();
        minCal.setTimeInMillis(startTime);
        maxCal.setTimeInMillis(endTime);
        // Swaps so minCal is the earlier calendar, which makes the result the same for either
        // argument order.
        Calendar _maxCal = maxCal;
        if (maxCal.before(minCal)) {
            _maxCal = minCal;
            minCal = maxCal;
        }
        long diff;
        if (type == DATEDIFF_YEAR) {
            diff = _maxCal.get(Calendar.YEAR) - minCal.get(Calendar.YEAR);
        } else if (type == DATEDIFF_MONTH) {
            int year1 = _maxCal.get(Calendar.YEAR);
            int year2 = minCal.get(Calendar.YEAR);
            int month1 = _maxCal.get(Calendar.MONTH);
            int month2 = minCal.get(Calendar.MONTH);
            // Example: March 2019 to January 2020 gives (2020 - 2019) * 12 + 0 - 2 = 10, as
            // Calendar.MONTH counts from 0.
            diff = (year1 - year2) * 12 + month1 - month2;
        } else {
            // Starts from the day-of-year difference, negative across a year end, then adds the
            // full length of each year from minCal's year up to the later one; getActualMaximum
            // makes leap years count 366.
            diff = _maxCal.get(Calendar.DAY_OF_YEAR)
                    - minCal.get(Calendar.DAY_OF_YEAR);
            long diffYear = _maxCal.get(Calendar.YEAR) - minCal.get(Calendar.YEAR);
            if (diffYear != 0) {
                int lastYear = _maxCal.get(Calendar.YEAR);
                // The loop moves minCal itself forward one year at a time until its year equals
                // the later year.
                do {
                    diff += minCal.getActualMaximum(Calendar.DAY_OF_YEAR);
                    minCal.add(Calendar.YEAR, 1);
                } while (minCal.get(Calendar.YEAR) != lastYear);
            }
            switch (type) {
                case DATEDIFF_DAY:
                    break;
                case DATEDIFF_HOUR:
                    // Finer units scale the day count and add signed field differences: 10:50 to
                    // 11:10 on one day gives 0 + (11 - 10) * 60 + (10 - 50) = 20 minutes.
                    diff = diff * 24 + (_maxCal.get(Calendar.HOUR_OF_DAY) - minCal
                                                                                   .get(Calendar.HOUR_OF_DAY));
                    break;
                case DATEDIFF_MINUTE:
                    diff = diff * 24 * 60
                           + (_maxCal.get(Calendar.HOUR_OF_DAY) - minCal
                                                                        .get(Calendar.HOUR_OF_DAY)) * 60
                           + (_maxCal.get(Calendar.MINUTE) - minCal
                                                                 .get(Calendar.MINUTE));
                    break;
                case DATEDIFF_SECOND:
                    diff = diff * 24 * 60 * 60
                           + (_maxCal.get(Calendar.HOUR_OF_DAY) - minCal
                                                                        .get(Calendar.HOUR_OF_DAY)) * 60 * 60
                           + (_maxCal.get(Calendar.MINUTE) - minCal
                                                                 .get(Calendar.MINUTE)) * 60
                           + (_maxCal.get(Calendar.SECOND) - minCal
                                                                 .get(Calendar.SECOND));
                    break;
                default:
                    diff = 0;
            }
        }
        return diff;
    }

    /*
     * 计算两个时间差，单位由type指定
     */
    public static long dateDiff(int type, java.util.Date startTime,
            java.util.Date endTime) {
        // Unwraps both dates to milliseconds; a null date throws NullPointerException here.
        return dateDiff(type, startTime.getTime(), endTime.getTime());
    }

    /**
     * 格式化日期
     * 
     * @param date
     * @param pattern
     * @return
     */
    public static String formatDate(Date date, String pattern) {
        // A null date gives an empty string instead of an exception.
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 格式化日期
     * 
     * @param start
     *        原来的日期格式
     * @param end
     *        需要转换的日期格式
     * @param time
     * @return
     */
    public static String formatDateStr(String start, String end, String time) {
        // Parses with SimpleDateFormat but formats with android.text.format.DateFormat, which
        // reads the target pattern by Android's rules; any failure returns the input string
        // unchanged.
        try {
            SimpleDateFormat format = new SimpleDateFormat(start);
            Date date = format.parse(time);
            return android.text.format.DateFormat.format(end, date)
                                                                   .toString();
        } catch (Exception e) {
        }
        return time;
    }

    /**
     * 获取离今天最近的下个周一的日期
     * 
     * @return
     */
    public static Date getNextMonday() {
        // Adds seven days to this week's Monday offset and keeps the current time of day: on a
        // Wednesday the offset is -2, so the result is five days ahead; on a Monday, seven; on a
        // Sunday, one.
        int mondayPlus = getMondayPlus();
        GregorianCalendar currentDate = new GregorianCalendar();
        currentDate.add(GregorianCalendar.DATE, mondayPlus + 7);
        Date monday = currentDate.getTime();
        return monday;
    }

    /*
     * 将字符串按格式转为日期，解析失败时返回当前时间
     */
    public static Date str2Date(String dateStr, String pattern) {
        SimpleDateFormat sdf;
        Date date;
        try {
            sdf = new SimpleDateFormat(pattern);
            date = sdf.parse(dateStr);
        } catch (Exception e) {
            date = new Date();
        }
        return date;
    }

    /**
     * Formats and then reparses, so only what the pattern shows survives: with yyyy-MM-dd the
     * result is midnight of that day in the default time zone.
     */
    public static Date timeStamp2Date(long timeMillis, String pattern) {
        String date = timeStamp2Str(timeMillis, pattern);
        return str2Date(date, pattern);
    }

    /*
     * 输入毫秒数返回时间字符串
     */
    public static String timeStamp2Str(long timeMillis, String pattern) {
        String date;
        // A null or empty pattern falls back to full date and 24-hour time to the second.
        if (pattern == null || pattern.isEmpty()) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        date = sdf.format(new Date(timeMillis));
        return date;

    }

    /**
     * 获取当前日期到本周星期一的天数差
     */
    private static int getMondayPlus() {
        // Example: on a Friday DAY_OF_WEEK is 6, dayOfWeek becomes 5 and the result is -4; Sunday
        // gives -6, so the week is treated as Monday to Sunday.
        Calendar cd = Calendar.getInstance();
        // 获得今天是一周的第几天，星期日是第一天，星期一是第二天......
        int dayOfWeek = cd.get(Calendar.DAY_OF_WEEK) - 1;
        // 因为按中国礼拜一作为第一天所以这里减1
        if (dayOfWeek == 1) {
            return 0;
        } else if (dayOfWeek == 0) {
            return -6;
        } else {
            return 1 - dayOfWeek;
        }
    }
}
