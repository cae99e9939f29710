/*
 * Reads albums.json from the app's assets into one String as UTF-8. A failed read logs a warning
 * and returns null instead of throwing.
 */
package com.garnerel.nationalsongs.music_player.utils;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class JSONUtils {

    private static final String ALBUMS_JSON = "albums.json";

    /** The bundled album JSON from the assets, or null when it can't be read. */
    public static String getAssetJsonData(Context context) {
        StringBuilder json = new StringBuilder();
        try (InputStream in = context.getAssets().open(ALBUMS_JSON);
             Reader reader = new InputStreamReader(in, "UTF-8")) {
            char[] buffer = new char[4096];
            // Each read returns up to 4096 chars, and -1 at the end of the stream ends the loop.
            for (int n; (n = reader.read(buffer)) != -1; ) {
                json.append(buffer, 0, n);
            }
        } catch (IOException e) {
            // The try-with-resources has closed both streams by this point.
            Log.w("JSONUtils", "Failed to read " + ALBUMS_JSON, e);
            return null;
        }
        return json.toString();
    }
}
