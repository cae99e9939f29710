/*
 * Holds the keys and event codes shared by the screens and the player event relay.
 */
package com.garnerel.nationalsongs;

public class Constants {
    /** The key an album travels under in a Bundle or an Intent's extras. */
    public static final String ALBUM_OBJ_BUNDLE = "album_obj";
    /** Triggered on MainActivity.playerEvent once the player service is bound; apart from playerEvents' 1000 to 1008. */
    public static final int Event_onBind = 2000;
}
