/*
 * Shows an album's tracks together with a player bottom sheet that holds the current track, its
 * thumbnail, a seek bar, played and total time, and play/pause and skip controls. onCreate reads
 * the album from the arguments, and onViewCreated builds the list the way the activity does.
 * onViewCreated also registers a player-event listener that reloads the current track and calls
 * updateBottomSheet on bind, play/pause flips and song changes. updateBottomSheet either hides the
 * sheet when nothing is loaded or fills it and starts a once-a-second refresh on mHandler, which
 * onDestroyView cancels together with the listener. Row taps, play all and the sheet buttons all
 * act on the shared handler in MainActivity.instance.
 */
package com.garnerel.nationalsongs.music_player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.garnerel.nationalsongs.Constants;
import com.garnerel.nationalsongs.R;
import com.garnerel.nationalsongs.music_player.adapters.PlayListAdapter;
import com.garnerel.nationalsongs.music_player.model.Album;
import com.garnerel.nationalsongs.music_player.model.Track;
import com.garnerel.nationalsongs.music_player.player.playerEvents;
import com.garnerel.nationalsongs.music_player.services.EventCall;
import com.garnerel.nationalsongs.music_player.utils.GlideApp;
import com.garnerel.nationalsongs.music_player.utils.ImageUtil;
import com.garnerel.nationalsongs.music_player.utils.TimeOp;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class PlaylistFragment extends Fragment implements PlayListAdapter.RecyclerViewClickListener, View.OnClickListener {

    /**
     * Written by the event listener from handler.isPlaying(); the play/pause icons are chosen by
     * asking the handler again in updateBottomSheet.
     */
    private boolean isPlaying;

    private Context mContext;
    /**
     * Runs the repeating progress refresh; removing its callbacks stops that loop.
     */
    private Handler mHandler;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private PlayListAdapter adapter;
    private ArrayList<Track> songsList;
    private Album album;

    private TextView songsCount, errorText, albumName, trackName, artist, durationPlayed, totalDuration;

    private RelativeLayout layoutBottomSheet;
    private BottomSheetBehavior bottomSheet;
    private ImageView playAllImage, albumImage, goBack;

    private View bottomSheetShadow;

    private ImageView skipPrevious, playPause, skipNext, playlist, trackThumbnail, trackThumbnailBackground;
    private ImageView playPauseBottomSheet;
    private SeekBar seekBar;
    private LinearLayout songItemLayout;
    private RelativeLayout mainLayout;

    /**
     * The track shown in the bottom sheet; null means nothing is loaded and the sheet is hidden.
     */
    private Track track;
    /**
     * Kept so onDestroyView can remove exactly the listener this view added.
     */
    private EventCall playerCall;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        mHandler = new Handler();

        // The fragment's arguments must hold an album under Constants.ALBUM_OBJ_BUNDLE.
        album = getArguments().getParcelable(Constants.ALBUM_OBJ_BUNDLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_playlist, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        setListener();

        // Same fallback as the activity: a null list becomes empty, the error text shows, and the
        // count reads "0 tracks".
        if (album.getSongsList() != null) {
            songsList = album.getSongsList();
            hideError();
        } else {
            songsList = new ArrayList<>();
            showError();
        }

        setDetails();
        setupAdapter();

        // Registered after setupAdapter because updateBottomSheet ends with
        // adapter.notifyDataSetChanged(). The callback receives only the event code, so it rereads
        // the playing state and current track from the handler each time.
        MainActivity.instance.playerEvent.addEvent(playerCall = new EventCall(new int[]{Constants.Event_onBind, playerEvents.PLAYING_FLIP, playerEvents.SONG_CHANGED}) {
            @Override
            public void onCall(int event) {
                isPlaying = MainActivity.instance.musicPlayer.handler.isPlaying();
                track = MainActivity.instance.musicPlayer.handler.getCurrentTrack();
                updateBottomSheet();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The listener and the timed refresh go with these views; a view made again adds its own.
        MainActivity.instance.playerEvent.removeEvent(playerCall);
        // Passing null clears every pending message and runnable on mHandler, which ends the
        // progress loop so it stops touching these views.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getView() == null) {
            return;
        }

        // The root view must be focusable and focused for its key listener to receive the back
        // key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();

        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key release is handled, so one press acts once and the down event
                // passes through.
                if (event.getAction() != KeyEvent.ACTION_UP)
                    return false;

                // Back is consumed only to collapse an expanded sheet; returning false in every
                // other case lets the host handle back as usual.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    //Close Expanded Bottom Sheet
                    if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        return true;
                    }

                    return false;
                }

                return false;
            }
        });

        track = MainActivity.instance.musicPlayer.handler.getCurrentTrack();

        // With nothing loaded, the sheet is made hideable first, because the hidden state is only
        // allowed while hideable is true; otherwise the sheet is refilled from the current track.
        if (track == null) {
            bottomSheet.setHideable(true);
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            track = MainActivity.instance.musicPlayer.handler.getCurrentTrack();
            updateBottomSheet();
        }
    }

    private void initViews(View view) {

        layoutBottomSheet = view.findViewById(R.id.play_music_rl);
        bottomSheet = BottomSheetBehavior.from(layoutBottomSheet);

        // Starts not hideable, so the user cannot swipe the sheet away.
        bottomSheet.setHideable(false);

        recyclerView = view.findViewById(R.id.songs_list_recyclerview);
        albumImage = view.findViewById(R.id.selected_album_thumbnail);
        albumName = view.findViewById(R.id.album_name);
        songsCount = view.findViewById(R.id.songs_count);
        errorText = view.findViewById(R.id.error_text);
        goBack = view.findViewById(R.id.img_back);
        playAllImage = view.findViewById(R.id.play_btn);
        songItemLayout = view.findViewById(R.id.song_item_layout);
        bottomSheetShadow = view.findViewById(R.id.bottom_sheet_shadow);

        trackName = view.findViewById(R.id.song_title);
        artist = view.findViewById(R.id.song_artist);
        trackThumbnail = view.findViewById(R.id.song_thumbnail);

        trackThumbnailBackground = view.findViewById(R.id.song_thumbnail_large);
        playlist = view.findViewById(R.id.playlist);
        mainLayout = view.findViewById(R.id.play_music_rl);
        durationPlayed = view.findViewById(R.id.duration_song_played);
        totalDuration = view.findViewById(R.id.total_duration);
        skipPrevious = view.findViewById(R.id.skip_previous);
        skipNext = view.findViewById(R.id.skip_next);
        playPause = view.findViewById(R.id.play_pause);
        playPauseBottomSheet = view.findViewById(R.id.bottomSheet_play_pause);
        seekBar = view.findViewById(R.id.seekbar);

        playAllImage.setOnClickListener(this);
        goBack.setOnClickListener(this);
        playPause.setOnClickListener(this);
        playPauseBottomSheet.setOnClickListener(this);
        skipNext.setOnClickListener(this);
        skipPrevious.setOnClickListener(this);
        songItemLayout.setOnClickListener(this);
        playlist.setOnClickListener(this);
    }

    private void setListener() {
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Every state change turns hideable off again, so once the sheet has been shown
                // after a hide it cannot be dragged out of view.
                PlaylistFragment.this.bottomSheet.setHideable(false);

                // Expanded shows the full player with the playlist button; collapsed shows the
                // small play/pause and the shadow above the sheet. Other states, such as dragging,
                // leave the controls as they are.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    playlist.setVisibility(View.VISIBLE);
                    playPauseBottomSheet.setVisibility(View.GONE);
                    bottomSheetShadow.setVisibility(View.GONE);
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    playlist.setVisibility(View.GONE);
                    playPauseBottomSheet.setVisibility(View.VISIBLE);
                    bottomSheetShadow.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Seeks only when the finger lifts, not during the drag. Progress is in seconds,
            // matching setMax in updateBottomSheet, so 42 becomes seekTo(42000) milliseconds.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (MainActivity.instance.musicPlayer.handler.mediaplayer != null) {
                    MainActivity.instance.musicPlayer.handler.mediaplayer.seekTo(seekBar.getProgress() * 1000);
                }
            }
        });
    }

    private void setDetails() {
        GlideApp.with(mContext)
                .load(ImageUtil.getImageID(mContext, album.getThumbnail()))
                .placeholder(R.drawable.ic_music)
                .error(R.drawable.ic_music)
                .into(albumImage);

        songsCount.setText(songsList.size() + " tracks");
        albumName.setText(album.getName());
    }

    private void updateBottomSheet() {
        if (track != null) {

            // Duration in milliseconds from the handler's media player; it is used twice below,
            // once in seconds for the seek bar and once formatted as the total time.
            int trackDuration = MainActivity.instance.musicPlayer.handler.mediaplayer.getDuration();

            trackName.setText(track.getTitle());
            artist.setText(track.getArtist());

            GlideApp.with(mContext)
                    .load(ImageUtil.getImageID(mContext, track.getThumbnail()))
                    .placeholder(R.drawable.ic_music)
                    .error(R.drawable.ic_music)
                    .into(trackThumbnail);

            // The seek bar works in whole seconds: 185400 ms gives a max of 185, dropping the
            // partial second.
            seekBar.setMax(trackDuration / 1000);
            totalDuration.setText(TimeOp.convertDuration(trackDuration));

            // The icons follow the handler's state, so both the full and the small button show
            // pause while playing and play otherwise.
            if (MainActivity.instance.musicPlayer.handler.isPlaying()) {
                playPause.setImageResource(R.drawable.ic_pause_black);
                playPauseBottomSheet.setImageResource(R.drawable.ic_pause_black);
            } else {
                playPause.setImageResource(R.drawable.ic_play_arrow_black);
                playPauseBottomSheet.setImageResource(R.drawable.ic_play_arrow_black);
            }

            // Refresh the played time and seek bar every second, in place of any earlier refresh
            mHandler.removeCallbacksAndMessages(null);
            // The first run goes through the activity's runOnUiThread, and each run then reposts
            // itself on mHandler a second later. The clear above therefore removes the pending
            // repost of the previous loop before a new one starts.
            MainActivity.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (MainActivity.instance.musicPlayer.handler.mediaplayer != null) {
                        // Position is truncated to whole seconds before both uses: 65432 ms
                        // becomes 65, shown as the text for 65000 ms and set as seek bar progress
                        // 65.
                        int currentPosition = (MainActivity.instance.musicPlayer.handler.mediaplayer.getCurrentPosition() / 1000);
                        durationPlayed.setText(TimeOp.convertDuration(currentPosition * 1000));
                        seekBar.setProgress(currentPosition);
                    }

                    // Reposts even when the player is null, so the loop keeps running until
                    // mHandler is cleared.
                    mHandler.postDelayed(this, 1000);
                }
            });

        } else {
            // No current track: hideable is switched on before hiding, as in onResume.
            bottomSheet.setHideable(true);
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }

        // Rows are redrawn on every refresh, whether a track is loaded or not.
        adapter.notifyDataSetChanged();
    }

    private void setupAdapter() {
        layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PlayListAdapter(this, songsList);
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
        // The tapped track is stored at once; the event listener replaces it with the handler's
        // current track when an event arrives.
        track = album.getSongsList().get(position);
        // The handler's list is set first and the album ID after playBySongID, the same order play
        // all uses.
        MainActivity.instance.musicPlayer.handler.list = album.getSongsList();

        MainActivity.instance.musicPlayer.handler.playBySongID(album.getSongsList().get(position).getID());
        MainActivity.instance.musicPlayer.handler.setAlbumID(album.getID());

        // Collapsing also brings the sheet back if it was hidden, so a first tap reveals the mini
        // player.
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.img_back:
                Activities.goBackFragment(mContext);
                break;

            case R.id.play_btn:
                // Play all starts from the first song, with this album as the handler's list as on a
                // row tap.
                MainActivity.instance.musicPlayer.handler.list = album.getSongsList();
                // Always starts at the first song; the play button is only visible when the album
                // had a list.
                MainActivity.instance.musicPlayer.handler.playBySongID(this.album.getSongsList().get(0).getID());
                MainActivity.instance.musicPlayer.handler.setAlbumID(this.album.getID());

                bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                break;

            case R.id.playlist:
                // Inside the expanded player, this button collapses it back to the mini bar.
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                break;

            case R.id.bottomSheet_play_pause:
                // Both play/pause buttons only flip the handler; their icons are redrawn by
                // updateBottomSheet when the listener receives a PLAYING_FLIP event.
                MainActivity.instance.musicPlayer.handler.flipPlaying();

                break;

            case R.id.play_pause:
                MainActivity.instance.musicPlayer.handler.flipPlaying();

                break;

            case R.id.song_item_layout:
                // Tapping the mini bar opens the full player.
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                break;

            case R.id.skip_next:
                // Skipping only asks the handler; the sheet is refreshed through the listener's
                // SONG_CHANGED handling.
                MainActivity.instance.musicPlayer.handler.playNext();
                break;

            case R.id.skip_previous:
                MainActivity.instance.musicPlayer.handler.playPrevious();
                break;

        }
    }

    /**
     * Same expansion playback as in PlaylistActivity, using the stored context to open the zip; a
     * missing anthem entry is thrown as FileNotFoundException and only logged by the outer catch.
     */
    public void readMusicFromExpansion() {
        try {
            MediaPlayer mediaPlayer = new MediaPlayer();

            // Get the APK expansion file
            ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(mContext, 3, 0);

            // Get the asset file descriptor for the anthem from the expansion file
            AssetFileDescriptor fd = expansionFile.getAssetFileDescriptor("national anthem.128.mp3");
            if (fd == null) throw new FileNotFoundException("national anthem.128.mp3");

            try {
                // The zip's descriptor plus the entry's start offset and declared length point the
                // player at the entry inside the zip.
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
}
