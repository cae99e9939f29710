/*
 * Lets one side trigger integer event codes while others subscribe with EventCall objects that
 * name the codes they want.
 */
package com.garnerel.nationalsongs.music_player.services;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A named set of listeners. trigger(event) calls onCall(event) on each EventCall that listens for
 * that event, in the order they were added.
 */
public class Event {

    private final String name;
    /**
     * trigger iterates a snapshot, so onCall may add or remove listeners without an exception;
     * listeners added during a trigger are not called by it.
     */
    private CopyOnWriteArrayList<EventCall> calls = new CopyOnWriteArrayList<>();

    public Event(String name) {
        this.name = name;
    }

    public void addEvent(EventCall call) {
        // Adding the same call twice makes it run twice per trigger.
        calls.add(call);
    }

    public void removeEvent(EventCall call) {
        calls.remove(call);
    }

    public void trigger(int event) {
        for (EventCall call : calls) {
            if (call.listensFor(event)) {
                call.onCall(event);
            }
        }
    }
}
