/*
 * setUp starts the main activity, calls Host.prepareMedia and installs a create listener, so every
 * MediaPlayer made afterwards copies a device's state checks and is collected in players. open
 * starts a PlaylistActivity for an Album passed as an intent extra, album picks one of the
 * handler's albums by position, and fragment puts a PlaylistFragment holding album 0 into the main
 * activity's container. The screen tests check the track count, tapping a track while another
 * plays, the empty-album error view and the back arrow with the bottom sheet. The expansion tests
 * vary whether Host.makeObb has been called and with which entry, then read each player's data
 * source and playing state.
 */
package com.garnerel.nationalsongs.music_player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garnerel.nationalsongs.Constants;
import com.garnerel.nationalsongs.Host;
import com.garnerel.nationalsongs.R;
import com.garnerel.nationalsongs.expanion_file.SampleZipFileProvider;
import com.garnerel.nationalsongs.music_player.model.Album;
import com.garnerel.nationalsongs.music_player.player.musicHandler;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;

/** Jobs 14 to 16: PlaylistActivity, readMusicFromExpansion and the expansion content provider. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistActivityTest {

    private MainActivity main;
    private musicHandler handler;
    /**
     * Every MediaPlayer created after setUp, in creation order; the expansion tests index it by
     * which caller made its player first.
     */
    private final ArrayList<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        main = Host.startMain().get();
        handler = main.musicPlayer.handler;
        Host.prepareMedia();
        // A device's player refuses a call in the wrong state; Robolectric's ignores it unless told.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(player);
        });
    }

    private PlaylistActivity open(Album album) {
        Intent intent = new Intent(main, PlaylistActivity.class).putExtra(Constants.ALBUM_OBJ_BUNDLE, album);
        // setup drives the activity through create, start and resume with the album in its intent
        // extras.
        PlaylistActivity activity = Robolectric.buildActivity(PlaylistActivity.class, intent).setup().get();
        Host.idle();
        return activity;
    }

    private Album album(int position) {
        return main.musicPlayer.handler.playlist.albums.get(position);
    }

    @Test
    public void showsTheAlbumAndPlaysTheTappedTrackWhateverPlayedBefore() throws Exception {
        // Starts song id 2 of album 0, the hymn, so that a track is already playing when the album
        // screen opens.
        handler.list = album(0).getSongsList();
        handler.playBySongID(2);
        Host.waitFor(handler::isPlaying);
        assertEquals(Host.source("hymn of the republic.128.mp3"), shadowOf(handler.mediaplayer).getDataSource());

        PlaylistActivity activity = open(album(2));
        assertEquals("3 tracks", ((TextView) activity.findViewById(R.id.songs_count)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.songs_list_recyclerview);
        assertEquals(3, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Waits on the data source rather than isPlaying, since the earlier track already plays
        // and isPlaying alone would pass before the switch.
        Host.waitFor(() -> Host.source("parade march.128.mp3").equals(shadowOf(handler.mediaplayer).getDataSource()));
        assertEquals(Host.source("parade march.128.mp3"), shadowOf(handler.mediaplayer).getDataSource());
        assertTrue(handler.isPlaying());
    }

    @Test
    public void albumWithNoSongsShowsTheErrorText() {
        // An album parsed from JSON with only an id and a thumbnail carries no songs, so the
        // screen reports 0 tracks and shows the error text in place of the list and the play
        // button.
        PlaylistActivity activity = open(new Gson().fromJson("{\"id\":7,\"thumbnail\":\"album_marches\"}", Album.class));
        assertEquals("0 tracks", ((TextView) activity.findViewById(R.id.songs_count)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_text).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.songs_list_recyclerview).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.play_btn).getVisibility());
    }

    @Test
    public void backArrowCollapsesAnExpandedSheetElseCloses() {
        PlaylistActivity activity = open(album(0));
        BottomSheetBehavior sheet = BottomSheetBehavior.from(activity.findViewById(R.id.play_music_rl));
        sheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        // Idling 500 ms lets the sheet settle in its new state before the back arrow is tapped and
        // the state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        activity.findViewById(R.id.img_back).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        assertFalse(activity.isFinishing());

        // With the sheet now collapsed, the same arrow finishes the activity.
        activity.findViewById(R.id.img_back).performClick();
        assertTrue(activity.isFinishing());
    }

    private PlaylistFragment fragment() {
        PlaylistFragment fragment = new PlaylistFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(Constants.ALBUM_OBJ_BUNDLE, album(0));
        fragment.setArguments(arguments);
        // commitNow attaches the fragment before returning, so readMusicFromExpansion is called on
        // a fragment that is already added.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commitNow();
        return fragment;
    }

    @Test
    public void readMusicFromExpansionPlaysTheAnthemOfVersionThree() throws Exception {
        // An expansion file of version 3 holding the anthem; the activity and the fragment each
        // make one player, so two are expected, both on that entry and playing.
        Host.makeObb(3, "national anthem.128.mp3");
        open(album(0)).readMusicFromExpansion();
        fragment().readMusicFromExpansion();

        assertEquals(2, players.size());
        for (MediaPlayer player : players) {
            assertEquals(Host.source("national anthem.128.mp3"), shadowOf(player).getDataSource());
            assertTrue(player.isPlaying());
        }
    }

    @Test
    public void readMusicFromExpansionLogsAMissingFileOrEntry() throws Exception {
        // No expansion file has been made yet: the first player is not playing and the failure is
        // logged under the tag Failed.
        open(album(0)).readMusicFromExpansion();
        assertFalse(players.get(0).isPlaying());
        assertEquals("Failed to find expansion file", ShadowLog.getLogsForTag("Failed").get(0).msg);

        // This file exists but lacks the anthem entry, which logs the same message a second time.
        Host.makeObb(3, "river song.128.mp3");
        fragment().readMusicFromExpansion();
        assertFalse(players.get(1).isPlaying());
        assertEquals("Failed to find expansion file", ShadowLog.getLogsForTag("Failed").get(1).msg);
    }

    @Test
    public void providerOpensTheNamedEntryOfTheExpansionFile() throws Exception {
        // The path appended to the provider's URI names the zip entry to open; its bytes must
        // equal that entry's content as Host supplies it.
        try (InputStream in = main.getContentResolver().openInputStream(
                SampleZipFileProvider.ASSET_URI.buildUpon().appendPath("river song.128.mp3").build())) {
            assertArrayEquals(Host.content("river song.128.mp3"), in.readAllBytes());
        }
    }
}
