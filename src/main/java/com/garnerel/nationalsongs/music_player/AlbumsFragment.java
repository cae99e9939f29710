/*
 * Shows the albums from a Playlist in a two-column grid, with buttons to open a store listing and
 * to share the app. onCreate builds the Playlist and keeps its album list. onViewCreated then
 * binds the views and the adapter. A tapped grid cell sends its Album, as a parcelable argument,
 * to a new PlaylistFragment that replaces this one through Activities.
 */
package com.garnerel.nationalsongs.music_player;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garnerel.nationalsongs.Constants;
import com.garnerel.nationalsongs.R;
import com.garnerel.nationalsongs.music_player.adapters.AlbumsAdapter;
import com.garnerel.nationalsongs.music_player.model.Album;
import com.garnerel.nationalsongs.music_player.player.Playlist;

import java.util.ArrayList;
import java.util.List;

public class AlbumsFragment extends Fragment implements AlbumsAdapter.RecyclerViewClickListener, View.OnClickListener {


    private Context mContext;
    private RecyclerView albumRV;
    private RecyclerView.LayoutManager layoutManager;
    private Button moreApps, shareApp;
    private AlbumsAdapter adapter;
    List<Album> albumList;
    Playlist playlist;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is kept as the context because Activities later casts it to
        // MainActivity.
        mContext = getActivity();
        albumList = new ArrayList<>();
        playlist = new Playlist(mContext);
        // albumList is the playlist's own list, so adapter positions index straight into it.
        albumList = playlist.albums;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_albums, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // initViews must run first, because setupAdapter uses albumRV, which is only set there.
        setupAdapter();
    }


    public void initViews(View view) {
        albumRV = view.findViewById(R.id.albums_recycler_view);
        moreApps = view.findViewById(R.id.more_apps);
        shareApp = view.findViewById(R.id.share_app);

        moreApps.setOnClickListener(this);
        shareApp.setOnClickListener(this);
    }

    private void setupAdapter() {
        layoutManager = new GridLayoutManager(mContext, 2);
        albumRV.setLayoutManager(layoutManager);
        // The adapter gets the album count up front and the albums themselves through addDataSet.
        adapter = new AlbumsAdapter(mContext, this, albumList.size());
        adapter.addDataSet(albumList);
        albumRV.setAdapter(adapter);
    }

    @Override
    public void onViewClick(View view, int position) {
        PlaylistFragment playlistFragment = new PlaylistFragment();
        Bundle bundle = new Bundle();
        // The position reported by the adapter is used as an index into the same list the adapter
        // was filled from. Album must be Parcelable to go into the Bundle.
        bundle.putParcelable(Constants.ALBUM_OBJ_BUNDLE, albumList.get(position));
        playlistFragment.setArguments(bundle);
        // Because of the back-stack entry, pressing back returns from the playlist to this grid.
        Activities.replaceFragment(mContext, playlistFragment);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_apps: {
                try {
                    // The market: scheme needs an installed store app. If none handles it,
                    // ActivityNotFoundException leads to the web URL instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample+Studio")));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=Sample+Studio")));
                }
                break;
            }
            case R.id.share_app: {
                try {
                    Intent i = new Intent();
                    i.setAction(android.content.Intent.ACTION_SEND);
                    // The share text comes from the share_app_link string resource. If no app
                    // accepts text/plain ACTION_SEND, the exception is caught and nothing is
                    // shown.
                    i.putExtra(android.content.Intent.EXTRA_TEXT, mContext.getString(R.string.share_app_link));
                    i.setType("text/plain");
                    startActivity(i);

                } catch (android.content.ActivityNotFoundException anfe) {

                }
            }
        }
    }
}
