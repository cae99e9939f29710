/*
 * Registers MediaStoreProvider for the "media" authority before starting MainActivity, then
 * inserts three audio rows: ids 10 "beta" and 11 "Alpha" marked as music and 12 "Zeta" not. The
 * playlist test adds a playlist with member rows, loads it through playByPlaylistId and checks the
 * loaded order, next and previous, the PLAYLIST_CHANGED event and the toast for an empty playlist.
 * The look-up test checks the string rows that getAllSongAid, getAudioTrackDetailById and
 * getSongsList build from the same table. DeviceToast, installed through @Config, makes toasts
 * look like a device's to the app.
 */
package com.garnerel.nationalsongs.music_player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;
import android.widget.TextView;
import android.widget.Toast;

import com.garnerel.nationalsongs.Host;
import com.garnerel.nationalsongs.music_player.model.Track;
import com.garnerel.nationalsongs.music_player.player.audioHandler;
import com.garnerel.nationalsongs.music_player.player.musicHandler;
import com.garnerel.nationalsongs.music_player.player.playerEvents;
import com.garnerel.nationalsongs.music_player.services.EventCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import mediastore.MediaStoreProvider;

/** Jobs 17 and 18: the device's media library, through the media store stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaLibraryTest.DeviceToast.class)
public class MediaLibraryTest {

    /** A device's text toast has a view (the app targets SDK 28); Robolectric's has none. */
    @Implements(Toast.class)
    public static class DeviceToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            // Delegates to Robolectric's makeText first so the toast is still recorded for
            // getTextOfLatestToast, then gives it a view.
            Toast toast = ShadowToast.makeText(context, text, duration);
            toast.setView(new TextView(context));
            return toast;
        }
    }

    private MainActivity activity;
    private musicHandler handler;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Registered before the activity starts, so any media query made during start-up already
        // reaches this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        activity = Host.startMain().get();
        handler = activity.musicPlayer.handler;
        resolver = activity.getContentResolver();
        audio(10, "beta", 1);
        audio(11, "Alpha", 1);
        audio(12, "Zeta", 0);
    }

    /**
     * Every column derives from the id and title; for id 11, "Alpha", that gives artist "artist
     * 11", duration 11000, year 2001, display name Alpha.mp3 and path /music/Alpha.mp3, the values
     * the look-up test expects.
     */
    private void audio(int id, String title, int isMusic) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media._ID, id);
        row.put(MediaStore.Audio.Media.TITLE, title);
        row.put(MediaStore.Audio.Media.ARTIST, "artist " + id);
        row.put(MediaStore.Audio.Media.DURATION, 1000 * id);
        row.put(MediaStore.Audio.Media.YEAR, 1990 + id);
        row.put(MediaStore.Audio.Media.DISPLAY_NAME, title + ".mp3");
        row.put(MediaStore.Audio.Media.IS_MUSIC, isMusic);
        row.put(MediaStore.Audio.Media.DATA, "/music/" + title + ".mp3");
        resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
    }

    @Test
    public void playByPlaylistIdLoadsThePlaylistOrToastsWhenEmpty() {
        ContentValues playlist = new ContentValues();
        playlist.put(MediaStore.Audio.Playlists._ID, 5);
        playlist.put(MediaStore.Audio.Playlists.NAME, "Road Songs");
        resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlist);
        // Each pair is an audio id and its play order: 10 plays second and 11 first, so the loaded
        // list must put Alpha ahead of beta even though its id is higher.
        for (int[] member : new int[][]{{10, 2}, {11, 1}}) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, member[0]);
            row.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, member[1]);
            resolver.insert(MediaStore.Audio.Playlists.Members.getContentUri("external", 5), row);
        }
        final ArrayList<Integer> changes = new ArrayList<>();
        handler.mEvent.addEvent(new EventCall(new int[]{playerEvents.PLAYLIST_CHANGED}) {
            @Override
            public void onCall(int event) {
                changes.add(event);
            }
        });

        handler.playByPlaylistId(activity, "5");
        assertEquals(2, handler.list.size());
        Track first = handler.list.get(0);
        assertEquals(11, first.getID());
        assertEquals("Alpha", first.getTitle());
        assertEquals("beta", handler.list.get(1).getTitle());
        assertEquals("Road Songs", handler.playlist.listName);
        assertEquals(5, handler.playlist.id);
        assertEquals(1, changes.size());

        // Next and previous follow the playlist's order, whatever its ids.
        handler.playNext();
        handler.playNext();
        assertEquals(10, handler.PID);
        handler.playPrevious();
        assertEquals(11, handler.PID);

        ArrayList<Track> before = handler.list;
        // Playlist 42 has no member rows: the handler shows the toast, keeps the same list object
        // and fires no second PLAYLIST_CHANGED.
        handler.playByPlaylistId(activity, "42");
        assertEquals("Playlist is Empty.", ShadowToast.getTextOfLatestToast());
        assertSame(before, handler.list);
        assertEquals(1, changes.size());
    }

    @Test
    public void libraryLookUpsReturnTheRowsTheyDescribe() {
        // Only rows with is_music 1 come back, so Zeta (id 12) is left out; each row starts with
        // title and id and ends with the file path.
        ArrayList<String[]> music = handler.playlist.getAllSongAid();
        assertEquals(2, music.size());
        assertArrayEquals(new String[]{"Alpha", "11", "011000", "/music/Alpha.mp3"}, music.get(0));
        assertEquals("beta", music.get(1)[0]);

        // The detail row is title, artist, duration, year and display name, all as strings; id -1
        // and id 99, which has no row, both give null.
        assertArrayEquals(new String[]{"Alpha", "artist 11", "11000", "2001", "Alpha.mp3"},
                audioHandler.getAudioTrackDetailById(resolver, 11));
        assertNull(audioHandler.getAudioTrackDetailById(resolver, -1));
        assertNull(audioHandler.getAudioTrackDetailById(resolver, 99));

        // Id 99 has no row and is dropped, and the rest come back in the order asked, 11 before
        // 10.
        ArrayList<String[]> songs = handler.getSongsList(new int[]{11, 10, 99});
        assertEquals(2, songs.size());
        assertArrayEquals(new String[]{"Alpha", "11", "11000", ""}, songs.get(0));
        assertEquals("10", songs.get(1)[1]);
    }
}
