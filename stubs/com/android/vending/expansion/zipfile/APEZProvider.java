/*
 * Stand-in for the APK expansion zip library (served by no registry here), written from this app's
 * callers: a provider that opens the entries of the app's main expansion file, whose version is
 * the app's versionCode, by the path of a content URI.
 */
package com.android.vending.expansion.zipfile;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class APEZProvider extends ContentProvider {

    public abstract String getAuthority();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String entryName = uri.getPath().substring(1);
        try {
            int version = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
            // Only the main file at versionCode is opened in this stub; the library's provider
            // also layers a patch file over it and can take both versions from the provider's
            // meta-data.
            AssetFileDescriptor afd = APKExpansionSupport.getAPKExpansionZipFile(getContext(), version, 0)
                    .getAssetFileDescriptor(entryName);
            if (afd != null) {
                return afd;
            }
        } catch (IOException | PackageManager.NameNotFoundException e) {
            throw new FileNotFoundException(uri + ": " + e);
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
