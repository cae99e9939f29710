/*
 * Creates the player handler when the service is created and returns the service itself to clients
 * through its binder. Clients then use handler directly.
 */
package com.garnerel.nationalsongs.music_player.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.garnerel.nationalsongs.music_player.player.musicHandler;

/**
 * Holds the app's one musicHandler. Its binder hands the service itself to the binding activity.
 */
public class musicPlayerService extends Service {

    /**
     * Set on every onCreate, so it refers to the latest instance created.
     */
    public static musicPlayerService THIS;
    public musicHandler handler;

    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public musicPlayerService getService() {
            // Returns the outer service object, which is usable only by a client in the same
            // process.
            return musicPlayerService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        THIS = this;
        // onCreate runs before onBind, so handler is set before any client receives the binder.
        handler = new musicHandler(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
