/*
 * Looks up one media store audio entry by its numeric ID. It returns the title, artist, duration,
 * year and display name as strings, in that order.
 */
package com.garnerel.nationalsongs.music_player.player;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

public class audioHandler {


    public static String[] getAudioTrackDetailById(ContentResolver contentResolver, int aid) {

        String[] projection = { MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.YEAR,
                MediaStore.Audio.Media.DISPLAY_NAME

        };

        // An aid of -1 skips the query and returns null, as does an ID with no matching row.
        if (aid != -1) {
            String selection = MediaStore.Audio.Media._ID + " = " + aid;

            Cursor audioCursor = contentResolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                    selection, null, null);

            if (audioCursor.getCount() != 0) {
                // Only the first matching row is read, and the cursor is closed on both the found
                // and the not-found paths.
                audioCursor.moveToNext();
                String audioTrackDetail[] = {

                        audioCursor.getString(0),
                        audioCursor.getString(1),
                        audioCursor.getString(2),
                        audioCursor.getString(3),
                        audioCursor.getString(4)
                };
                audioCursor.close();
                return audioTrackDetail;
            }
            audioCursor.close();
        }
        return null;
    }


}
