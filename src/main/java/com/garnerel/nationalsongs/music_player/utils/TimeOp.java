/*
 * Formats durations given in milliseconds as minutes and seconds.
 */
package com.garnerel.nationalsongs.music_player.utils;

import java.util.Locale;

public class TimeOp {

    /** Milliseconds as "m:ss", e.g. 245300 gives "4:05". */
    public static String convertDuration(int duration) {
        // Integer division truncates: 201999 ms is 201 s, which gives "3:21". Minutes are not
        // capped, so 3600000 gives "60:00".
        int seconds = duration / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** A track's duration in milliseconds as "m:ss". */
    public static String getSplitTime(int duration) {
        return convertDuration(duration);
    }
}
