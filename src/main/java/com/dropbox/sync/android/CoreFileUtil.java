/*
 * Deletes file trees and makes sure a cache directory exists, logging problems through the global
 * CoreLogger. recursiveDelete reports failure through its return value, while prepCacheDirectory
 * throws.
 */
package com.dropbox.sync.android;

import java.io.File;

class CoreFileUtil
{
    private final static String TAG = CoreFileUtil.class.getName();

    /** Attempts to recursively {@link java.io.File#delete} the given {@link java.io.File}. */
    public static boolean recursiveDelete(File file)
    {
        boolean success = true;

        if (file.isDirectory()) {
            File[] list = file.listFiles();
            if (list != null) {
                for (File sub: list) {
                    // Keeps going after a child fails so as much as possible is removed; any
                    // single failure makes the whole result false.
                    success &= recursiveDelete(sub);
                }
            }
            else {
                CoreLogger.getGlobal().e(TAG, "Unable to list directory: " + file);
                success = false;
            }
        }

        // A file that is already gone counts as success.
        if (file.exists() && !file.delete()) {
            CoreLogger.getGlobal().e(TAG, "Unable to delete item: " + file);
            success = false;
        }

        return success;
    }

    public static void prepCacheDirectory(File cacheDir)
    {
        // Ensure that the cache directory exists, removing any file in its way.

        if (cacheDir.exists()) {
            if (!cacheDir.isDirectory()) {
                if (!cacheDir.delete()) {
                    throw CoreLogger.getGlobal().logAndThrow(TAG, new DbxRuntimeException.System(
                            "File is in the way of cache directory: " + cacheDir));
                }
            }
            else {
                // An existing directory is kept as is, with its contents untouched.
                return;
            }
        }

        // Reached when nothing existed or a blocking file was just removed; failing to create the
        // directory throws.
        if (!cacheDir.mkdirs()) {
            throw CoreLogger.getGlobal().logAndThrow(TAG, new DbxRuntimeException.System(
                    "Unable to create cache directory: " + cacheDir));
        }
    }
}
