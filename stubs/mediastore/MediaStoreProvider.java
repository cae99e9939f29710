/*
 * Stand-in for the device's media store, which holds no data under Robolectric: a provider for the
 * "media" authority over an in-memory SQLite database, with the audio, playlist and playlist
 * member tables and the columns that this app reads. It runs the selection, arguments and order
 * that it is sent. Tests register it and insert their rows through a ContentResolver.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;

public class MediaStoreProvider extends ContentProvider {

    private static final int AUDIO = 1;
    private static final int PLAYLISTS = 2;
    private static final int MEMBERS = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The volume segment is a wildcard here, so internal and external URIs share one set of
        // tables, unlike the device's media store, which keeps each volume apart.
        MATCHER.addURI("media", "*/audio/media", AUDIO);
        MATCHER.addURI("media", "*/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "*/audio/playlists/#/members", MEMBERS);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, duration INTEGER,"
                + " year INTEGER, _display_name TEXT, is_music INTEGER, _data TEXT)");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER,"
                + " play_order INTEGER)");
        db.execSQL("CREATE VIEW members_audio AS SELECT members.*, title, artist, duration, _data"
                + " FROM members JOIN audio ON audio._id = members.audio_id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case AUDIO:
                return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
            case PLAYLISTS:
                return db.query("playlists", projection, selection, selectionArgs, null, null, sortOrder);
            case MEMBERS:
                ArrayList<String> args = new ArrayList<>();
                args.add(uri.getPathSegments().get(3));
                if (selectionArgs != null) {
                    args.addAll(Arrays.asList(selectionArgs));
                }
                String where = "playlist_id = ?" + (selection == null ? "" : " AND (" + selection + ")");
                return db.query("members_audio", projection, where, args.toArray(new String[0]), null, null, sortOrder);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table;
        switch (MATCHER.match(uri)) {
            case AUDIO:
                table = "audio";
                break;
            case PLAYLISTS:
                table = "playlists";
                break;
            case MEMBERS:
                table = "members";
                values.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return ContentUris.withAppendedId(uri, db.insert(table, null, values));
    }

    @Override
    public String getType(Uri uri) {
        // Always null in this stub; the device's media store returns MIME types for its audio and
        // playlist URIs.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete is not used by this app");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update is not used by this app");
    }
}
