/*
 * Describes one playable track: its id, title, artist, duration, thumbnail name and file path. It
 * travels in a Parcel on its own or inside an Album. The public constructor serves the device
 * playlist reader, and the Parcel constructor reuses it for the first five fields.
 */
package com.garnerel.nationalsongs.music_player.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A track: of the bundled JSON, or of a device playlist. The duration is in milliseconds. */
public class Track implements Parcelable {

    private int id;
    private String title;
    private String artist;
    private int duration;
    /**
     * The public constructor never sets this, so it stays null for tracks built from device
     * playlists.
     */
    private String thumbnail;
    private String filePath;

    public Track(int id, String title, String artist, int duration, String filePath) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.duration = duration;
        this.filePath = filePath;
    }

    public int getID() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public int getDuration() {
        return duration;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getFilePath() {
        return filePath;
    }

    protected Track(Parcel in) {
        // Java evaluates arguments from left to right, so these reads follow the first five writes
        // in writeToParcel; the thumbnail comes last on both sides.
        this(in.readInt(), in.readString(), in.readString(), in.readInt(), in.readString());
        thumbnail = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeInt(duration);
        dest.writeString(filePath);
        dest.writeString(thumbnail);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Track> CREATOR = new Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel in) {
            return new Track(in);
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };
}
