package com.dravonex.fastprint.framework.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts used across the app. Display formats follow the current default locale; the server
 * format is fixed. A null date gives an empty text.
 */
public final class DateFormatUtils {

    private static final String DATE_TIME_PATTERN = "dd/MM/yyyy HH:mm";
    private static final String DATE_PATTERN = "dd/MM/yyyy";
    private static final String PROFILE_DATE_PATTERN = "d MMMM yyyy";
    private static final String SERVER_DATE_PATTERN = "yyyy-MM-dd";
    private static final String E_RECEIVE_TIME_PATTERN = "HH:mm";

    private DateFormatUtils() {
    }

    /**
     * Date and time, e.g. "05/03/2024 14:07".
     */
    public static String format(Date date) {
        return format(date, DATE_TIME_PATTERN, Locale.getDefault());
    }

    /**
     * Date only, e.g. "05/03/2024".
     */
    public static String formatDate(Date date) {
        return format(date, DATE_PATTERN, Locale.getDefault());
    }

    /**
     * Birth date as shown on the profile, e.g. "5 March 2024".
     */
    public static String formatProfileDate(Date date) {
        return format(date, PROFILE_DATE_PATTERN, Locale.getDefault());
    }

    /**
     * Date sent to the server, e.g. "2024-03-05".
     */
    public static String formatServerDate(Date date) {
        return format(date, SERVER_DATE_PATTERN, Locale.US);
    }

    /**
     * Time of day of a service window, e.g. "23:20".
     */
    public static String formatEreceiveTime(Date date) {
        return format(date, E_RECEIVE_TIME_PATTERN, Locale.US);
    }

    private static String format(Date date, String pattern, Locale locale) {
        if (date == null) {
            return "";
        }
        // SimpleDateFormat is not thread-safe, so each call gets its own.
        return new SimpleDateFormat(pattern, locale).format(date);
    }
}
