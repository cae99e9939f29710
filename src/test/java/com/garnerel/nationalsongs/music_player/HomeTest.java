/*
 * Robolectric tests that start MainActivity afresh before each test and then drive its views and
 * the musicHandler reached through activity.musicPlayer.handler. They check the application and
 * player wiring at start, the tab titles, the two-column albums grid and which card is highlighted
 * for the handler's album id, and the choice between market and web intents for more apps. They
 * also check the plain-text share intent and playing a track tapped in All Tracks. layOut forces a
 * measure and layout pass so grid holders are bound, and handle makes an intent resolvable so the
 * activity check lets it start.
 */
package com.garnerel.nationalsongs.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnerel.nationalsongs.Host;
import com.garnerel.nationalsongs.MusicPlayer;
import com.garnerel.nationalsongs.R;
import com.garnerel.nationalsongs.music_player.player.musicHandler;
import com.garnerel.nationalsongs.music_player.player.playerEvents;
import com.garnerel.nationalsongs.music_player.services.EventCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;

/** Jobs 1 to 5: the home screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Host.startMain().get();
    }

    @Test
    public void startBindsThePlayerAndShowsBothTabs() {
        assertSame(activity, MainActivity.instance);
        assertTrue(RuntimeEnvironment.getApplication() instanceof MusicPlayer);
        assertSame(RuntimeEnvironment.getApplication(), MusicPlayer.getAppContext());
        musicHandler handler = activity.musicPlayer.handler;
        // Nine tracks load at start, and index 8 is the last of them, so this also pins the list's
        // order at its end.
        assertEquals(9, handler.alltracks.size());
        assertEquals("Freedom March", handler.alltracks.get(8).getTitle());

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals("Albums", tabs.getTabAt(0).getText());
        assertEquals("All Tracks", tabs.getTabAt(1).getText());

        // The player's events reach playerEvent.
        final ArrayList<Integer> seen = new ArrayList<>();
        // Only PLAYLIST_MODE is listened for, and the count is read straight after playlistMode
        // returns, so the test expects one event per call, delivered before the call returns.
        activity.playerEvent.addEvent(new EventCall(new int[]{playerEvents.PLAYLIST_MODE}) {
            @Override
            public void onCall(int event) {
                seen.add(event);
            }
        });
        handler.playlistMode();
        assertEquals(1, seen.size());
    }

    @Test
    public void albumsGridShowsACardPerAlbumAndHighlightsThePlayingOne() {
        RecyclerView grid = activity.findViewById(R.id.albums_recycler_view);
        // Two cards per row, three albums in all.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getAdapter().getItemCount());

        // With id 2, the card at position 1 (Folk Songs) gets the selector background and position
        // 0 gets none; switching to id 1 below takes it off position 1 again.
        activity.musicPlayer.handler.setAlbumID(2);
        grid.getAdapter().notifyDataSetChanged();
        // notifyDataSetChanged alone leaves the holders stale until the next layout, so this pass
        // rebinds them before the backgrounds are read.
        layOut(grid);

        View anthems = grid.findViewHolderForAdapterPosition(0).itemView;
        View folk = grid.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Anthems", ((TextView) anthems.findViewById(R.id.album_title)).getText());
        assertEquals("Folk Songs", ((TextView) folk.findViewById(R.id.album_title)).getText());
        assertNotNull(((ImageView) folk.findViewById(R.id.album_image)).getDrawable());
        assertNull(anthems.findViewById(R.id.album_item_layout).getBackground());
        assertTrue(folk.findViewById(R.id.album_item_layout).getBackground() instanceof StateListDrawable);

        activity.musicPlayer.handler.setAlbumID(1);
        grid.getAdapter().notifyDataSetChanged();
        layOut(grid);
        assertNull(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.album_item_layout).getBackground());
    }

    private void layOut(View view) {
        // Exact 720 by 1280 pixel specs give the grid a fixed size, large enough that the cards at
        // positions 0 and 1 are laid out and have holders.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }

    @Test
    public void moreAppsOpensTheMarketOrElseTheWebAddress() {
        // With activity checking on, starting an intent that no activity resolves throws. The
        // first click, with only the web address resolvable, falls back to it; once the market
        // link resolves too, the click prefers the market.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=Sample+Studio"));
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample+Studio"));
        handle(web, "browser");
        activity.findViewById(R.id.more_apps).performClick();
        assertEquals(web.getData(), shadowOf(activity.getApplication()).getNextStartedActivity().getData());

        handle(market, "store");
        activity.findViewById(R.id.more_apps).performClick();
        assertEquals(market.getData(), shadowOf(activity.getApplication()).getNextStartedActivity().getData());
    }

    /**
     * Registers a made-up package and activity name as a match for the intent, so the shadow
     * package manager resolves it.
     */
    private void handle(Intent intent, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void shareAppSendsTheLinkAsPlainText() {
        activity.findViewById(R.id.share_app).performClick();
        Intent share = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.share_app_link), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void allTracksListsEveryTrackAndPlaysTheTappedOne() throws Exception {
        Host.prepareMedia();
        RecyclerView list = activity.findViewById(R.id.all_tracks_recycler_view);
        assertEquals(9, list.getAdapter().getItemCount());

        // Position 4 is the fifth track, Harvest Dance; the test polls isPlaying rather than
        // asserting at once.
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        musicHandler handler = activity.musicPlayer.handler;
        Host.waitFor(handler::isPlaying);
        assertTrue(handler.isPlaying());
        // The tap makes the handler's current list the alltracks object itself, not a copy.
        assertSame(handler.alltracks, handler.list);
        assertEquals("Harvest Dance", handler.getCurrentTrack().getTitle());
        assertEquals(Host.source("harvest dance.128.mp3"), shadowOf(handler.mediaplayer).getDataSource());
    }
}
