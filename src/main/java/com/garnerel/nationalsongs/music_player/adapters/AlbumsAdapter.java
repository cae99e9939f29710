/*
 * Feeds a RecyclerView of album cards. The row count comes from the constructor and the album list
 * from addDataSet. Each bind sets the title and thumbnail, and highlights the card whose ID
 * matches the album the player handler reports. A tap goes through its ViewHolder to the supplied
 * RecyclerViewClickListener, along with the adapter position.
 */
package com.garnerel.nationalsongs.music_player.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnerel.nationalsongs.R;
import com.garnerel.nationalsongs.music_player.MainActivity;
import com.garnerel.nationalsongs.music_player.model.Album;
import com.garnerel.nationalsongs.music_player.utils.GlideApp;
import com.garnerel.nationalsongs.music_player.utils.ImageUtil;

import java.util.List;

public class AlbumsAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<Album> mDataSet;
    private RecyclerViewClickListener mListener;
    /**
     * The constructor fixes the row count, and getItemCount returns it whatever mDataSet holds.
     * The list given to addDataSet therefore needs at least this many albums, or binding throws.
     */
    private int listCount;

    public AlbumsAdapter(Context context, RecyclerViewClickListener listener, int count) {
        this.mContext = context;
        this.mListener = listener;
        this.listCount = count;
    }

    /**
     * Stores the list by reference and makes no notify call, so rows already on screen keep their
     * content until they are bound again.
     */
    public void addDataSet(List<Album> list) {
        this.mDataSet = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.music_album_card_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view, mListener, mDataSet);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Album album = mDataSet.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.name.setText(album.getName());
        // The resource is set directly and then again through Glide. Glide shows ic_music while
        // loading and when the image cannot be loaded.
        viewHolder.image.setImageResource(ImageUtil.getImageID(mContext, album.getThumbnail()));
        GlideApp.with(mContext)
                .load(ImageUtil.getImageID(mContext, album.getThumbnail()))
                .placeholder(R.drawable.ic_music)
                .error(R.drawable.ic_music)
                .into(viewHolder.image);

        // Highlight the album that is currently playing; the player may not be ready yet. The card
        // is cleared first, so it loses the highlight once another album plays.
        viewHolder.albumLayout.setBackgroundResource(0);
        try {
            // Any exception from this chain is swallowed, for example a null static instance, and
            // the card stays plain.
            int AlbumID = MainActivity.instance.musicPlayer.handler.getAlbumID();
            if (AlbumID != -1) {
                if (AlbumID == album.getID()) {
                    viewHolder.albumLayout.setBackgroundResource(R.drawable.selected_album_selector);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public int getItemCount() {
        return listCount;
    }

    /**
     * Returning the position gives every row its own view type, so a holder is reused only for the
     * same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Static holder that caches the four views of music_album_card_item and forwards clicks on the
     * whole card.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;
        ImageView image;
        CardView albumCard;
        LinearLayout albumLayout;
        private RecyclerViewClickListener myListener;
        private List<Album> albumList;

        public ViewHolder(View view, RecyclerViewClickListener listener, List<Album> list) {
            super(view);

            myListener = listener;
            albumList = list;

            name = view.findViewById(R.id.album_title);
            image = view.findViewById(R.id.album_image);
            albumCard = view.findViewById(R.id.music_album_card_view);
            albumLayout = view.findViewById(R.id.album_item_layout);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current place. It can be NO_POSITION (-1) during
            // a pending layout change, and the listener receives that value unchanged.
            myListener.onViewClick(v, getAdapterPosition());
        }
    }

    public interface RecyclerViewClickListener {
        void onViewClick(View v, int position);
    }
}
