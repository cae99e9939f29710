/*
 * Event codes numbered in declaration order from 1000 by post-incrementing init: SONG_CHANGED is
 * 1000 and PLAYER_EXIT is 1008.
 */
package com.garnerel.nationalsongs.music_player.player;

public class playerEvents {
	public static int init = 1000;
	public static int SONG_CHANGED = init++;
	public static int PLAYING_FLIP = init++;
	public static int PLAYLIST_CHANGED = init++;
	public static int EQ_CHANGED = init++;
	public static int PLAYER_COMPLETE = init++;
	public static int SONGS_ADDED = init++;
	public static int PLAYLIST_MODE = init++;
	public static int VOLUME_CHANGE = init++;
	public static int PLAYER_EXIT = init++;
}
