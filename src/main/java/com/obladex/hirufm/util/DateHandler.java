/*
 * Static helpers that read the current date or time and convert between Date objects and
 * day/month/year or hour:minute strings. Each formatting or parsing method first assigns a new
 * SimpleDateFormat to the one shared static field and then uses it. Parse failures are logged and
 * yield null.
 */
package com.obladex.hirufm.util;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateHandler {

    private static DateFormat format;

    /**
     * get diffrent days between two dates.
     */
    public static long getDateDifference(Date startTime, Date endTime) {

        java.util.Calendar startDateTime = java.util.Calendar.getInstance();
        startDateTime.setTime(startTime);

        java.util.Calendar endDateTime = java.util.Calendar.getInstance();
        endDateTime.setTime(endTime);

        long milliseconds1 = startDateTime.getTimeInMillis();
        long milliseconds2 = endDateTime.getTimeInMillis();
        // Negative when endTime is before startTime.
        long diff = milliseconds2 - milliseconds1;

        // 86,400,000 ms per day still fits in an int before the division widens to long.
        long hours = diff / (60 * 60 * 1000);
        long minutes = diff / (60 * 1000);
        minutes = minutes - 60 * hours;
        long seconds = diff / 1000;
        // Long division truncates toward zero: 36 hours gives 1 day and minus 36 hours gives -1,
        // so partial days never count.
        long diffDays = diff / (24 * 60 * 60 * 1000);

        return diffDays;
    }

    /**
     * build a date String as d/M/yyyy from a zero-based month.
     */
    public static String getDateString(int year, int month, int day) {
        // The month is zero-based like Calendar.MONTH and nothing is zero-padded, so day 5 with
        // month 0 gives "5/1/" followed by the year.
        String newDate = day + "/" + (month + 1) + "/" + year;
        return newDate;
    }

    public static String getCurrentTime() {
        Calendar c = Calendar.getInstance();

        // hh is the 12-hour clock with no AM/PM marker, so 14:05:09 prints as 02:05:09.
        format = new SimpleDateFormat("hh:mm:ss");

        String formattedDate = format.format(c.getTime());
        return formattedDate;
    }

    public static String getCurrentTime24() {
        Calendar c = Calendar.getInstance();

        // HH is the 24-hour clock, so 14:05:09 stays 14:05:09.
        format = new SimpleDateFormat("HH:mm:ss");

        String formattedDate = format.format(c.getTime());
        return formattedDate;
    }

    /**
     * get current date in Date Object.
     */
    public static Date getCurrentDate() {

        Calendar c = Calendar.getInstance();
        format = new SimpleDateFormat("dd/MM/yyyy");

        String formattedDate = format.format(c.getTime());
        Date current = null;
        try {
            // Formatting to dd/MM/yyyy and parsing back drops the time of day, leaving midnight of
            // today in the default time zone.
            current = format.parse(formattedDate);

        } catch (ParseException e) {

            Log.e("getCurrentDate", e.getMessage());

        }
        // Null only if the round trip fails to parse.
        return current;
    }

    /**
     * convert date in String to Date object.
     */
    public static Date stringToDateObject(String dateString) {

        format = new SimpleDateFormat("dd/MM/yyyy");

        Date date = null;

        try {
            // Parsing is lenient by default, so 32/01 rolls into the next month; unparsable text
            // is logged and returns null.
            date = format.parse(dateString);

        } catch (ParseException e) {

            Log.e("stringToDateObject", e.getMessage());

        }
        return date;
    }

    /**
     * convert 24h time in String (HH:mm) to Date object.
     */
    public static Date stringTo24hTimeObject(String timeString) {

        format = new SimpleDateFormat("HH:mm");

        Date date = null;

        try {
            // Only hour and minute are set; the date part falls on the epoch day in the default
            // time zone.
            date = format.parse(timeString);

        } catch (ParseException e) {

            Log.e("stringToDateObject", e.getMessage());

        }
        return date;
    }

    public static String timeObject24hToString(Date timeString) {

        format = new SimpleDateFormat("HH:mm");

        // Keeps hour and minute only: 14:05:09 gives 14:05.
        String formattedDate = format.format(timeString);

        return formattedDate;
    }

    /**
     * convert date Date object as String
     */
    public static String dateToStringObject(final Date date) {

        format = new SimpleDateFormat("dd/MM/yyyy");

        String formattedDate = format.format(date);

        return formattedDate;
    }

}
