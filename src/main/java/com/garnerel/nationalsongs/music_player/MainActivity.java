/*
 * Builds the home screen's tab pager and keeps the connection to the player service for the whole
 * activity. Fragments reach the service and its events through the static instance: they read
 * musicPlayer and subscribe to playerEvent. Binding is asynchronous, so musicPlayer is null at
 * first. Fragments either check it or wait for Event_onBind, which the connection triggers after
 * it starts relaying the handler's own events.
 */
package com.garnerel.nationalsongs.music_player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.garnerel.nationalsongs.Constants;
import com.garnerel.nationalsongs.R;
import com.garnerel.nationalsongs.music_player.adapters.TabViewPagerAdapter;
import com.garnerel.nationalsongs.music_player.player.playerEvents;
import com.garnerel.nationalsongs.music_player.services.Event;
import com.garnerel.nationalsongs.music_player.services.EventCall;
import com.garnerel.nationalsongs.music_player.services.musicPlayerService;

/**
 * Home screen: the albums and all-tracks tabs in main_container. It binds the player service and,
 * once bound, passes every player event on to playerEvent and triggers Constants.Event_onBind.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set in onCreate and never cleared here; fragments read it to find the service and the event
     * relay.
     */
    public static MainActivity instance;
    /**
     * Null before onServiceConnected and after onServiceDisconnected, so any reader must check it
     * first.
     */
    public musicPlayerService musicPlayer;
    /**
     * Created with the activity, so fragments can add listeners to it before the service is bound.
     */
    public Event playerEvent = new Event("MainActivity");

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only because the service runs in this process and returns its
            // LocalBinder.
            musicPlayer = ((musicPlayerService.LocalBinder) service).getService();
            // Only the nine codes listed reach playerEvent; any other code the handler triggers is
            // not relayed.
            musicPlayer.handler.mEvent.addEvent(new EventCall(new int[]{playerEvents.SONG_CHANGED,
                    playerEvents.PLAYING_FLIP, playerEvents.PLAYLIST_CHANGED, playerEvents.EQ_CHANGED,
                    playerEvents.PLAYER_COMPLETE, playerEvents.SONGS_ADDED, playerEvents.PLAYLIST_MODE,
                    playerEvents.VOLUME_CHANGE, playerEvents.PLAYER_EXIT}) {
                @Override
                public void onCall(int event) {
                    playerEvent.trigger(event);
                }
            });
            // Triggered after musicPlayer is set and the relay is added, so a listener that reacts
            // to it can read the handler at once.
            playerEvent.trigger(Constants.Event_onBind);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this only when the service's process goes away, not on unbindService.
            musicPlayer = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);

        // Titles are added in page order: albums first, then all tracks, for the two pages.
        TabViewPagerAdapter adapter = new TabViewPagerAdapter(this, getSupportFragmentManager(), 2);
        adapter.addTitle(getString(R.string.tab_albums));
        adapter.addTitle(getString(R.string.tab_all_tracks));
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        // BIND_AUTO_CREATE creates the service if needed. The connection callback arrives later on
        // the main thread, so musicPlayer is still null when onCreate returns.
        bindService(new Intent(this, musicPlayerService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the bindService in onCreate. This does not call onServiceDisconnected, so
        // musicPlayer keeps its last value.
        unbindService(connection);
        super.onDestroy();
    }
}
