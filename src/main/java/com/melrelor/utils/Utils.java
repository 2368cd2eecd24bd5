package com.melrelor.utils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Utils {

    /**
     * Minutes and seconds, for paces and splits: 300000 ms gives "05:00".
     */
    public static String formatTimeMillisecondsTo_00_00(long millis) {
        return String.format(Locale.US, "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) % 60);
    }

    /**
     * Hours, minutes and seconds, for a run's total time: 0 ms gives "0:00:00".
     */
    public static String formatTimeMillisecondsTo_0_00_00(long millis) {
        return String.format(Locale.US, "%d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) % 60, TimeUnit.MILLISECONDS.toSeconds(millis) % 60);
    }
}
