package it.tallenex.aslib.utils;

import it.tallenex.aslib.helpers.ApplicationHelper;
import it.tallenex.aslib.managers.SharedPrefsManager;

/**
 * Time formats for showing hours, and the format chosen by the user, kept in the shared
 * preferences (24-hour until set).
 */
public class MyDateUtils {

    public enum TimeFormat { h12, H24 }

    public static final String TIME12 = "hh:mm a";
    public static final String TIME24 = "HH:mm";
    public static final String TIME_FORMAT = "TIME_FORMAT";

    public static TimeFormat getCurrentTimeFormat() {
        if (!SharedPrefsManager.getInstance().sharedPreferencesContains(TIME_FORMAT))
            return TimeFormat.H24;
        return TimeFormat.valueOf((String) SharedPrefsManager.getInstance().getSharedPreferencesValue(TIME_FORMAT, ApplicationHelper.ValueType.String));
    }

    public static void setCurrentTimeFormat(TimeFormat timeFormat) {
        SharedPrefsManager.getInstance().setSharedPreferencesValue(TIME_FORMAT, timeFormat.name());
    }

    /**
     * Whole minutes between two epoch-millisecond times, whichever comes first.
     */
    public static long getDiffInMinutes(long first, long second) {
        return Math.abs(second - first) / (1000 * 60);
    }
}
