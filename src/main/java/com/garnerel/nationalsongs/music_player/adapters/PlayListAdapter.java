/*
 * Binds tracks from a caller-owned list into playlist rows that show title, artist and formatted
 * duration. The animated bars appear only on the row whose track ID matches the handler's current
 * track. Each bind starts or stops the bars' animation according to whether the player is playing.
 * A tap records the position in selectedPosition, rebinds every row, then reports the position to
 * the listener.
 */
package com.garnerel.nationalsongs.music_player.adapters;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnerel.nationalsongs.R;
import com.garnerel.nationalsongs.music_player.MainActivity;
import com.garnerel.nationalsongs.music_player.model.Track;
import com.garnerel.nationalsongs.music_player.utils.TimeOp;

import java.util.ArrayList;

public class PlayListAdapter extends RecyclerView.Adapter {

    /**
     * Position of the last tapped row; it stays -1 until a row is tapped.
     */
    public int selectedPosition = -1;
    private RecyclerViewClickListener mListener;
    private Context mContext;
    private ArrayList<Track> trackList;
    /**
     * Holds the AnimationDrawable of whichever row was bound last; each call to onBindViewHolder
     * replaces it.
     */
    private AnimationDrawable musicAnimation;

    public PlayListAdapter(RecyclerViewClickListener listener, ArrayList<Track> list) {
        this.mListener = listener;
        this.trackList = list;
        musicAnimation = new AnimationDrawable();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        mContext = parent.getContext();

        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.playlist_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view, mListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        Track track = trackList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;

        if (track != null) {

            viewHolder.title.setText(track.getTitle());
            viewHolder.artist.setText(track.getArtist());
            viewHolder.duration.setText(TimeOp.getSplitTime(track.getDuration()));

            // The music_bars background must be an AnimationDrawable, or this cast throws
            // ClassCastException.
            musicAnimation = (AnimationDrawable) viewHolder.musicBars.getBackground();

            // MainActivity.instance and its player must exist here, because nothing in this method
            // catches a failure.
            if (MainActivity.instance.musicPlayer.handler.isPlaying()) {
                musicAnimation.start();
            } else {
                musicAnimation.stop();
            }

            // Show the animated bars only on the track that is currently playing
            if (MainActivity.instance.musicPlayer.handler.getCurrentTrack() != null && MainActivity.instance.musicPlayer.handler.getCurrentTrack().getID() == track.getID()) {
                viewHolder.musicBars.setVisibility(View.VISIBLE);
            } else {
                viewHolder.musicBars.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return trackList.size();
    }

    /**
     * Each position gets its own view type, so holders are not shared between positions.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Non-static, so that clicks can write selectedPosition and call notifyDataSetChanged on the
     * enclosing adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title;
        TextView artist;
        TextView duration;
        ImageView musicBars;
        private RecyclerViewClickListener myListener;

        public ViewHolder(View view, RecyclerViewClickListener listener) {
            super(view);

            myListener = listener;
            title = view.findViewById(R.id.song_title);
            artist = view.findViewById(R.id.song_artist);
            duration = view.findViewById(R.id.song_duration);
            musicBars = view.findViewById(R.id.music_bars);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            selectedPosition = getAdapterPosition();
            // Rebinding all rows refreshes every row's bars and animation state before the
            // listener runs.
            notifyDataSetChanged();
            myListener.onTrackClick(v, selectedPosition);
        }
    }

    public interface RecyclerViewClickListener {
        void onTrackClick(View v, int position);
    }
}
