/*
 * Fixed set of two principals, each wrapping the label string that toString returns.
 */
package com.dropbox.sync.android;

/**
* DbxPrincipal represents a group of users
*/
public class DbxPrincipal {
    public static final DbxPrincipal TEAM = new DbxPrincipal("team");
    public static final DbxPrincipal PUBLIC = new DbxPrincipal("public");
    private final String mPrin;

    private DbxPrincipal(String prin) {
        mPrin = prin;
    }

    /**
     * Maps a label to its shared constant by exact, case-sensitive match; any other string gives
     * null, and a null label throws NullPointerException.
     */
    static DbxPrincipal get(String prin) {
        return prin.equals("team") ? TEAM : (prin.equals("public") ? PUBLIC : null);
    }

    public String toString() {
        return mPrin;
    }
}
