/*
 * Carries one album's id, name, thumbnail name and track list, which are read-only once set. It
 * travels between screens as a Parcelable.
 */
package com.garnerel.nationalsongs.music_player.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** An album of the bundled JSON; it carries its tracks when parcelled. */
public class Album implements Parcelable {

    private int id;
    private String name;
    private String thumbnail;
    private ArrayList<Track> songsList;

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public ArrayList<Track> getSongsList() {
        return songsList;
    }

    /**
     * The reads must follow writeToParcel's order exactly; changing one side alone shifts every
     * later field.
     */
    protected Album(Parcel in) {
        id = in.readInt();
        name = in.readString();
        thumbnail = in.readString();
        // Pairs with writeTypedList; each track is rebuilt through Track.CREATOR, and a null list
        // written comes back as null.
        songsList = in.createTypedArrayList(Track.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(thumbnail);
        dest.writeTypedList(songsList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}
