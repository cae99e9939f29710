/*
 * Stand-in for the APK expansion zip library (served by no registry here), written from this app's
 * callers: opens the app's expansion files in its obb folder.
 */
package com.android.vending.expansion.zipfile;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {

    /**
     * Opens main.<mainVersion>.<package>.obb and, where patchVersion is above 0, the patch file of
     * that version, from the app's obb folder. A missing file throws an IOException.
     */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
            throws IOException {
        if (patchVersion > 0) {
            return new ZipResourceFile(obbFile(ctx, "main", mainVersion), obbFile(ctx, "patch", patchVersion));
        }
        return new ZipResourceFile(obbFile(ctx, "main", mainVersion));
    }

    private static File obbFile(Context ctx, String kind, int version) {
        return new File(ctx.getObbDir(), kind + "." + version + "." + ctx.getPackageName() + ".obb");
    }
}
