/*
 * Reads device playlists from the MediaStore through a ContentResolver: their length, their
 * members as Tracks, and their names. Each method runs its own query and closes its cursor before
 * it returns. Only the column list is shared, and nothing is cached, so every call sees the
 * current store.
 */
package com.garnerel.nationalsongs.music_player.player;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore.Audio.Playlists;

import com.garnerel.nationalsongs.music_player.model.Track;

import java.util.ArrayList;

/** Device audio playlists of the MediaStore, each by its id. */
public class playlistHandler {

    /**
     * The order matters because getPlaylistByIds reads by index 0 to 4 into Track's constructor:
     * id, title, artist, duration and path.
     */
    private static final String[] MEMBER_COLUMNS = {
            Playlists.Members.AUDIO_ID,
            Playlists.Members.TITLE,
            Playlists.Members.ARTIST,
            Playlists.Members.DURATION,
            Playlists.Members.DATA
    };

    /** The number of members of the playlist, or -1 when the media store gives no answer. */
    public static int getPlaylistLength(ContentResolver contentResolver, int playlistId) {
        // Queries the playlist's members on the external volume; the rows are only counted.
        Cursor c = contentResolver.query(Playlists.Members.getContentUri("external", playlistId),
                MEMBER_COLUMNS, null, null, null);
        if (c == null) {
            // -1 marks a failed query apart from an empty playlist, which gives 0.
            return -1;
        }
        int length = c.getCount();
        c.close();
        return length;
    }

    /** The playlist's members in play order. */
    public static ArrayList<Track> getPlaylistByIds(ContentResolver contentResolver, int playlistId) {
        ArrayList<Track> list = new ArrayList<>();
        Cursor c = contentResolver.query(Playlists.Members.getContentUri("external", playlistId),
                MEMBER_COLUMNS, null, null, Playlists.Members.PLAY_ORDER);
        if (c == null) {
            // A failed query gives an empty list, the same result as an empty playlist.
            return list;
        }
        while (c.moveToNext()) {
            // DURATION is read as an int of milliseconds and DATA as the file path.
            list.add(new Track(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3), c.getString(4)));
        }
        c.close();
        return list;
    }

    /** The playlist's name, or null when there is no such playlist. */
    public static String getPlaylistNameById(ContentResolver contentResolver, int playlistId) {
        // The id is bound as a selection argument for the "?" rather than joined into the text.
        Cursor c = contentResolver.query(Playlists.EXTERNAL_CONTENT_URI, new String[]{Playlists.NAME},
                Playlists._ID + " = ?", new String[]{String.valueOf(playlistId)}, null);
        if (c == null) {
            return null;
        }
        // moveToFirst is false when no row matches, giving null; only the first row is read.
        String name = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return name;
    }
}
