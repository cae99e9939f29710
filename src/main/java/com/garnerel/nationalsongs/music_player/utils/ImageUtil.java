/*
 * Looks up a drawable resource id by its name in the app's own package.
 */
package com.garnerel.nationalsongs.music_player.utils;

import android.content.Context;

public class ImageUtil {

    /** The id of the app's drawable with this name, or 0 when there is none. */
    public static int getImageID(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
