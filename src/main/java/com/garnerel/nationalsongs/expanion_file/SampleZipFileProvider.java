package com.garnerel.nationalsongs.expanion_file;

import android.net.Uri;

import com.android.vending.expansion.zipfile.APEZProvider;

/**
 * The authority returned here is the same string ASSET_URI is built from, so URIs derived from
 * ASSET_URI resolve to this provider.
 */
public class SampleZipFileProvider extends APEZProvider {
    private static final String CONTENT_PREFIX = "content://";

    /** The authority for the sample APK expansion file provider. */
    private static final String AUTHORITY = "com.example.google.play.apkx";

    /** The content URI for this data. */
    public static final Uri ASSET_URI =
            Uri.parse(CONTENT_PREFIX + AUTHORITY);
    /**
     * @return the authority for this expansion file provider
     */
    @Override
    public String getAuthority() {
        return AUTHORITY;
    }
}
