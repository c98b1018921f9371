package com.dropbox.sync.android;

import java.io.File;
import java.net.URL;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The main point of contact between an app and the Dropbox Sync API. Use
 * it to access and monitor files and folders in a Dropbox.
 */
public class DbxFileSystem extends CoreClient {
    private static String TAG = DbxFileSystem.class.getName();
    /**
     * Shared by every account: forAccount hands it to getClient and getFactory returns the same
     * instance.
     */
    private static final DbxFileSystem.Factory FACTORY = new DbxFileSystem.Factory();
    /**
     * Package-visible second factory that builds instances with partial metadata and full-Dropbox
     * flags under their own cache directory tag.
     */
    static final ChooserFactory CHOOSER_FACTORY = new ChooserFactory();

    /**
     * Implement this interface to be notified when the synchronization status
     * of the file system changes.
     * <p>
     * To register an instance of this interface for change notifications, use {@link
     * DbxFileSystem#addSyncStatusListener(SyncStatusListener)}.
     */
    public interface SyncStatusListener {
        /**
         * Invoked when there's a change in the synchronization status of the
         * file system. You should handle this notification as quickly as possible.
         *
         * @param fs The synchronized file system.
         */
        void onSyncStatusChange(DbxFileSystem fs);
    }

    /**
     * Implement this interface to be notified when there's a change on a
     * file, folder or subtree.
     * <p>
     * To register an instance of this interface for change notifications, use {@link
     * DbxFileSystem#addPathListener(PathListener, DbxPath, Mode)}.
     */
    public interface PathListener {
        /**
         * The type of detail the {@link DbxFileSystem} should monitor for changes on a
         * watched path.
         */
        enum Mode {
            /**
             * Watches only this path--changes to direct children will not be tracked.
             */
            PATH_ONLY,
            /**
             * Watches only this path and its direct children.
             */
            PATH_OR_CHILD,
            /**
             * Watches this path and everything underneath it.
             */
            PATH_OR_DESCENDANT
        }

        /**
         * Invoked when there's a change on a watched path. You should handle
         * this notification as quickly as possible.
         *
         * @param fs The synchronized file system.
         * @param path The watched path.
         * @param receivedMode The type of detail requested.
         */
        void onPathChange(DbxFileSystem fs, DbxPath path, Mode receivedMode);
    }

    /**
     * The desired dimensions of a thumbnail.
     */
    public enum ThumbSize { XS, S, M, L, XL }

    /**
     * The desired image format for a thumbnail.
     */
    public enum ThumbFormat { JPG, PNG }

    /**
     * Get a {@link DbxFileSystem} instance for {@link DbxAccount}.
     */
    public static DbxFileSystem forAccount(DbxAccount acct) throws DbxException.Unauthorized {
        return acct.getClient(FACTORY);
    }

    private final CoreLogger mLog;
    private final DbxSyncService.ActivityTracker mActivityTracker;
    /**
     * Serializes syncStatusCallback's read-status-then-set-state step, so overlapping callbacks
     * cannot interleave their tracker updates. It is separate from the lock on this, so status
     * updates never wait on listener registration.
     */
    private final Object mStatusUpdateLock = new Object();

    /**
     * Iterators over this set are snapshots, so the callback thread can walk it while listeners
     * are added or removed. Adding the same listener twice keeps one entry.
     */
    private final CopyOnWriteArraySet<SyncStatusListener> mSyncStatusListeners
            = new CopyOnWriteArraySet<SyncStatusListener>();

    // Accessed only while synchronized on this.
    private final Map<NativeFileSystem.PathListenerKey, CopyOnWriteArraySet<PathListener>> mPathListeners
            = new HashMap<NativeFileSystem.PathListenerKey, CopyOnWriteArraySet<PathListener>>();

    private final NativeFileSystem mNativeFileSystem;

    /**
     * Guarded by this. Set true once in the constructor and false once in shutDown, and never
     * reset, so a shut-down instance cannot reopen.
     */
    private boolean isOpen = false;

    private DbxFileSystem(DbxAccount acct, NativeApp app, File cacheDir,
                          EnumSet<NativeFileSystem.ClientFlags> flags)
            throws DbxException
    {
        super(acct, cacheDir);

        // mLog must be set before doInitialize, which logs through it.
        mLog = acct.getLogger();
        // Must exist before doInitialize, because the native status listener registered there
        // calls syncStatusCallback, which uses the tracker.
        mActivityTracker = new DbxSyncService.ActivityTracker(acct.getCoreAccountManager().getAppContext());
        mNativeFileSystem = doInitialize(acct, app, flags);

        isOpen = true;
        // Pushes the initial sync state into the activity tracker. The listener set is still empty
        // here, so no user callback sees it.
        syncStatusCallback(mNativeFileSystem);
    }

    private NativeFileSystem doInitialize(DbxAccount acct, NativeApp app,
                                          EnumSet<NativeFileSystem.ClientFlags> flags)
        throws DbxException
    {
        final NativeFileSystem nativeFileSystem;
        // Kept in a local because the callback below may fire before mNativeFileSystem is
        // assigned.
        nativeFileSystem = new NativeFileSystem(app, getCacheDir(), flags);

        mLog.i(TAG, "Created DbxFileSystem for uid='" + acct.getUserId() + "'.");

        // The flag is set only after registration returns. Any exception, checked or not,
        // deinitializes the native file system and then propagates, so the constructor fails.
        boolean completed = false;
        try {
            nativeFileSystem.setSyncStatusListener(new NativeFileSystem.SyncStatusListener() {
                @Override
                public void onSyncStatusChange() {
                    // Uses the captured local, not the field, which may still be null at this
                    // point.
                    syncStatusCallback(nativeFileSystem);
                }
            });
            completed = true;
        }
        finally {
            // Deinitialize the native file system if registering the listener fails.
            if (!completed) {
                nativeFileSystem.deinitialize(false);
            }
        }

        return nativeFileSystem;
    }

    /**
     * Shuts down this instance, deinitializing the native file system and
     * removing all registered listeners.
     */
    public void shutDown() {
        shutDown(false);
    }

    @Override
    void shutDown(boolean unlinked) {
        // Makes shutDown idempotent: only the first call deinitializes and reports the stop to the
        // account.
        synchronized (this) {
            if (!isOpen) {
                return;
            }
            isOpen = false;

            mLog.i(TAG, "Closing DbxFileSystem for uid='" + mAcct.getUserId() + "'.");
            mNativeFileSystem.deinitialize(unlinked);

            mAcct.onClientStopped(this);
        }

        // Forced to IDLE whatever the last sync status was, since the native file system is gone.
        mActivityTracker.setState(DbxSyncService.ActivityTracker.State.IDLE);

        synchronized (this) {
            // isOpen is already false, so add* calls become no-ops and these collections stay
            // empty afterward.
            mSyncStatusListeners.clear();
            mPathListeners.clear();
        }
    }

    protected void finalize() {
        // Reads isOpen without the lock. shutDown repeats the check under the lock, so a racing
        // second shutdown returns early.
        if (isOpen) {
            shutDown();
        }
    }

    /**
     * @return true if this instance is no longer usable as the result of a call
     * to {@link #shutDown()}. As {@link DbxFileSystem} instances cannot be restarted,
     * a new one must be instantiated if you wish to utilize this file system.
     */
    public boolean isShutDown() {
        // Reflects the native state, not isOpen.
        return !mNativeFileSystem.isInitialized();
    }

    /**
     * @return The {@link DbxAccount} this {@link DbxFileSystem} is associated with.
     */
    @Override
    public DbxAccount getAccount() {
        return mAcct;
    }

    /**
     * Gets the size of the file cache. This is the number of bytes being used
     * up by cached Dropbox content.
     */
    public long getFileCacheSize() throws DbxException {
        return mNativeFileSystem.getFileCacheSize();
    }

    /**
     * Gets the maximum size of the file cache. This is the number of bytes
     * which is allowed for cached Dropbox content.
     */
    public long getMaxFileCacheSize() throws DbxException {
        return mNativeFileSystem.getMaxFileCacheSize();
    }

    /**
     * Sets the maximum size of the file cache. This is the number of bytes
     * which is allowed for cached Dropbox content.
     */
    public void setMaxFileCacheSize(long maxBytes) throws DbxException {
        // Zero is accepted; only negative sizes are rejected.
        if (maxBytes < 0) {
            throw new DbxRuntimeException.IllegalArgument("Negative cache size: " + maxBytes);
        }
        mNativeFileSystem.setMaxFileCacheSize(maxBytes);
    }

    /**
     * Determines if there has been a complete sync since the file system was
     * created.
     *
     * @return true if there has been a complete sync since the file system
     *     was created.
     */
    public boolean hasSynced() throws DbxException {
        return mNativeFileSystem.hasSynced();
    }

    /**
     * Waits for the first sync of the file system, such that afterward
     * {@link #hasSynced()} returns true.
     */
    public void awaitFirstSync() throws DbxException {
        mNativeFileSystem.awaitFirstSync();
    }

    /**
     * Triggers a sync and waits for it to complete.
     */
    public void syncNowAndWait() throws DbxException {
        mLog.d(TAG, "Forcing a sync and waiting.");
        mNativeFileSystem.syncNowAndWait();
    }

    /**
     * Gets the current synchronization status.
     *
     * @see #addSyncStatusListener
     */
    public DbxSyncStatus getSyncStatus() throws DbxException {
        return mNativeFileSystem.getSyncStatus();
    }

    /**
     * Registers an {@link SyncStatusListener}. For more on available
     * synchronization information, see {@link DbxFileSystem#getSyncStatus()}.
     *
     * Example usage:
     * <pre>{@code
     *
     * DbxFileSystem fs = ...;
     * fs.addSyncStatusListener(new DbxFileSystem.SyncStatusListener() {
     *     public void onSyncStatusChange(DbxFileSystem sender) {
     *         try {
     *             Log.i("DbxSample", "Sync status changed, now at status "
     *                 + sender.getSyncStatus());
     *         } catch (DbxException e) {
     *             Log.w("DbxSample", "Failed to get sync status: " + e);
     *         }
     *     }
     * });
     * }</pre>
     *
     * @see SyncStatusListener
     */
    public synchronized void addSyncStatusListener(SyncStatusListener l) {
        // Null is rejected even after shutdown. A non-null listener added after shutdown is
        // silently dropped.
        if (l == null) {
            throw new IllegalArgumentException("Listener must be non-null.");
        }
        if (isOpen) {
            mSyncStatusListeners.add(l);
        }
    }

    /**
     * Unregisters a {@link SyncStatusListener}.
     *
     * @see #addSyncStatusListener
     */
    public synchronized void removeSyncStatusListener(SyncStatusListener l) {
        if (l == null) {
            throw new IllegalArgumentException("Listener must be non-null.");
        }
        // Removing a listener that was never added is a no-op.
        mSyncStatusListeners.remove(l);
    }

    /**
     * Registers a {@link PathListener}. For more on available
     * path changes, see {@link PathListener}.
     *
     * Example usage:
     * <pre>{@code
     *
     * DbxFileSystem fs = ...;
     * DbxPath path = ...;
     * final DbxPath capturePath = path;  // Needed to satisfy Java's capture-by-value
     * fs.addPathListener(new DbxFileSystem.PathListener() {
     *     public void onPathChange(DbxFileSystem fs, DbxPath changedPath, Mode mode) {
     *         AsyncTask.execute(new Runnable() {
     *             @Override
     *             public void run() {
     *                 Log.i("DbxSample", "Change detected on path " + capturePath);
     *             }
     *         });
     *     }
     * }, path, PathListener.Mode.PATH_OR_CHILD);
     * }</pre>
     *
     * @see PathListener
     */
    public synchronized void addPathListener(
            PathListener l, DbxPath path, PathListener.Mode mode)
    {
        if (l == null) {
            throw new IllegalArgumentException("Listener must be non-null.");
        }
        if (path == null) {
            throw new IllegalArgumentException("Path must be non-null.");
        }
        if (mode == null) {
            throw new IllegalArgumentException("Mode must be non-null.");
        }

        // One native listener exists per (path, mode) key. It is registered only when the key gets
        // its first Java listener, and later listeners share it.
        if (isOpen) {
            NativeFileSystem.PathListenerKey key =
                    new NativeFileSystem.PathListenerKey(path, toNative(mode));
            CopyOnWriteArraySet<PathListener> listeners = mPathListeners.get(key);
            if (listeners == null) {
                mNativeFileSystem.setPathListener(key, new NativeFileSystem.PathListener() {
                    @Override
                    public void onPathChange(NativeFileSystem.PathListenerKey key) {
                        pathCallback(key);
                    }
                });
                listeners = new CopyOnWriteArraySet<PathListener>();
                mPathListeners.put(key, listeners);
            }
            listeners.add(l);
        }
    }

    /**
     * Unregisters a {@link PathListener} for the given path and mode.
     *
     * @see #addPathListener
     */
    public synchronized void removePathListener(
            PathListener l, DbxPath path, PathListener.Mode mode)
    {
        if (l == null) {
            throw new IllegalArgumentException("Listener must be non-null.");
        }
        if (path == null) {
            throw new IllegalArgumentException("Path must be non-null.");
        }
        if (mode == null) {
            throw new IllegalArgumentException("Mode must be non-null.");
        }

        if (isOpen) {
            NativeFileSystem.PathListenerKey key =
                    new NativeFileSystem.PathListenerKey(path, toNative(mode));
            CopyOnWriteArraySet<PathListener> listeners = mPathListeners.get(key);
            if (listeners != null) {
                listeners.remove(l);
                // The native listener is cleared (set to null) only when the last Java listener
                // for its key goes away.
                if (listeners.isEmpty()) {
                    mPathListeners.remove(key);
                    mNativeFileSystem.setPathListener(key, null);
                }
            }
        }
    }

    /**
     * Unregisters the given {@link PathListener} from every path and mode
     * it was registered for.
     *
     * @param l The listener to remove.
     */
    public synchronized void removePathListenerForAll(PathListener l) {
        if (l == null) {
            throw new IllegalArgumentException("Listener must be non-null.");
        }

        // Removing through the iterator keeps the HashMap iteration valid. Keys where l was not
        // registered are left untouched because of the short-circuit.
        Iterator<Map.Entry<NativeFileSystem.PathListenerKey,
                           CopyOnWriteArraySet<PathListener>>> it
                = mPathListeners.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<NativeFileSystem.PathListenerKey,
                      CopyOnWriteArraySet<PathListener>> entry = it.next();
            Set<PathListener> listeners = entry.getValue();
            if (listeners.remove(l) && listeners.isEmpty()) {
                it.remove();
                mNativeFileSystem.setPathListener(entry.getKey(), null);
            }
        }
    }

    /**
     * Lists the contents of the folder <tt>path</tt>, waiting for the first
     * sync if it hasn't happened yet.
     */
    public List<DbxFileInfo> listFolder(DbxPath path) throws DbxException {
        // A failed first sync is logged and swallowed, so listing falls back to cached data.
        // Errors from listFolder itself still propagate.
        try {
            mNativeFileSystem.awaitFirstSync();
        } catch (DbxException e) {
            // Fall back to the cached contents if the first sync fails.
            mLog.w(TAG, "First sync failed.  Listing folder with cached contents.");
        }
        return mNativeFileSystem.listFolder(path);
    }

    /**
     * Gets information about the metadata at <tt>path</tt>.
     *
     * @throws DbxException.NotFound if nothing exists at <tt>path</tt>
     */
    public DbxFileInfo getFileInfo(DbxPath path) throws DbxException {
        // A null result means nothing exists at path. exists, isFile and isFolder treat null as
        // false instead of throwing.
        DbxFileInfo info = mNativeFileSystem.getFileInfo(path);
        if (info == null) {
            throw new DbxException.NotFound("Cannot get file info; file does not exist.");
        }
        return info;
    }

    /**
     * Returns true if the path exists.
     */
    public boolean exists(DbxPath path) throws DbxException {
        DbxFileInfo info = mNativeFileSystem.getFileInfo(path);
        return (info != null);
    }

    /**
     * Returns true if the object at the path is a file.
     */
    public boolean isFile(DbxPath path) throws DbxException {
        DbxFileInfo info = mNativeFileSystem.getFileInfo(path);
        return (info != null) && (!info.isFolder);
    }

    /**
     * Returns true if the object at the path is a folder.
     */
    public boolean isFolder(DbxPath path) throws DbxException {
        DbxFileInfo info = mNativeFileSystem.getFileInfo(path);
        return (info != null) && (info.isFolder);
    }

    /**
     * Opens an existing file at <tt>path</tt>, preferring the cached version.
     *
     * @see #open(DbxPath, CreatePref, RevPref)
     */
    public DbxFile open(DbxPath path) throws DbxException {
        // OPEN_EXISTING with PREFER_CACHED sets no open flags, so this passes 0.
        return open(path, CreatePref.OPEN_EXISTING, RevPref.PREFER_CACHED);
    }

    /**
     * Creates a new file at <tt>path</tt> and opens it.
     */
    public DbxFile create(DbxPath path) throws DbxException {
        return open(path, CreatePref.CREATE_NEW, RevPref.PREFER_CACHED);
    }

    /**
     * General open with arguments for determining how to open the file.
     *
     * @param path Path to the file.
     * @param createPref Whether to open an existing file, create a new one, or either.
     * @param revPref Which version of the content to prefer.
     * @see #create(DbxPath)
     * @see #open(DbxPath)
     */
    DbxFile open(DbxPath path, CreatePref createPref, RevPref revPref) throws DbxException {
        // Each call builds a new DbxFile on the shared native file system.
        return new DbxFile(mNativeFileSystem, path, makeFileOpenFlags(createPref, revPref));
    }

    /**
     * Opens a thumbnail of the given image file in the requested size and
     * format.
     */
    public DbxFile openThumbnail(DbxPath sourceFilePath, ThumbSize size, ThumbFormat format)
        throws DbxException
    {
        // The flags combine exactly one size bit and one format bit.
        return new DbxFile(mNativeFileSystem, sourceFilePath,
                           makeThumbnailOpenFlags(size, format));
    }

    /**
     * Creates a folder at <tt>folderPath</tt>, along with any missing parent
     * folders.
     */
    public void createFolder(DbxPath folderPath) throws DbxException {
        mLog.d(TAG, "Creating folder: " + folderPath.log());
        mNativeFileSystem.createFolders(folderPath);
    }

    /**
     * Deletes the file or folder at <tt>path</tt> recursively.
     */
    public void delete(DbxPath path) throws DbxException {
        mLog.d(TAG, "Deleting: " + path.log());
        mNativeFileSystem.recursiveDelete(path);
    }

    /**
     * Moves the file or folder at <tt>fromPath</tt> to <tt>toPath</tt>
     * recursively.
     */
    public void move(DbxPath fromPath, DbxPath toPath) throws DbxException {
        mLog.d(TAG, "Moving: " + fromPath.log() + " -> " + toPath.log());
        mNativeFileSystem.recursiveMove(fromPath, toPath);
    }

    /**
     * Fetches a share link for the file or folder at <tt>path</tt>. If
     * <code>minimizeLink</code> is true, a shortened link is requested.
     */
    public URL fetchShareLink(DbxPath path, boolean minimizeLink) throws DbxException {
        mLog.d(TAG, "Fetching share link: " + path.log());
        return mNativeFileSystem.fetchShareLink(path, minimizeLink);
    }

    private void syncStatusCallback(NativeFileSystem nativeFileSystem) {
        // Maps status to tracker state: any transfer in progress gives FOREGROUND; otherwise
        // active sync gives BACKGROUND; otherwise IDLE. If the status cannot be read, the tracker
        // keeps its previous state, but listeners below are still notified.
        synchronized (mStatusUpdateLock) {
            try {
                DbxSyncStatus status = nativeFileSystem.getSyncStatus();
                DbxSyncService.ActivityTracker.State newState =
                        DbxSyncService.ActivityTracker.State.IDLE;
                if (status.anyInProgress()) {
                    newState = DbxSyncService.ActivityTracker.State.FOREGROUND;
                } else if (status.isSyncActive) {
                    newState = DbxSyncService.ActivityTracker.State.BACKGROUND;
                }
                mActivityTracker.setState(newState);
            } catch (DbxException e) {
                mLog.e(TAG, "Failed to get sync status in callback.", e);
            }
        }

        // The CopyOnWriteArraySet iterator is a snapshot, so no lock is needed.
        final Iterator<SyncStatusListener> postListeners = mSyncStatusListeners.iterator();

        // Listeners run on the user callback thread, not on the thread that reported the native
        // change.
        CoreAndroidUtil.postUserCallback(new Runnable() {
            public void run() {
                while (postListeners.hasNext()) {
                    postListeners.next().onSyncStatusChange(DbxFileSystem.this);
                }
            }
        });
    }

    // run this on callback thread
    private void pathCallback(NativeFileSystem.PathListenerKey key) {
        // Read mPathListeners under the lock; the listeners are invoked later
        // on the user callback thread.
        final Iterator<PathListener> postListeners;
        final DbxPath postPath;
        final PathListener.Mode postMode;
        final Runnable postRunnable;
        synchronized (this) {
            // Snapshot iterator taken under the lock. Later removals do not affect this
            // notification.
            CopyOnWriteArraySet<PathListener> listeners = mPathListeners.get(key);
            // No listener is left for this key once it was removed or the map was cleared.
            if (listeners == null) return;
            postListeners = listeners.iterator();
            postPath = key.path;
            // Converts the key's native mode back to the public enum reported to listeners.
            postMode = fromNativePathListenerMode(key.nativeMode);
            postRunnable = new Runnable() {
                @Override
                public void run() {
                    while (postListeners.hasNext()) {
                        postListeners.next().onPathChange(DbxFileSystem.this, postPath, postMode);
                    }
                }
            };
        }
        CoreAndroidUtil.postUserCallback(postRunnable);
    }

    // synchronized on this
    private int toNative(PathListener.Mode mode) {
        // Must stay the exact inverse of fromNativePathListenerMode: PATH_ONLY 0, PATH_OR_CHILD 1,
        // PATH_OR_DESCENDANT 2.
        switch (mode) {
            case PATH_ONLY:
                return 0;
            case PATH_OR_CHILD:
                return 1;
            case PATH_OR_DESCENDANT:
                return 2;
            default:
                throw mLog.logAndThrow(TAG,
                        new DbxRuntimeException.IllegalArgument("Unhandled PathListener.Mode: " + mode));
        }
    }

    // Run on callback thread; synchronized on this
    private PathListener.Mode fromNativePathListenerMode(int nativeMode) {
        switch (nativeMode) {
            case 0:
                return PathListener.Mode.PATH_ONLY;
            case 1:
                return PathListener.Mode.PATH_OR_CHILD;
            case 2:
                return PathListener.Mode.PATH_OR_DESCENDANT;
            default:
                throw mLog.logAndThrow(TAG,
                        new DbxRuntimeException.IllegalArgument("Unhandled native path listener mode: " + nativeMode));
        }
    }

    /**
     * OPEN_EXISTING and PREFER_CACHED add no bits. For example, CREATE_NEW with PREFER_CACHED
     * yields FILE_OPEN_CREATE_EXCL alone.
     */
    private int makeFileOpenFlags(CreatePref createPref, RevPref revPref) {
        int output = 0;
        switch (createPref) {
            case OPEN_EXISTING: break;
            case CREATE_NEW:
                output |= NativeFileSystem.FILE_OPEN_CREATE_EXCL;
                break;
            case OPEN_OR_CREATE:
                output |= 1;
                break;
            default:
                throw mLog.logAndThrow(TAG,
                        new DbxRuntimeException.IllegalArgument("Unknown CreatePref value."));
        }
        switch (revPref) {
            case PREFER_LATEST:
                output |= 4;
                break;
            case PREFER_CACHED:
                break;
            default:
                throw mLog.logAndThrow(TAG,
                        new DbxRuntimeException.IllegalArgument("Unknown CreatePref value."));
        }
        return output;
    }

    /**
     * For example, M with PNG yields FILE_OPEN_THUMB_M | FILE_OPEN_THUMB_PNG.
     */
    private int makeThumbnailOpenFlags(ThumbSize size, ThumbFormat format) {
        int flags= 0;
        switch (size) {
            case XS:
                flags |= NativeFileSystem.FILE_OPEN_THUMB_XS;
                break;
            case S:
                flags |= NativeFileSystem.FILE_OPEN_THUMB_S;
                break;
            case M:
                flags |= NativeFileSystem.FILE_OPEN_THUMB_M;
                break;
            case L:
                flags |= NativeFileSystem.FILE_OPEN_THUMB_L;
                break;
            case XL:
                flags |= NativeFileSystem.FILE_OPEN_THUMB_XL;
                break;
            default:
                throw mLog.logAndThrow(TAG,
                        new DbxRuntimeException.IllegalArgument("Unknown ThumbSize value."));
        }
        switch (format) {
            case JPG:
                flags |= NativeFileSystem.FILE_OPEN_THUMB_JPG;
                break;
            case PNG:
                flags |= NativeFileSystem.FILE_OPEN_THUMB_PNG;
                break;
            default:
                throw mLog.logAndThrow(TAG,
                        new DbxRuntimeException.IllegalArgument("Unknown ThumbFormat value."));
        }
        return flags;
    }

    @Override
    CoreClient.Factory<? extends CoreClient> getFactory() {
        return FACTORY;
    }

    /**
     * Uses its own cache directory tag, keeping its cache apart from instances built by Factory.
     */
    private static class ChooserFactory extends CoreClient.Factory<DbxFileSystem> {
        public String getCacheDirTag() {
            return "chooser_filesystem";
        }

        public DbxFileSystem create(DbxAccount acct, NativeApp app, File cacheDir) throws DbxException {
            EnumSet<NativeFileSystem.ClientFlags> flags =
                    EnumSet.of(NativeFileSystem.ClientFlags.PARTIAL_METADATA,
                               NativeFileSystem.ClientFlags.ALLOW_FULL_DROPBOX);
            return new DbxFileSystem(acct, app, cacheDir, flags);
        }
    }

    private static class Factory extends CoreClient.Factory<DbxFileSystem> {
        public String getCacheDirTag() {
            return null;
        }

        public DbxFileSystem create(DbxAccount acct, NativeApp app, File cacheDir) throws DbxException {
            // Built with no client flags, unlike ChooserFactory.
            return new DbxFileSystem(acct, app, cacheDir,
                    EnumSet.noneOf(NativeFileSystem.ClientFlags.class));
        }
    }

    /**
     * Package-private, as is the open overload that takes them. Public callers get only open
     * (existing, cached) and create (new, cached).
     */
    enum RevPref {
        PREFER_LATEST,
        PREFER_CACHED
    }

    enum CreatePref {
        OPEN_EXISTING,
        CREATE_NEW,
        OPEN_OR_CREATE
    }
}
