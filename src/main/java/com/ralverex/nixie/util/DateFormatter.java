/*
 * Formats dates and times with the context's short date format or the user's time format, in the
 * device's current default time zone. Each call builds a new DateFormat, so nothing is shared
 * between calls or threads, and the millis variants take epoch milliseconds.
 */
package com.ralverex.nixie.util;

import android.content.Context;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatter {

    public static String formatDate(Date date, Context context) {
        DateFormat format = android.text.format.DateFormat.getDateFormat(context);
        format.setTimeZone(Calendar.getInstance().getTimeZone());
        return format.format(date);
    }

    public static String formatDateMillis(long dateMillis, Context context) {
        DateFormat format = android.text.format.DateFormat.getDateFormat(context);
        format.setTimeZone(Calendar.getInstance().getTimeZone());
        return format.format(new Date(dateMillis));
    }

    public static String formatTimeMillis(long dateMillis, Context context) {
        DateFormat format = android.text.format.DateFormat.getTimeFormat(context);
        format.setTimeZone(Calendar.getInstance().getTimeZone());
        return format.format(new Date(dateMillis));
    }

}
