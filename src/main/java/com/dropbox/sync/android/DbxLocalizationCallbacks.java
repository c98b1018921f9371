/*
 * Abstract hooks that a subclass fills in to report the current locale and turn timestamps into
 * strings.
 */
package com.dropbox.sync.android;

abstract class DbxLocalizationCallbacks {
    public DbxLocalizationCallbacks() {}

    public abstract String getCurrentLocale() throws DbxException;
    public abstract String localizeTimestamp(DbxDateStringType member, long timestamp)
            throws DbxException;
}
