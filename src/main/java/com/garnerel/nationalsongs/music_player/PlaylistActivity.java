/*
 * Shows one album's tracks in a list, with the album thumbnail and a track count, and starts
 * playback when a row is tapped. onCreate reads the album from the intent and looks up the views.
 * It then picks either the album's list or an empty one, and the header and adapter both read that
 * shared songsList. A tap hands the album's list and the chosen song ID to the player handler held
 * by MainActivity.instance. Back first collapses an expanded bottom sheet before leaving, and
 * readMusicFromExpansion separately plays one named entry from the APK expansion zip.
 */
package com.garnerel.nationalsongs.music_player;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.garnerel.nationalsongs.Constants;
import com.garnerel.nationalsongs.R;
import com.garnerel.nationalsongs.music_player.adapters.PlayListAdapter;
import com.garnerel.nationalsongs.music_player.model.Album;
import com.garnerel.nationalsongs.music_player.model.Track;
import com.garnerel.nationalsongs.music_player.utils.GlideApp;
import com.garnerel.nationalsongs.music_player.utils.ImageUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class PlaylistActivity extends Activity implements PlayListAdapter.RecyclerViewClickListener, View.OnClickListener {

    private Context mContext;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private PlayListAdapter adapter;
    private ArrayList<Track> songsList;
    private Album album;

    private TextView songsCount, errorText;
    private RelativeLayout layoutBottomSheet;
    private BottomSheetBehavior sheetBehavior;
    private ImageView playAllImage, albumImage, goBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);
        mContext = this;

        // The intent must carry an album under Constants.ALBUM_OBJ_BUNDLE; everything below reads
        // it.
        album = getIntent().getExtras().getParcelable(Constants.ALBUM_OBJ_BUNDLE);

        // Views are looked up before the list check because showError and hideError change their
        // visibility.
        initViews();
        setListener();

        // A null song list becomes an empty one, so setDetails shows "0 tracks" and the adapter
        // still gets a list, while the list and play button are hidden behind the error text.
        if (album.getSongsList() != null) {
            songsList = album.getSongsList();
            hideError();
        } else {
            songsList = new ArrayList<>();
            showError();
        }

        setDetails();
        setupAdapter();
    }

    private void initViews() {

        layoutBottomSheet = findViewById(R.id.play_music_rl);
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);

        recyclerView = findViewById(R.id.songs_list_recyclerview);
        albumImage = findViewById(R.id.selected_album_thumbnail);
        songsCount = findViewById(R.id.songs_count);
        errorText = findViewById(R.id.error_text);
        goBack = findViewById(R.id.img_back);
        playAllImage = findViewById(R.id.play_btn);

        playAllImage.setOnClickListener(this);
        goBack.setOnClickListener(this);
    }

    private void setListener() {
        // The sheet callback takes no action on state change or slide.
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    private void setDetails() {
        GlideApp.with(PlaylistActivity.this)
                .load(ImageUtil.getImageID(mContext, album.getThumbnail()))
                .placeholder(R.drawable.ic_music)
                .error(R.drawable.ic_music)
                .into(albumImage);

        // The count comes from songsList, so it is the album list's size, or 0 when the album had
        // none; for five songs it reads "5 tracks".
        songsCount.setText(songsList.size() + " tracks");
    }

    private void setupAdapter() {
        layoutManager = new LinearLayoutManager(PlaylistActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PlayListAdapter(PlaylistActivity.this, songsList);
        recyclerView.setAdapter(adapter);
    }

    private void showError() {
        recyclerView.setVisibility(View.GONE);
        playAllImage.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
    }

    private void hideError() {
        recyclerView.setVisibility(View.VISIBLE);
        playAllImage.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
    }

    @Override
    public void onTrackClick(View view, int position) {
        // The position indexes the album's own list, which is the list given to the adapter, so a
        // row and its track stay in step. The album becomes the player's list, so the song ID is
        // found in it.
        MainActivity.instance.musicPlayer.handler.list = album.getSongsList();
        MainActivity.instance.musicPlayer.handler.playBySongID(album.getSongsList().get(position).getID());
    }

    @Override
    public void onClick(View v) {
        // Only the back image is acted on; other clicks fall through the switch.
        switch (v.getId()) {

            case R.id.img_back:
                onBackPressed();
                break;

        }
    }

    /**
     * Plays the anthem entry straight out of the expansion zip. A missing entry becomes a
     * FileNotFoundException that reaches the outer catch and is only logged.
     */
    public void readMusicFromExpansion() {
        try {
            MediaPlayer mediaPlayer = new MediaPlayer();

            // Get the APK expansion file
            ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(this, 3, 0);

            // Get the asset file descriptor for the anthem from the expansion file
            AssetFileDescriptor fd = expansionFile.getAssetFileDescriptor("national anthem.128.mp3");
            if (fd == null) throw new FileNotFoundException("national anthem.128.mp3");

            try {
                // The entry lives inside the zip, so the player is given the zip's descriptor plus
                // the entry's start offset and declared length rather than a file of its own.
                mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
                        fd.getDeclaredLength());
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IllegalArgumentException e) {
                Log.w("Failed", "Failed to update data source for media player", e);
            } catch (IllegalStateException e) {
                Log.w("Failed", "Failed to update data source for media player", e);
            } catch (IOException e) {
                Log.w("Failed", "Failed to update data source for media player", e);
            }
            try {
                mediaPlayer.prepareAsync();
            } catch (IllegalStateException e) {
                Log.w("Failed", "Failed to prepare media player", e);
            }
            try {
                // Close out the file descriptor
                fd.close();
            } catch (IOException e) {
                Log.d("Failed", "Failed to close asset file descriptor", e);
            }

        } catch (IOException e) {
            Log.w("Failed", "Failed to find expansion file", e);
        }
    }

    @Override
    public void onBackPressed() {
        // Back acts twice when the sheet is open: the first press collapses it, the next one
        // leaves the activity.
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else
            super.onBackPressed();
    }
}
