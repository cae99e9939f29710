/*
 * Test helpers that play the device's part. They start MainActivity with the player service bound
 * and run the paused main looper. They also build an expansion file with one stored zip entry per
 * bundled track, and teach ShadowMediaPlayer to name each file-descriptor source by the bytes it
 * points at. A test can then tell which entry plays by comparing the player's source with
 * source(name), because both sides decode the same content bytes the same way.
 */
package com.garnerel.nationalsongs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.garnerel.nationalsongs.music_player.MainActivity;
import com.garnerel.nationalsongs.music_player.model.Track;
import com.garnerel.nationalsongs.music_player.player.Playlist;
import com.garnerel.nationalsongs.music_player.services.musicPlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The host's part, as a device would do it: Robolectric creates no bound service by itself. */
public class Host {

    /** Starts the launcher with the real player service's binder handed over, and lets it bind. */
    public static ActivityController<MainActivity> startMain() {
        Application app = RuntimeEnvironment.getApplication();
        // setupService runs the service's onCreate, so its handler exists before the activity
        // binds.
        musicPlayerService service = Robolectric.setupService(musicPlayerService.class);
        // Makes the activity's bindService receive this service's binder instead of none.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, musicPlayerService.class), service.onBind(null));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The connection callback is posted to the main looper, so idling here runs
        // onServiceConnected before the caller looks at musicPlayer.
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while the player's loading thread works. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds. The loop then stops without failing,
        // and the caller's own assertions report the timeout.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // One last idle runs anything posted by the round that met the condition.
        idle();
    }

    public static final int DURATION = 200000;

    /**
     * Makes main.4 with an entry for every track of the bundled JSON, tells ShadowMediaPlayer that
     * any source plays for DURATION ms, and names each file-descriptor source by the bytes that it
     * starts at, up to the next zip header: the entry's content where the offset is right.
     */
    public static void prepareMedia() throws IOException {
        ArrayList<String> names = new ArrayList<>();
        // The entry names are the track file paths, so each track has its own entry.
        for (Track track : new Playlist(RuntimeEnvironment.getApplication()).getTracks()) {
            names.add(track.getFilePath());
        }
        // The obb folder outlives a test here: each test starts with an empty one.
        for (File file : obbDir().listFiles()) {
            file.delete();
        }
        // Version 4 produces "main.4.<package>.obb".
        makeObb(4, names.toArray(new String[0]));
        // Every source reports a 200000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            // 256 bytes are enough for the short entry content plus the start of the next header;
            // the content must end inside them.
            ByteBuffer bytes = ByteBuffer.allocate(256);
            try {
                new FileInputStream(fd).getChannel().read(bytes, offset);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // ISO_8859_1 maps each byte to one char, the same decoding that source uses, so the
            // two strings compare equal.
            String text = new String(bytes.array(), 0, bytes.position(), StandardCharsets.ISO_8859_1);
            // Each stored entry's bytes are followed by the next local header or the central
            // directory, both of which start with "PK".
            return text.substring(0, text.indexOf("PK"));
        });
    }

    /** The source that the player gets for an entry of the test expansion files. */
    public static DataSource source(String entryName) {
        return DataSource.toDataSource(new String(content(entryName), StandardCharsets.ISO_8859_1));
    }

    /** The bytes that the test expansion files hold for an entry. */
    public static byte[] content(String entryName) {
        // For example "river song.128.mp3" gives the bytes of "audio of river song.128.mp3".
        return ("audio of " + entryName).getBytes(StandardCharsets.UTF_8);
    }

    /** The app's obb folder. A device has shared storage, and so one; Robolectric has none until told. */
    private static File obbDir() {
        if (RuntimeEnvironment.getApplication().getObbDir() == null) {
            // Gives Robolectric an external directory, which makes getObbDir return a folder.
            ShadowEnvironment.addExternalDir("storage");
        }
        return RuntimeEnvironment.getApplication().getObbDir();
    }

    /** Writes main.<version>.<package>.obb in the app's obb folder, a zip of stored entries. */
    public static File makeObb(int version, String... entryNames) throws IOException {
        File file = new File(obbDir(), "main." + version + "." + RuntimeEnvironment.getApplication().getPackageName() + ".obb");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : entryNames) {
                byte[] data = content(name);
                ZipEntry entry = new ZipEntry(name);
                // STORED entries must have their size and CRC set before putNextEntry, or
                // ZipOutputStream rejects them. Stored bytes also appear raw in the file, which
                // the offset reads above rely on.
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(data.length);
                CRC32 crc = new CRC32();
                crc.update(data);
                entry.setCrc(crc.getValue());
                zip.putNextEntry(entry);
                zip.write(data);
            }
        }
        return file;
    }
}
