/*
 * Turns a past timestamp in milliseconds into a localized phrase giving a count of seconds,
 * minutes, hours, days, weeks, months or years ago. It takes the difference from the current time
 * in whole seconds, picks the largest unit that fits, and formats the count through that unit's
 * plurals resource.
 */
package com.belmemex.paoke.utils;

import android.content.Context;
import android.content.res.Resources;

import com.belmemex.paoke.R;

import java.util.Calendar;

public class FuzzyDateTimeFormatter {

    private static final int SECONDS = 1;
    private static final int MINUTES = 60 * SECONDS;
    private static final int HOURS = 60 * MINUTES;
    private static final int DAYS = 24 * HOURS;
    private static final int WEEKS = 7 * DAYS;
    /**
     * A month is fixed at four weeks (28 days) and a year at twelve such months (336 days), so
     * both are shorter than calendar lengths.
     */
    private static final int MONTHS = 4 * WEEKS;
    private static final int YEARS = 12 * MONTHS;

    public static String getTimeAgo(Context context, long date) {
        // Milliseconds are truncated to whole seconds before subtracting.
        int past = (int) (date / 1000);

        Calendar currentCal = Calendar.getInstance();
        int current = (int) (currentCal.getTimeInMillis() / 1000);

        int delta = current - past;

        Resources res = context.getResources();

        // Each bound equals the next unit (60, 3600, 86400, 604800, 2419200 and 29030400 seconds),
        // so every count stays below its next unit. For example, a delta of 90000 passes the hour
        // bound and gives 90000 / 86400 = 1 day.
        if (delta < 1 * MINUTES) {
            return res.getQuantityString(R.plurals.fuzzydatetime__seconds_ago, delta, delta);
        } else if (delta < 60 * MINUTES) {
            int minutes = delta / MINUTES;
            return res.getQuantityString(R.plurals.fuzzydatetime__minutes_ago, minutes, minutes);
        } else if (delta < 24 * HOURS) {
            int hours = delta / HOURS;
            return res.getQuantityString(R.plurals.fuzzydatetime__hours_ago, hours, hours);
        } else if (delta < 7 * DAYS) {
            int days = delta / DAYS;
            return res.getQuantityString(R.plurals.fuzzydatetime__days_ago, days, days);
        } else if (delta < 4 * WEEKS) {
            int weeks = delta / WEEKS;
            return res.getQuantityString(R.plurals.fuzzydatetime__weeks_ago, weeks, weeks);
        } else if (delta < 12 * MONTHS) {
            int months = delta / MONTHS;
            return res.getQuantityString(R.plurals.fuzzydatetime__months_ago, months, months);
        } else {
            int years = delta / YEARS;
            return res.getQuantityString(R.plurals.fuzzydatetime__years_ago, years, years);
        }
    }

}
