/*
 * Stand-in for the APK expansion zip library (served by no registry here), written from this app's
 * callers: the stored entries of one or more zip files, read in place.
 */
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;

public class ZipResourceFile {

    private static class Entry {
        final File file;
        final long offset;
        final long length;

        Entry(File file, long offset, long length) {
            this.file = file;
            this.offset = offset;
            this.length = length;
        }
    }

    private final HashMap<String, Entry> entries = new HashMap<>();

    /** Reads the entries of each file; an entry of a later file replaces one of the same name. */
    public ZipResourceFile(File... zipFiles) throws IOException {
        for (File file : zipFiles) {
            try (ZipFile zip = ZipFile.builder().setFile(file).get()) {
                for (ZipArchiveEntry entry : Collections.list(zip.getEntries())) {
                    // Only an uncompressed entry's bytes can be handed to a player in place.
                    if (entry.getMethod() == ZipArchiveEntry.STORED) {
                        entries.put(entry.getName(), new Entry(file, entry.getDataOffset(), entry.getSize()));
                    }
                }
            }
        }
    }

    /** A descriptor on the stored bytes of the entry in its zip file, or null where there is none. */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        Entry entry = entries.get(assetPath);
        if (entry == null) {
            return null;
        }
        try {
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(entry.file, ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(pfd, entry.offset, entry.length);
        } catch (FileNotFoundException e) {
            return null;
        }
    }
}
