/*
 * Manages the datastores of one account, local or linked, by delegating to a
 * NativeDatastoreManager whose database is datastoresv0.db inside the client cache directory.
 * Instances come only from the private Factory, which is passed to the account's getClient: create
 * builds one from a NativeApp and createLocal from a NativeEnv. The mIsOpen flag, guarded by this
 * object's monitor, gates listener registration and makes shutdown run once. Native code calls
 * statusCallback to push its activity state to the sync-service tracker, and listCallback to
 * notify ListListeners; the native list callback is switched on only while at least one listener
 * is registered.
 */
package com.dropbox.sync.android;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class DbxDatastoreManager extends CoreClient {

    private static String TAG = DbxDatastoreManager.class.getName();

    private static String DATASTORES_CACHE_TAG = "datastores";
    public static String DEFAULT_DATASTORE_ID = "default";

    /**
     * Single shared factory instance, passed to getClient and hasClient and returned by
     * getFactory, so every call refers to the same object.
     */
    private static final Factory FACTORY = new Factory();

    private final NativeDatastoreManager mNativeDatastoreManager;

    /**
     * Serializes statusCallback so concurrent status updates reach the activity tracker one at a
     * time; it is separate from the monitor on this, so status updates never wait for shutdown or
     * migration.
     */
    private final Object mStatusUpdateLock = new Object();
    private final DbxSyncService.ActivityTracker mActivityTracker;

    /**
     * Copy-on-write, so listCallback can iterate a snapshot without a lock while the synchronized
     * add and remove methods change the set.
     */
    private final CopyOnWriteArraySet<ListListener> mListListeners = new CopyOnWriteArraySet<ListListener>();

    /**
     * Set true by the constructors and false once by shutDown; while false, addListListener and
     * removeListListener do nothing.
     */
    private boolean mIsOpen = false;

    public interface ListListener {
        public void onDatastoreListChange(DbxDatastoreManager manager);
    }

    private DbxDatastoreManager(DbxAccount acct, NativeApp app, File cacheDir)
        throws DbxException
    {
        super(acct, cacheDir);

        mActivityTracker = new DbxSyncService.ActivityTracker(acct.getCoreAccountManager().getAppContext());

        mNativeDatastoreManager =
            new NativeDatastoreManager(app, this, cacheDir.getPath()+"/datastoresv0.db");
        mIsOpen = true;
        // Pushes the native manager's current activity state to the tracker immediately instead of
        // waiting for the first status call from native code.
        statusCallback(mNativeDatastoreManager);
    }

    /**
     * Local variant, identical except that the native manager is built from a NativeEnv instead of
     * a NativeApp.
     */
    private DbxDatastoreManager(DbxAccount acct, NativeEnv env, File cacheDir)
        throws DbxException
    {
        super(acct, cacheDir);
        mActivityTracker = new DbxSyncService.ActivityTracker(acct.getCoreAccountManager().getAppContext());

        mNativeDatastoreManager = new NativeDatastoreManager(env, this, cacheDir.getPath()+"/datastoresv0.db");
        mIsOpen = true;
        statusCallback(mNativeDatastoreManager);
    }

    //---------------------------------------------------
    // LIFECYCLE METHODS
    //---------------------------------------------------

    public static DbxDatastoreManager forAccount(DbxAccount acct)
        throws DbxException.Unauthorized
    {
        // Obtains the manager through the account using FACTORY; the declared Unauthorized
        // exception propagates to the caller.
        return acct.getClient(FACTORY);
    }

    public static DbxDatastoreManager localManager(DbxAccountManager acctMgr) {
        try {
            DbxAccount localAccount = acctMgr.getAccountManager().getLocalAccount();
            return localAccount.getClient(FACTORY);
        } catch (DbxException.Unauthorized e) {
            // An unauthorized local account is treated as unrecoverable, so the checked exception
            // is converted instead of being declared.
            throw CoreAssert.unrecoverable("Local datastore manager is unauthorized.", e);
        }
    }

    /**
     * Migrates the current local datastore manager to a target account. If this succeeds, the
     * current datastore manager is shut down. The returned datastore manager will be linked to
     * the target account.
     *
     * @throws DbxRuntimeException BadState If the system is in an unexpected state, as documented.
     * @throws DbxException when an error occurs with the destination datastore manager.
     */
    public DbxDatastoreManager migrateToAccount(DbxAccount acct) throws DbxException {
        // Holding this monitor keeps shutDown and listener changes from running while the cache
        // directory is being moved.
        synchronized (this) {
            if (!isLocal()) {
                throw new DbxRuntimeException.BadState(
                    "Current DbxDatastoreManager must be local to migrate.");
            }

            // Checks run in order: the target must be non-null, non-local and linked, then
            // different from this account, then free of its own datastore manager.
            if (acct == null || acct.isLocal() || !acct.isLinked()) {
                throw new DbxRuntimeException.IllegalArgument(
                    "Migration requires a linked target account");
            }
            else if (mAcct.equals(acct)) {
                throw new DbxRuntimeException.BadState(
                    "Cannot migrate to the same account.");
            }
            else if (acct.hasClient(FACTORY)) {
                throw new DbxRuntimeException.BadState(
                    "Can't link to an account with an active datastore manager.");
            }

            // There are some things outside of our control, but we should at least check for
            // datastores that we know are open in this process.
            if (!mNativeDatastoreManager.allDatastoresClosed()) {
                throw new DbxRuntimeException.BadState(
                    "Can't migrate datastore manager when datastores are open.");
            }

            File localRoot = acct.getCacheDirForLocalClient(DATASTORES_CACHE_TAG);
            File targetRoot = acct.getCacheDirForClient(DATASTORES_CACHE_TAG);
            // Any existing datastore cache of the target is deleted first so the rename below has
            // a free destination.
            if (targetRoot.exists() && !CoreFileUtil.recursiveDelete(targetRoot)) {
                throw new DbxRuntimeException.System(
                    "Unable to delete Datastore cache before migration.");
            }

            if (!localRoot.renameTo(targetRoot)) {
                throw new DbxRuntimeException.System("Unable to migrate Datastore cache.");
            }
            // Shutdown happens only after the rename succeeds; on any earlier failure this local
            // manager stays open and usable.
            shutDown();
        }

        // Runs outside the lock and creates a fresh manager for the target account through
        // FACTORY.
        return forAccount(acct);
    }

    /**
     * Runs the same once-only shutdown when the object is garbage-collected.
     */
    protected void finalize() {
        shutDown(false /* unlinked */);
    }

    public void shutDown() {
        shutDown(false /* unlinked */);
    }

    /**
     * unlinked is passed on to the native shutdown; the public shutDown and finalize always pass
     * false.
     */
    void shutDown(boolean unlinked) {
        synchronized (this) {
            // Repeated calls return here, so the native shutdown and onClientStopped run at most
            // once.
            if (!mIsOpen) {
                return;
            }
            mIsOpen = false;
            mAcct.getLogger().i(TAG, "Closing " + (isLocal() ? "local " : "") +
                "DbxDatastoreManager for uid='" + mAcct.getUserId() + "'.");

            // Native list callbacks are turned off and listeners cleared before the native manager
            // shuts down.
            mNativeDatastoreManager.setListCallbackEnabled(false);
            mListListeners.clear();

            mNativeDatastoreManager.shutDown(unlinked);

            mAcct.onClientStopped(this);
        }
        // Outside the lock, the tracker is set idle after the native manager has stopped; calls on
        // an already closed manager return before reaching this.
        mActivityTracker.setState(DbxSyncService.ActivityTracker.State.IDLE);
    }

    /**
     * Reads the native state rather than mIsOpen.
     */
    public synchronized boolean isShutDown() {
        return !mNativeDatastoreManager.isInitialized();
    }

    //---------------------------------------------------
    // API METHODS
    //---------------------------------------------------

    @Override
    public DbxAccount getAccount() {
        // The local account is hidden from callers, so null is returned for it.
        return mAcct.isLocal() ? null : mAcct;
    }

    public boolean isLocal() {
        return mAcct.isLocal();
    }

    public Set<DbxDatastoreInfo> listDatastores() throws DbxException {
        // Copies the values into a new HashSet, so equal infos collapse into one and the caller
        // may modify the result.
        return new HashSet<DbxDatastoreInfo>(listDatastoreInfo().values());
    }

    public Map<String,DbxDatastoreInfo> listDatastoreInfo() throws DbxException {
        return mNativeDatastoreManager.listDatastoreInfo();
    }

    public DbxDatastore openDatastore(String id) throws DbxException {
        // The id is validated by DbxDatastore.checkId before it reaches native code.
        return new DbxDatastore(this, id,
            mNativeDatastoreManager.openDatastore(DbxDatastore.checkId(id)));
    }

    public DbxDatastore openOrCreateDatastore(String id) throws DbxException {
        return new DbxDatastore(this, id,
            mNativeDatastoreManager.openOrCreateDatastore(DbxDatastore.checkId(id)));
    }

    public DbxDatastore openDefaultDatastore() throws DbxException {
        return openOrCreateDatastore(DEFAULT_DATASTORE_ID);
    }

    /**
     * No id is supplied; the wrapper takes its id from the newly created native datastore.
     */
    public DbxDatastore createDatastore() throws DbxException {
        NativeDatastore nds = mNativeDatastoreManager.createDatastore();
        return new DbxDatastore(this, nds.getId(), nds);
    }

    public void deleteDatastore(String id) throws DbxException {
        mNativeDatastoreManager.deleteDatastore(DbxDatastore.checkId(id));
    }

    public void uncacheDatastore(String id) throws DbxException {
        mNativeDatastoreManager.uncacheDatastore(DbxDatastore.checkId(id));
    }

    public synchronized void addListListener(ListListener l) {
        if (l == null) {
            throw new NullPointerException("Listener must be non-null.");
        }

        if (mIsOpen) {
            // The native list callback is enabled when the first listener arrives; after shutdown,
            // registration is silently ignored.
            if (mListListeners.isEmpty()) {
                mNativeDatastoreManager.setListCallbackEnabled(true);
            }
            mListListeners.add(l);
        }
    }

    public synchronized void removeListListener(ListListener l) {
        if (l == null) {
            throw new NullPointerException("Listener must be non-null.");
        }

        if (mIsOpen) {
            // Callbacks are disabled only when this removal empties a previously non-empty set;
            // removing an absent listener leaves them as they were.
            boolean wasEmpty = mListListeners.isEmpty();
            mListListeners.remove(l);
            if (!wasEmpty && mListListeners.isEmpty()) {
                mNativeDatastoreManager.setListCallbackEnabled(false);
            }
        }
    }

    //---------------------------------------------------
    // CALLBACKS
    //---------------------------------------------------

    // Calls up from native
    void statusCallback(NativeDatastoreManager ndsm) {
        synchronized (mStatusUpdateLock) {
            mActivityTracker.setState(ndsm.getActivityState());
        }
    }

    // Calls up from native
    void listCallback(NativeDatastoreManager ndsm) {
        // The iterator is a snapshot taken now: listeners added later miss this change, and
        // listeners removed afterwards are still notified.
        final Iterator<ListListener> postListeners = mListListeners.iterator();
        if (postListeners.hasNext()) {
            // Notification is posted through CoreAndroidUtil.postUserCallback instead of running
            // on the calling native thread; nothing is posted when there are no listeners.
            CoreAndroidUtil.postUserCallback(new Runnable() {
                @Override
                public void run() {
                    while (postListeners.hasNext()) {
                        ListListener l = postListeners.next();
                        l.onDatastoreListChange(DbxDatastoreManager.this);
                    }
                }
            });
        }
    }

    //---------------------------------------------------
    // CLIENT METHODS
    //---------------------------------------------------

    @Override
    CoreClient.Factory<? extends CoreClient> getFactory() {
        return FACTORY;
    }

    //---------------------------------------------------
    // FACTORY
    //---------------------------------------------------

    static private class Factory extends
        CoreClient.Factory<DbxDatastoreManager> {

        @Override
        public String getCacheDirTag() {
            return DATASTORES_CACHE_TAG;
        }

        @Override
        public DbxDatastoreManager create(DbxAccount acct, NativeApp app, File cacheDir)
            throws DbxException
        {
            return new DbxDatastoreManager(acct, app, cacheDir);
        }

        @Override
        public DbxDatastoreManager createLocal(DbxAccount acct, NativeEnv env, File cacheDir)
            throws DbxException
        {
            return new DbxDatastoreManager(acct, env, cacheDir);
        }
    }
}
