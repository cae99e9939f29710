/*
 * Shows every track the player handler holds in a scrolling list and starts playback from a tapped
 * row. The fragment and its adapter share one list: showTracks refills it in place and notifies
 * the adapter, so no new adapter or list is ever needed. The player is reached through
 * MainActivity.instance. The list is filled when the view is created if the service is already
 * bound, and otherwise when the bind event arrives.
 */
package com.garnerel.nationalsongs.music_player;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnerel.nationalsongs.Constants;
import com.garnerel.nationalsongs.R;
import com.garnerel.nationalsongs.music_player.adapters.PlayListAdapter;
import com.garnerel.nationalsongs.music_player.model.Track;
import com.garnerel.nationalsongs.music_player.player.musicHandler;
import com.garnerel.nationalsongs.music_player.player.playerEvents;
import com.garnerel.nationalsongs.music_player.services.EventCall;

import java.util.ArrayList;

/**
 * Every track of every album. The rows read the bound player, so the list is filled only once the
 * player is bound; tapping a row makes all tracks the player's list and plays that track.
 */
public class AllTracksFragment extends Fragment implements PlayListAdapter.RecyclerViewClickListener {

    /**
     * The adapter keeps this same object, so it must be refilled and never reassigned, or the
     * adapter would keep showing the old list.
     */
    private ArrayList<Track> tracks = new ArrayList<>();
    private PlayListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_tracks, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.all_tracks_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new PlayListAdapter(this, tracks);
        recyclerView.setAdapter(adapter);

        // musicPlayer is null until the service connects; in that case the Event_onBind listener
        // below does the first fill.
        if (MainActivity.instance.musicPlayer != null) {
            showTracks();
        }
        // The list also refreshes when playback flips or the song changes, so rows that read the
        // player's state redraw.
        MainActivity.instance.playerEvent.addEvent(new EventCall(new int[]{Constants.Event_onBind, playerEvents.PLAYING_FLIP, playerEvents.SONG_CHANGED}) {
            @Override
            public void onCall(int event) {
                showTracks();
            }
        });
    }

    private void showTracks() {
        // Clearing and refilling keeps the list that the adapter holds; an empty alltracks leaves
        // an empty list.
        tracks.clear();
        tracks.addAll(MainActivity.instance.musicPlayer.handler.alltracks);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTrackClick(View v, int position) {
        musicHandler handler = MainActivity.instance.musicPlayer.handler;
        // Points the player's list at the alltracks object itself, not a copy, before the tapped
        // track is played by its id.
        handler.list = handler.alltracks;
        // position indexes the fragment's own list, which matches the rows last shown.
        handler.playBySongID(tracks.get(position).getID());
    }
}
