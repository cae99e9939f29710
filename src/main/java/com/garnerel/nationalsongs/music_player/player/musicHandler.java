/*
 * Drives a single MediaPlayer over the current track list and announces state changes through
 * mEvent. PID tracks the requested track ID, alongside AID and AlbumID. Requests pass through
 * playBySongID to play, which loads the track from the APK expansion file on a new thread. The
 * isPrepared flag, guarded by the handler's monitor, lets only one load run at a time; later
 * requests wait in needPlay and needId until onPrepared picks up the latest. When a track
 * completes, playNext walks list order and wraps around, and playPrevious does the same backwards.
 */
package com.garnerel.nationalsongs.music_player.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.garnerel.nationalsongs.MusicPlayer;
import com.garnerel.nationalsongs.music_player.model.Track;
import com.garnerel.nationalsongs.music_player.services.Event;
import com.garnerel.nationalsongs.music_player.services.musicPlayerService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class musicHandler {

	/**
	 * AID holds the ID last handed to play, or the first ID of a newly loaded playlist. PID is the
	 * requested track ID and AlbumID the album shown as playing; -1 means none.
	 */
	public int AID = -1;
	public int PID = -1;
	public int AlbumID = -1;

	musicPlayerService musicPlayerService;
	public ArrayList<Track> list = new ArrayList<>();
	/**
	 * Only loadStartup sets alltracks, which points at the same list as the startup list; playlist
	 * loads replace list.
	 */
	public ArrayList<Track> alltracks = new ArrayList<>();

	public Playlist playlist;
	public Track selectedTrack;
	
	public MediaPlayer mediaplayer;
	public LoudnessEnhancer loudness;
	/**
	 * True when no load is in progress. play claims it, and onPrepared or a failed load releases
	 * it.
	 */
	boolean isPrepared = true;
	public boolean songPrepared = false;
	boolean needPlay = false;
	boolean needStop = false;
	int needId = -1;
	
	/**
	 * Attached only after a track is prepared and removed on every reset, so an old track's
	 * completion cannot chain into playNext.
	 */
	MediaPlayer.OnCompletionListener OC=new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			playNext();
		}
	};

	public Event mEvent = new Event("Player");
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public musicHandler(musicPlayerService m) {
		musicPlayerService = m;

		loadStartup(m.getApplicationContext());

		mediaplayer = new MediaPlayer();
		mediaplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				// A newer track was requested while this one was preparing: switch to it
				if(needPlay){
					isPrepared = true;
					// The newly prepared track is not started; play loads needId instead.
					play(needId);

				}else{
					isPrepared = true;
					// A pending stop suppresses this one start and is then cleared.
					if(needStop){
						needStop = false;
					}else
						mediaplayer.start();
					mediaplayer.setOnCompletionListener(OC);
					mEvent.trigger(playerEvents.SONG_CHANGED);
				}
			}
		});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			loudness = new LoudnessEnhancer(mediaplayer.getAudioSessionId());
			loudness.setEnabled(true);
		} else {
			loudness = null;
		}

		mEvent.trigger(playerEvents.PLAYER_COMPLETE);
	}

	public void setAlbumID(int albumID) {
		this.AlbumID = albumID;
	}

	public int getAlbumID() {
		return this.AlbumID;
	}


	public void setList(ArrayList<Track> alist) {
		list = alist;
	}

	public boolean isPlaying() {
		return mediaplayer != null && mediaplayer.isPlaying();
	}

	public void flipPlaying() {

		if (mediaplayer != null) {
			if (mediaplayer.isPlaying())
				mediaplayer.pause();
			else
				mediaplayer.start();
		} else
			playBySongID(PID);

		mEvent.trigger(playerEvents.PLAYING_FLIP);

	}


	public void stop() {
		if (mediaplayer != null)
			mediaplayer.pause();
	}


	void loadStartup(Context context) {

		playlist = new Playlist(context);
		list = playlist.getTracks();
		alltracks = list;
		// PID 0 gives index -1 in getCurrentTrack, so no track counts as current after startup.
		PID = 0;

		mEvent.trigger(playerEvents.PLAYLIST_CHANGED);
	}



	public int getAIDfrom(int position) {
		// Uses PID, not position, as a 1-based index: PID 3 reads list.get(2).
		int PI = PID - 1;

		if(list == null){
			return -1;
		}

		if (PI > list.size() - 1 || PI < 0)
			return -1;

		return list.get(PI).getID();
	}

	public Track getCurrentTrack() {

		// Reads alltracks at index PID - 1, so PID 4 returns alltracks.get(3), while -1 and 0 give
		// null.
		int PI = PID - 1;
		if(alltracks == null){
			return null;
		}

		if (PI > alltracks.size() - 1 || PI < 0)
			return null;

		return alltracks.get(PI);
	}

	public int getAID(int position) {
		if(list == null){
			return -1;
		}
		if (position > list.size() - 1 || position < 0)
			return -1;

		return list.get(position).getID();
	}

	public void resetDefault(){
		AID = -1;
		PID = -1;
		AlbumID = -1;
		mEvent.trigger(playerEvents.PLAYING_FLIP);
		isPrepared = true;
	}

	public void playByPlaylistId(Context context, String playlistId) {
		playByPlaylistId(context, playlistId, 0);
	}

	public void playByPlaylistId(Context context, String playlistId, int songID) {

		int playlistLength = playlistHandler.getPlaylistLength(context.getContentResolver(), Integer.valueOf(playlistId));
		// Both -1 and 0 count as empty; the method shows a toast and leaves the current list
		// untouched.
		if (playlistLength == 0 || playlistLength == -1){
			Toast toast = Toast.makeText(musicPlayerService.getBaseContext(), "Playlist is Empty.", Toast.LENGTH_SHORT);
			toast.getView().setBackgroundColor(0xFFD35D69);
			toast.show();
			return;
		}
		else {
			resetDefault();

			list = playlistHandler.getPlaylistByIds(musicPlayerService.getContentResolver(), Integer.valueOf(playlistId));

			if(list!=null&&list.size()!=0){
				// PID -1 makes the later playBySongID call differ from PID for any songID other
				// than -1, so the track loads.
				PID=-1;
				if(list!=null&&list.size()>0)
					AID=list.get(0).getID();
				else
					AID=-1;
			}
			playlist.listName = playlistHandler.getPlaylistNameById(musicPlayerService.getContentResolver(), Integer.valueOf(playlistId));
			playlist.id = Integer.valueOf(playlistId);

			songPrepared = false;
			playBySongID(songID);

			mEvent.trigger(playerEvents.PLAYLIST_CHANGED);
		}

	}


	public void playlistMode() {
		mEvent.trigger(playerEvents.PLAYLIST_MODE);
	}

	public void playBySongID(int PI) {

		// The request is skipped only when PI is already current and playing. Tapping the playing
		// track does nothing, while tapping it when paused reloads it.
		if (list.size() != 0 && (PI != PID || !isPlaying())) {
			PID = PI;
			play(PI);
		}

	}

	void play(final int presetId) {

		Thread thread = new Thread() {
			public void run() {
				// One request at a time checks and claims isPrepared, so two quick ones never load the
				// player together.
				synchronized (musicHandler.this) {
					if (isPrepared) {
						isPrepared = false;


						songPrepared = true;
						needPlay = false;

						mediaplayer.reset();
						// Detached before loading, so a completion from the old track cannot start
						// playNext.
						mediaplayer.setOnCompletionListener(null);
						AID = presetId;

						try {

							// Tracks are stored in the main APK expansion file
							AssetFileDescriptor afd =  APKExpansionSupport
									.getAPKExpansionZipFile(MusicPlayer.getAppContext(), 4, 0)
									.getAssetFileDescriptor(getTrackFromID(presetId).getFilePath());

							mediaplayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
							// The player keeps its own copy of the descriptor
							afd.close();
							mediaplayer.prepareAsync();

						} catch (Exception e) {
							// On failure the gate is reopened and the ID is recorded as pending in
							// needId.
							isPrepared = true;
							needPlay = true;
							needId = presetId;
						}

					} else {
						// Still preparing the previous track; remember this one for onPrepared
						needPlay = true;
						needId = presetId;
					}

				}
			}
		};
		thread.start();
	}

	/**
	 * Linear search of list by ID; returns null when the ID is absent.
	 */
	public Track getTrackFromID(int id) {

		for (Track track : list) {
			if (track.getID() == id) {
				return track;
			}
		}
		return null;
	}

	public ArrayList<String[]> getSongsList(int[] aids) {
		// Builds an OR of ID tests; for example, {5, 8} gives _id = 5 OR _id = 8.
		String where = "";
		for (int i = 0; i < aids.length; i++) {
			where += "_id = " + aids[i];
			if (aids.length - 1 != i)
				where += " OR ";
		}
		String orderBy = MediaStore.Audio.Media.TITLE + " COLLATE NOCASE ASC ";
		String[] columns = {
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.DURATION
		};
		Cursor c = musicPlayerService.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, where, null, orderBy);
		ArrayList<String[]> list = new ArrayList<String[]>();
		HashMap<Integer, String[]> map = new HashMap<Integer, String[]>();
		while (c.moveToNext()) {
			// Keyed by ID, with the fourth slot left empty.
			map.put(c.getInt(1), new String[]{c.getString(0), c.getString(1), c.getString(2), ""});
		}
		c.close();
		// Keep the order of the requested ids
		for (int i = 0; i < aids.length; i++) {
			// IDs with no row are dropped, and a repeated ID adds its row again.
			if (map.containsKey(aids[i])) {
				list.add(map.get(aids[i]));
			}
		}
		return list;
	}


	public void playNext() {

		// Next means the track after PID in list order, e.g. in ids 4, 9, 2 PID 9 plays id 2.
		int PI = PID;
		boolean found = false;

		final Iterator<Track> iterate = list.iterator();
		Track track = null;

		while (iterate.hasNext()) {

			track = iterate.next();
			if (track.getID() == PI && iterate.hasNext()) {
				PI = iterate.next().getID();
				found = true;
				break;
			}
		}

		// Wrap around to the first track
		if (found == false) {
			// Also reached when PID is not in list. This step needs a non-empty list, or get(0)
			// throws.
			PI = list.get(0).getID();
		}

		playBySongID(PI);

	}

	public void playPrevious() {

		// Previous means the track before PID in list order.
		int PI = PID;
		boolean found = false;

		final Iterator<Track> iterate = list.iterator();
		Track track = null;

		while (iterate.hasNext()) {

			// before trails track by one element; in ids 4, 9, 2, PID 9 selects id 4.
			Track before = track;
			track = iterate.next();
			if (track.getID() == PI && before != null) {
				PI = before.getID();
				found = true;
				break;
			}
		}

		// Wrap around to the last track
		if (found == false) {
			PI = list.get(list.size() - 1).getID();
		}

		playBySongID(PI);
	}

	public void playAllSong(int songID) {
	}

	public void playAllSong(int songID, int[] aids, String on) {
	}

	public void forScrollDown(){
		// Stops automatic advance until forScrollUp reattaches the listener.
		mediaplayer.setOnCompletionListener(null);
	}

	public void forScrollUp(){
		mediaplayer.setOnCompletionListener(OC);
		// A track that ended while the listener was detached gave no callback, so the end is
		// checked here and playNext is called directly.
		if(mediaplayer.getDuration() == mediaplayer.getCurrentPosition())
			playNext();
	}
}
