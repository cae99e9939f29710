/*
 * Drives an album screen through its views as a user would, on a bound player with prepared test
 * media. setUp starts the app, prepares the expansion file and opens the second album, whose three
 * tracks the tests expect in the order River Song, Harvest Dance, Mountain Lullaby. Playback is
 * checked through the shadow media player's data source, which names the zip entry being played.
 * Time is moved forward only by idling the paused main looper, so completions and sheet refreshes
 * happen on demand.
 */
package com.garnerel.nationalsongs.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garnerel.nationalsongs.Constants;
import com.garnerel.nationalsongs.Host;
import com.garnerel.nationalsongs.R;
import com.garnerel.nationalsongs.music_player.model.Album;
import com.garnerel.nationalsongs.music_player.player.musicHandler;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** Jobs 6 to 13: an album's tracks and the player, opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class AlbumPlayerTest {

    private MainActivity activity;
    private musicHandler handler;
    private View album;
    private View sheet;

    @Before
    public void setUp() throws Exception {
        activity = Host.startMain().get();
        // The handler exists here because startMain idles until the service is bound.
        handler = activity.musicPlayer.handler;
        // Empties the obb folder and rewrites main.4, so every test plays from a fresh expansion
        // file.
        Host.prepareMedia();
        // Position 1 of the albums grid is the album the tests call Folk Songs.
        openAlbum(1);
    }

    private void openAlbum(int position) {
        RecyclerView grid = activity.findViewById(R.id.albums_recycler_view);
        // findViewHolderForAdapterPosition is null for a row that is not laid out, so the grid
        // must already be on screen.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        Host.idle();
        // After the click, main_container holds the album fragment, whose views the helpers below
        // search.
        album = activity.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
        sheet = album.findViewById(R.id.play_music_rl);
    }

    private View row(int position) {
        RecyclerView list = album.findViewById(R.id.songs_list_recyclerview);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        album.findViewById(id).performClick();
    }

    /** Waits until the track of this title plays from its own entry of the expansion file. */
    private void playing(String title) throws InterruptedException {
        // The entry name is the lower-cased title plus ".128.mp3": "Harvest Dance" gives "harvest
        // dance.128.mp3".
        DataSource source = Host.source(title.toLowerCase() + ".128.mp3");
        // Both checks are needed: isPlaying alone is already true for the track that played before
        // a skip.
        Host.waitFor(() -> handler.isPlaying() && source.equals(shadowOf(handler.mediaplayer).getDataSource()));
        assertEquals(source, shadowOf(handler.mediaplayer).getDataSource());
        assertTrue(handler.isPlaying());
        assertEquals(title, handler.getCurrentTrack().getTitle());
    }

    private void settle() {
        // Runs the messages due within half a second, letting the sheet's state changes finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Messages waiting on the main looper, the sheet's timed refreshes among them. */
    private int pending() {
        return ((ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue())).internalGetSize();
    }

    private int sheetState() {
        return BottomSheetBehavior.from(sheet).getState();
    }

    private int icon(int id) {
        // Compares icons by the drawable resource they were created from.
        return shadowOf(((ImageView) album.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void openAlbumShowsItsNameCountAndRows() {
        assertEquals("Folk Songs", text(album, R.id.album_name));
        assertEquals("3 tracks", text(album, R.id.songs_count));
        assertEquals("River Song", text(row(0), R.id.song_title));
        assertEquals("Folk Ensemble", text(row(0), R.id.song_artist));
        // 3:21 means the JSON duration lies between 201000 and 201999 ms, because the formatting
        // truncates.
        assertEquals("3:21", text(row(0), R.id.song_duration));
        assertEquals(View.GONE, album.findViewById(R.id.error_text).getVisibility());
    }

    @Test
    public void tappingARowPlaysItsEntryAndFillsTheSheet() throws Exception {
        row(1).performClick();
        playing("Harvest Dance");
        assertEquals("Harvest Dance", text(sheet, R.id.song_title));
        assertEquals("Folk Ensemble", text(sheet, R.id.song_artist));
        // The sheet uses the player's 200000 ms, which is 200 s, shown as "3:20"; the seek bar
        // counts seconds, so its max is 200.
        assertEquals("3:20", text(sheet, R.id.total_duration));
        assertEquals(200, ((SeekBar) sheet.findViewById(R.id.seekbar)).getMax());
        // The music bars show on the playing row only.
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.music_bars).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.music_bars).getVisibility());
    }

    @Test
    public void playAllPlaysTheFirstTrackWhateverPlayedBefore() throws Exception {
        album.findViewById(R.id.img_back).performClick();
        Host.idle();
        openAlbum(0);
        row(2).performClick();
        playing("Song of the Flag");

        album.findViewById(R.id.img_back).performClick();
        Host.idle();
        openAlbum(1);
        click(R.id.play_btn);
        playing("River Song");
    }

    @Test
    public void bothPlayPauseButtonsFlipPlaybackAndIcons() throws Exception {
        row(0).performClick();
        playing("River Song");
        // Pausing from either button must switch both icons, because both follow the same playing
        // state.
        album.findViewById(R.id.play_pause).performClick();
        assertFalse(handler.isPlaying());
        assertEquals(R.drawable.ic_play_arrow_black, icon(R.id.play_pause));
        assertEquals(R.drawable.ic_play_arrow_black, icon(R.id.bottomSheet_play_pause));

        album.findViewById(R.id.bottomSheet_play_pause).performClick();
        assertTrue(handler.isPlaying());
        assertEquals(R.drawable.ic_pause_black, icon(R.id.play_pause));
        assertEquals(R.drawable.ic_pause_black, icon(R.id.bottomSheet_play_pause));
    }

    @Test
    public void nextAndPreviousWrapAndACompletedTrackStartsTheNext() throws Exception {
        row(0).performClick();
        playing("River Song");
        // Previous from the first track wraps to the last one, and next from the last wraps to the
        // first.
        click(R.id.skip_previous);
        playing("Mountain Lullaby");
        click(R.id.skip_next);
        playing("River Song");
        click(R.id.skip_next);
        playing("Harvest Dance");

        // Idling for the whole duration lets Harvest Dance complete, which starts the next track.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.DURATION));
        playing("Mountain Lullaby");

        // After forScrollDown a completion leaves the player stopped on the same track; after
        // forScrollUp, playback moves on and wraps to the first track.
        handler.forScrollDown();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.DURATION));
        assertFalse(handler.isPlaying());
        assertEquals("Mountain Lullaby", handler.getCurrentTrack().getTitle());
        handler.forScrollUp();
        playing("River Song");
    }

    @Test
    public void seekBarSeeksAndFollowsPlayback() throws Exception {
        row(0).performClick();
        playing("River Song");
        SeekBar seekBar = sheet.findViewById(R.id.seekbar);
        // The progress is in seconds; releasing the bar seeks to 30 × 1000 = 30000 ms.
        seekBar.setProgress(30);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        Host.idle();
        assertEquals(30000, handler.mediaplayer.getCurrentPosition());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The last refresh of the two seconds fell within the second one.
        int played = seekBar.getProgress();
        assertTrue(played == 31 || played == 32);
        // "0:" + played works only because played is a two-digit number of seconds.
        assertEquals("0:" + played, text(sheet, R.id.duration_song_played));

        // Each update of the sheet keeps one refresh pending, not one more.
        click(R.id.play_pause);
        Host.idle();
        int pending = pending();
        // Two more flips return to paused; the same pending count shows that each update replaced
        // the timed refresh instead of adding another.
        click(R.id.play_pause);
        click(R.id.play_pause);
        Host.idle();
        assertEquals(pending, pending());
    }

    @Test
    public void bottomSheetIsHiddenUntilATrackLoadsThenExpandsAndCollapses() throws Exception {
        // Before any track has loaded, the sheet must stay hidden once it has settled.
        settle();
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheetState());
        row(0).performClick();
        playing("River Song");
        settle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheetState());

        sheet.findViewById(R.id.song_item_layout).performClick();
        settle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheetState());
        sheet.findViewById(R.id.playlist).performClick();
        settle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheetState());

        sheet.findViewById(R.id.song_item_layout).performClick();
        settle();
        // With the sheet expanded, Back collapses it and the album screen stays open.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheetState());
    }

    @Test
    public void backArrowReturnsToTheHomeTabs() throws Exception {
        row(0).performClick();
        playing("River Song");
        View left = sheet;
        album.findViewById(R.id.img_back).performClick();
        Host.idle();
        // An empty container shows that Back removed the album fragment and revealed the tabs.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.main_container));
        assertTrue(activity.findViewById(R.id.albums_recycler_view).isShown());

        // The album's views, once left, no longer follow the player.
        handler.playNext();
        playing("Harvest Dance");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The left sheet keeps the old title and time even after two seconds of the next track
        // playing.
        assertEquals("River Song", text(left, R.id.song_title));
        assertEquals("0:00", text(left, R.id.duration_song_played));
    }

    @Test
    public void albumWithNoSongsShowsTheErrorText() {
        PlaylistFragment fragment = new PlaylistFragment();
        Bundle arguments = new Bundle();
        // The JSON has no songsList key, so Gson leaves that field null; the screen must show this
        // as zero tracks.
        arguments.putParcelable(Constants.ALBUM_OBJ_BUNDLE, new Gson().fromJson("{\"id\":7,\"name\":\"Empty\",\"thumbnail\":\"album_marches\"}", Album.class));
        fragment.setArguments(arguments);
        Activities.replaceFragment(activity, fragment);
        Host.idle();
        View empty = fragment.getView();
        assertEquals("0 tracks", text(empty, R.id.songs_count));
        // With no tracks, the error text replaces both the list and the Play all button.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.error_text).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.songs_list_recyclerview).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.play_btn).getVisibility());
    }
}
