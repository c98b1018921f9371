package com.dropbox.sync.android;

/**
 * Fully-qualified path a file or folder inside the Dropbox folder. All DbxPaths
 * are absolute, even though they can be derived from a parent DbxPath.
 * <p>
 * DbxPaths are comparable to each other and are compared by their canonical
 * form.
 */
public final class DbxPath implements Comparable<DbxPath> {
    /**
     * Thrown when a path is invalid.
     */
    public static class InvalidPathException extends DbxRuntimeException.IllegalArgument
    {
        private static final long serialVersionUID = 1L;
        InvalidPathException(String message, Exception e) { super(message, e); }
    }

    /** The Dropbox root path, the parent of all other paths. */
    public static final DbxPath ROOT = new DbxPath();

    // Full Dropbox path name (used for display).
    private final String mPath;
    // Canonical version (used for equality tests and other operations).
    private final String mCanonPath;
    // Hashed version (used for logging).
    private final String mHashedPath;
    // Handle for passing paths to native methods.
    private final long mNativeHandle;

    // Used for initializing ROOT only.
    private DbxPath() {
        // ROOT goes through the same native parsing as any user-supplied path.
        this("/");
    }

    /**
     * Constructs a new path from its full path name. Full paths are like
     * /foo/bar.txt. The given <tt>path</tt> must be legal according to this
     * module's restrictions.
     *
     * @throws InvalidPathException if the resulting <code>DbxPath</code> would
     *     be invalid
     */
    public DbxPath(String path) throws InvalidPathException {
        NativeLib nl = NativeLib.getInstance();
        try {
            // The native parser validates the path. Its IllegalArgument is rewrapped as
            // InvalidPathException with the same message; other exceptions pass through.
            mNativeHandle = nl.createPath(path);
        } catch (DbxRuntimeException.IllegalArgument e) {
            throw new InvalidPathException(e.getMessage(), e);
        }
        // All three string forms are read once from the handle and cached for the object's
        // lifetime.
        mPath = nl.getOriginalPath(mNativeHandle);
        mCanonPath = nl.getCanonicalPath(mNativeHandle);
        mHashedPath = nl.getHashedPath(mNativeHandle);
    }

    /**
     * Constructs a new path from a parent path and a child's name. The given
     * <tt>parent</tt> must be legal according to this module's restrictions.
     *
     * @throws InvalidPathException if the resulting <code>DbxPath</code> would
     *     be invalid
     */
    public DbxPath(DbxPath parent, String childName) throws InvalidPathException {
        // Joins with one slash unless the parent already ends in one, then reparses. For example,
        // "/a" with "b.txt" gives "/a/b.txt", and ROOT with "b" gives "/b".
        this(makeChildPath(parent.mPath, childName));
    }

    // Wraps an existing native path handle and takes a reference to it.
    DbxPath(long nativePathHandle) {
        NativeLib nl = NativeLib.getInstance();
        mPath = nl.getOriginalPath(nativePathHandle);
        mCanonPath = nl.getCanonicalPath(nativePathHandle);
        mHashedPath = nl.getHashedPath(nativePathHandle);
        // Takes a reference so the release in finalize is balanced.
        nl.incrementPathRef(nativePathHandle);
        mNativeHandle = nativePathHandle;
    }

    @Override
    protected void finalize() {
        // A zero handle means there is no reference to release.
        if (0 != mNativeHandle) {
            NativeLib.getInstance().releasePathRef(mNativeHandle);
        }
    }
    
    @Override
    public boolean equals(Object o) {
        // Equality, ordering and hashing all use the canonical form, so paths whose display
        // strings differ but whose canonical forms match are equal.
        return o != null && o.getClass() == this.getClass() && equals((DbxPath) o);
    }

    private boolean equals(DbxPath o) {
        return mCanonPath.equals(o.mCanonPath);
    }

    @Override
    public int compareTo(DbxPath other) {
        return mCanonPath.compareTo(other.mCanonPath);
    }

    @Override
    public int hashCode() {
        return mCanonPath.hashCode();
    }

    @Override
    public String toString() {
        // This is the full path, including the name of this directory or file.
        return mPath;
    }

    /**
     * Gets the hashed form of the path, for use in logs.
     *
     * @return A hashed version of the path.
     */
    public String log() {
        return mHashedPath;
    }

    /**
     * Gets the last component of the path, or an empty string if this path
     * is the root path.
     *
     * @return the last component of the path
     */
    public String getName() {
        // For "/" lastIndexOf returns 0, so the root's name is "".
        return mPath.substring(mPath.lastIndexOf("/") + 1);
    }

    /**
     * Gets the parent of this object. This always returns the "logical" parent
     * according to the current path string. Will be null if and only if
     * path == "/" (it's the root).
     *
     * @return the parent of this object
     */
    public DbxPath getParent() {
        DbxPath parentPath;
        if (mPath.equals("/")) {
            parentPath = null;
        } else {
            // A slash at index 0 means the parent is ROOT: "/a" gives ROOT, and "/a/b" gives "/a".
            int lastSlash = mPath.lastIndexOf("/");
            if (lastSlash == 0) {
                parentPath = ROOT;
            } else {
                parentPath = new DbxPath(mPath.substring(0, lastSlash));
            }
        }
        return parentPath;
    }

    /**
     * Gets the child path of a given object under this directory. This does not
     * check whether the given child name refers to an existing object.
     *
     * @param childName the name of the object
     * @return the child path.
     */
    public DbxPath getChild(String childName) {
        DbxPath childPath;
        if (mPath.equals("/")) {
            childPath = new DbxPath('/' + childName);
        } else if (mPath.endsWith("/")) {
            childPath = new DbxPath(mPath + childName);
        } else {
            childPath = new DbxPath(mPath + '/' + childName);
        }
        return childPath;
    }

    /**
     * Checks if this path is a descendant of <tt>other</tt>.
     *
     * @return <code>true</code> if <tt>other</tt> is the root ("/") or its
     *    canonical form followed by a slash is a prefix of this path's
     *    canonical form, and <code>false</code> otherwise
     */
    public boolean isDescendantOf(DbxPath other) {
        // The appended slash keeps "/foobar" from counting as a descendant of "/foo". When other
        // is root, this returns true even if this path is root itself.
        return other.mPath.equals("/") || mCanonPath.startsWith(other.mCanonPath + '/');
    }

    /**
     * Equivalent to (this.equals(other) || isDescendantOf(other)).
     */
    public boolean isSameOrDescendantOf(DbxPath other) {
        return this.equals(other) || isDescendantOf(other);
    }

    long getNativeHandle() {
        return mNativeHandle;
    }

    private static String makeChildPath(String parent, String childName) {
        String full;
        if (parent.endsWith("/")) {
            full = parent + childName;
        } else {
            full = parent + "/" + childName;
        }
        return full;
    }
}
