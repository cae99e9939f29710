/*
 * Builds the startup playlist from album JSON in the assets. Gson turns the JSON into Album
 * objects, and each album's songs are appended to tracks in album order. getAllSongAid separately
 * queries the device media store for music files and returns each one as a string array.
 */
package com.garnerel.nationalsongs.music_player.player;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnerel.nationalsongs.music_player.model.Album;
import com.garnerel.nationalsongs.music_player.model.Track;
import com.garnerel.nationalsongs.music_player.services.musicPlayerService;
import com.garnerel.nationalsongs.music_player.utils.JSONUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Playlist {

    public String listName = "START UP";
    public int id = -1;
    public boolean shuffle = false;
    public boolean repeat = true;
    public ArrayList<Album> albums = new ArrayList<>();
    /**
     * Flat list of all album tracks. For example, albums with 2 and 3 songs give 5 tracks,
     * starting with the first album's first song.
     */
    public ArrayList<Track> tracks = new ArrayList<>();

    public Playlist(Context context) {

        String json = JSONUtils.getAssetJsonData(context);
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic ArrayList<Album> type that Gson
        // needs, which erasure would otherwise drop.
        Type albumListType = new TypeToken<ArrayList<Album>>() {
        }.getType();

        albums = gson.fromJson(json, albumListType);

        // When the JSON yields null, albums stays null and tracks stays empty.
        if (albums != null) {
            for (Album album : albums) {
                if (album.getSongsList() != null && album.getSongsList().size() > 0) {
                    for (int i = 0; i < album.getSongsList().size(); i++) {
                        tracks.add(album.getSongsList().get(i));
                    }
                }
            }
        }
    }


    public ArrayList<Track> getTracks() {
        return tracks;
    }

    public ArrayList<String[]> getAllSongAid() {

        ArrayList<String[]> list = new ArrayList<String[]>();

        String where = MediaStore.Audio.Media.IS_MUSIC + "=?";
        String whereVal[] = {"1"};
        String orderBy = MediaStore.Audio.Media.TITLE + " COLLATE NOCASE ASC";
        String columns[] = {
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA

        };

        // Goes through the service's static THIS instance, so the service must already be running.
        // Rows come back sorted by title, ignoring case.
        Cursor c = musicPlayerService.THIS.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, where, whereVal, orderBy);

        for (int i = 0; i < c.getCount(); i++) {
            c.moveToNext();
            String name = c.getString(0);
            String AID = c.getString(1);
            // Prefixing 0 keeps the number's value; for example, 215000 becomes 0215000.
            String duration = "0" + c.getString(2);
            String path = c.getString(3);

            list.add(new String[]{"" + name, "" + AID, "" + duration, "" + path});

        }
        c.close();

        return list;
    }


    public void save(ArrayList<String[]> db, String name) {
    }

}
