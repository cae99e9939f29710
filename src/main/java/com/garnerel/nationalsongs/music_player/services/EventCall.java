/*
 * Base for an Event listener: the codes passed in choose which triggers reach onCall.
 */
package com.garnerel.nationalsongs.music_player.services;

public abstract class EventCall {

    private int[] events;

    public EventCall(int[] events) {
        this.events = events;
    }

    /**
     * A linear scan; duplicate codes are harmless.
     */
    boolean listensFor(int event) {
        for (int e : events) {
            if (e == event) {
                return true;
            }
        }
        return false;
    }

    public abstract void onCall(int event);
}
