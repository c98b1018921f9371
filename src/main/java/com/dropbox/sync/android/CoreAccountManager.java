package com.dropbox.sync.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dropbox.client2.android.AuthActivity;
import com.dropbox.ledger.android.Ledger;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Maintains our list of linked accounts (based on token store).
 *
 * <p> Cache directory structure:
 *   Files:
 *     DropboxSyncCache/<app key>/<userId>-account = account
 *     DropboxSyncCache/<app key>/<userId>-<client tag> = client
 *     DropboxSyncCache/<app key>/local-<client tag> = local client
 *
 *     A dash is used as the separator between the prefix and suffix.
 * </p>
 */
class CoreAccountManager {
    /**
     * Also used as the log tag by the nested storage class, so its messages carry the outer class
     * name.
     */
    private static final String TAG = CoreAccountManager.class.getName();

    private static final String CACHE_SUBDIR_NAME = "DropboxSyncCache";
    private static final String LOG_SUBDIR_NAME = "logs";
    private static final String TEMP_SUBDIR_NAME = "Temp";
    private static final String LEDGER_SUBDIR_NAME = "Ledger_Logfiles";
    private static final String LOCAL_DATASTORE_NAME = "local-datastores";
    
    private static final char CACHE_DIR_PREFIX_SEPARATOR = '-';

    /**
     * loadAccounts removes these names from the unclaimed set before sweeping, so they are never
     * deleted as leftover account directories.
     */
    private static final List<String> RESERVED_CACHE_DIR_NAMES = Arrays.asList(
            LOG_SUBDIR_NAME, TEMP_SUBDIR_NAME, LEDGER_SUBDIR_NAME, LOCAL_DATASTORE_NAME);

    private static final String PREFS_NAME = "CoreAccountManager-preferences";
    
    public static interface AccountListener {
        /**
         * @param account The account. Try <code>account.isLinked()</code> 
         *        to determine whether this account was linked or unlinked 
         *        this time.
         */
        public void onLinkedAccountChange(DbxAccount account);
    }

    interface AccountStorageProvider {
        /**
         * Returns list of persistent accounts.
         *
         * @param appKey app key that must match the one stored in persistent store, or we assume the store is empty.
         * @param acctMgr AccountManager instance
         * @param config Config
         */
        List<DbxAccount> getAccounts(String appKey, CoreAccountManager acctMgr, CoreConfig config);

        /**
         * Saves list of persistent accounts and app key.
         *
         * @param appKey new app key
         * @param accounts new list of accounts
         */
        void setAccounts(String appKey, List<DbxAccount> accounts);
    }

    static class SharedPreferencesAccountStorage implements AccountStorageProvider {
        private final SharedPreferences mPrefs;
        private final CoreLogger mLog;

        private static final String PREFKEY_APPKEY = "app_key";
        private static final String PREFKEY_ACCOUNTS = "accounts";

        public SharedPreferencesAccountStorage(SharedPreferences prefs, CoreLogger log) {
            mPrefs = prefs;
            mLog = log;
        }

        @Override
        public List<DbxAccount> getAccounts(String appKey, CoreAccountManager acctMgr,
                                            CoreConfig config) {
            List<DbxAccount> accounts = new ArrayList<DbxAccount>();
            String persistentAppKey = mPrefs.getString(PREFKEY_APPKEY, null);
            // The constructor's saveAccounts then clears the preferences and writes the new key,
            // so accounts under the old key are discarded permanently.
            if (persistentAppKey == null || !persistentAppKey.equals(appKey)) {
                // either Prefs have never been saved, or app was updated to use new app key.
                // either way, we aren't loading any accounts (and are thus invalidating cached
                // accounts with old app key).
                return accounts;
            }
            String strAccounts = mPrefs.getString(PREFKEY_ACCOUNTS, null);
            if (strAccounts == null) {
                // no persistent accounts
                return accounts;
            }
            try {
                JSONArray jsonAccounts = new JSONArray(strAccounts);
                for (int i = 0; i < jsonAccounts.length(); i++) {
                    try {
                        // A bad entry skips only that account; the others still load.
                        DbxAccount acct = DbxAccount.fromJSON(acctMgr, config, jsonAccounts.getJSONObject(i));
                        accounts.add(acct);
                    } catch (JSONException e) {
                        // assume malformed account. log & skip.
                        mLog.e(TAG, "Ignoring malformed account in persistent linked "
                                + "accounts set: ", e);
                    } catch (DbxAccount.ObsoleteDataException ex) {
                        // assume user should go through the link flow again and skip
                        mLog.w(TAG, "Ignoring account with obsolete data: " + ex);
                    } catch (DbxException e) {
                        // some other error of loading account
                        mLog.e(TAG, "Ignoring persistent account with load error: ", e);
                    }
                }
            } catch (JSONException e) {
                // An unparseable array yields an empty list, and the next save overwrites the
                // stored data.
                mLog.e(TAG, "Error parsing persistent credentials: ", e);
            }
            return accounts;
        }

        @Override
        public void setAccounts(String appKey, List<DbxAccount> accounts) {
            SharedPreferences.Editor ed = mPrefs.edit();
            // Clearing first makes the stored keys exactly the app key plus this list, with no
            // stale entries left behind.
            ed.clear();
            ed.putString(PREFKEY_APPKEY, appKey);
            JSONArray jsonAccounts = new JSONArray();
            for (DbxAccount acct : accounts) {
              jsonAccounts.put(acct.toJSON());
            }
            ed.putString(PREFKEY_ACCOUNTS, jsonAccounts.toString());
            // commit writes synchronously; its boolean result is not checked.
            ed.commit();
        }
    }

    private final Ledger mLedger;
    private CoreLogger mLog = CoreLogger.getGlobal();
    private final NativeLib mNativeLib;
    private final Context mAppContext;
    private final CoreConfig mConfig;
    private final String mAppKey;
    private final File mCacheDir;

    // A linked account maps to an actual account on db.com.  user ID -> account
    private final LinkedHashMap<String, DbxAccount> mLinkedAccounts;

    
    // A locally-unlinked account is one that was unlinked before we were able to let the
    // server know about its deletion (e.g., because it happened while the app was paused and the
    // process was killed).  Each item in this list represents an account that we should
    // notify the server about at some point.
    private final Set<DbxAccount> mLocallyUnlinkedAccounts;

    // account listeners
    private final CopyOnWriteArraySet<AccountListener> mAcctListeners;

    // local unlinked account for when user doesn't link with any dropbox accounts
    private DbxAccount mLocalAccount;
    
    // Provides persistence for account information.
    private final AccountStorageProvider mAcctStorage;

    CoreAccountManager(Context appContext, CoreConfig conf, AccountStorageProvider acctStorage)
    {
        mAppContext = appContext;
        
        mConfig = conf;
        mAppKey = conf.publicConfig.appKey;

        File globalCacheRoot = appContext.getDir(CACHE_SUBDIR_NAME, Context.MODE_PRIVATE);
        mCacheDir = prepCacheDir(globalCacheRoot, conf.publicConfig.appKey);
        // The temp and log directories live inside mCacheDir, so it must be prepared first.
        mNativeLib = initNativeLib(new File(mCacheDir, TEMP_SUBDIR_NAME),
                                   new File(mCacheDir, LOG_SUBDIR_NAME));
        
        mLinkedAccounts = new LinkedHashMap<String, DbxAccount>();
        mLocallyUnlinkedAccounts = new HashSet<DbxAccount>();

        mAcctListeners = new CopyOnWriteArraySet<AccountListener>();

        mAcctStorage = acctStorage;

        // The ledger has to exist before the global logger is initialized, because the logger is
        // given it. mLog is re-read right after that, since earlier messages go to the previous
        // global logger.
        if (conf.publicConfig.enableLedger) {
            mLedger = initLedger();
        }
        else {
            mLedger = null;
        }

        CoreLogger.globalInitialize(appContext, conf, mLedger);
        mLog = CoreLogger.getGlobal();

        CoreBackgroundProcessor.getInstance().setContext(appContext);

        AuthActivity.setSecurityProvider(new AuthActivity.SecurityProvider() {
            @Override
            public SecureRandom getSecureRandom() {
                return CoreSecurity.getSecureRandom();
            }
        });

        // Order matters: load, then rewrite storage, so entries dropped while loading (malformed,
        // obsolete, duplicate, stale app key) are removed for good, then queue the pending server
        // unlinks.
        loadAccounts();
        saveAccounts();
        scheduleLocallyUnlinkedAccounts();
    }

    private Ledger initLedger() {
        if (mLedger != null) {
            throw new DbxRuntimeException.BadState("Ledger already initialized!");
        }
        Ledger.Builder ledgerBuilder = Ledger.newBuilder();
        ledgerBuilder.setFlushInterval(86400); // 24 hr (24 * 60 * 60)
        ledgerBuilder.setLogfileSize(1024 * 1024); // 1 MB

        String log_dir = mCacheDir.getAbsolutePath() + File.separator + LEDGER_SUBDIR_NAME;
        ledgerBuilder.setLogfileDirectory(log_dir);

        SharedPreferences sharedPrefs = mAppContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        // Each ledger initialization bumps the session id (the first one is 1). The UUID is
        // generated once and reused afterwards.
        int session_id = sharedPrefs.getInt("log_session_id", 0) + 1;
        String uuid = sharedPrefs.getString("log_UUID", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            editor.putString("log_UUID", uuid);
        }

        editor.putInt("log_session_id", session_id);
        editor.commit();

        NativeEnv.Config envConfig = new NativeEnv.Config(mAppContext, mConfig, /* no account manager */ null);

        LedgerUrlCallbackImpl urlCallback =
                new LedgerUrlCallbackImpl(
                        mConfig.publicConfig.appPlatform,   // client
                        envConfig.logSystemModel,           // model
                        envConfig.logSystemVersion,         // version
                        envConfig.logAppVersion,            // version_code
                        envConfig.logSystemManufacturer,    // make
                        envConfig.logDeviceId,              // device_id
                        Integer.toString(session_id),       // session_id
                        uuid);                              // uid
        ledgerBuilder.setLedgerURLCallback(urlCallback);

        mLog.d("LEDGER_INIT", "Ledger configured to upload to: " + urlCallback.getUploadUrl(-1));
        return ledgerBuilder.build();
    }

    Ledger getLedger() {
        return mLedger;
    }

    private NativeLib initNativeLib(File tempDir, File logDir) {
        // Wipe existing temp files, if any. They may be left over from a crash.
        CoreFileUtil.recursiveDelete(tempDir);
        CoreFileUtil.prepCacheDirectory(tempDir);

        NativeLib nl = NativeLib.getInstance();
        try {
            nl.setTempDir(tempDir);
            nl.setLogDir(logDir.toString());
        }
        catch (DbxException e) {
            throw mLog.logAndThrow(TAG, new DbxRuntimeException.System("Failed to set temp dir.", e));
        }
        return nl;
    }

    public DbxConfig getConfig() {
        return mConfig.publicConfig;
    }

    CoreConfig getCoreConfig() {
        return mConfig;
    }

    File getCacheDirForClient(String userId, String clientTag) {
        String dirName = userId;
        // For example, user "123" with tag "abc" gives "123-abc"; a null tag gives just "123".
        if (clientTag != null) dirName += "" + CACHE_DIR_PREFIX_SEPARATOR + clientTag;
        return new File(mCacheDir, dirName);
    }

    File getCacheDirForAccount(String userId) {
        // For example, user "123" gives "123-account".
        return new File(mCacheDir, userId + CACHE_DIR_PREFIX_SEPARATOR + "account");
    }

    File getCacheDirForLocalClient(String clientTag) {
        String dirName = "local";
        if (clientTag != null) dirName += "" + CACHE_DIR_PREFIX_SEPARATOR + clientTag;
        return new File(mCacheDir, dirName);
    }

    private String getCacheDirPrefixForAccount(DbxAccount acct) {
        String prefix = acct.getUserId();
        // The local account has no user ID. "local" is the same prefix getCacheDirForLocalClient
        // uses.
        if (prefix == null) prefix = "local";
        return prefix;
    }

    Context getAppContext() {
        return mAppContext;
    }

    NativeLib getNativeLib() {
        return mNativeLib;
    }

    public void startLink(Activity activity, int requestCode) {
        mLog.i(TAG, "Requesting link for a Dropbox new account.");

        // When the check fails, no auth activity is started and the caller gets no result for
        // requestCode.
        if (AuthActivity.checkAppBeforeAuth(activity, mConfig.publicConfig.appKey, /*alwaysShowUnlinkedToast=*/false)) {
            final Intent intent = DbxAuthActivity.makeIntent(activity, mConfig);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * @category Public API
     */
    @TargetApi(11)
    public void startLink(Fragment fragment, int requestCode) {
        mLog.i(TAG, "Requesting link for a Dropbox new account.");

        if (AuthActivity.checkAppBeforeAuth(fragment.getActivity(), mConfig.publicConfig.appKey, /*alwaysShowUnlinkedToast=*/false)) {
            final Intent intent = DbxAuthActivity.makeIntent(fragment.getActivity(), mConfig);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * @category Public API
     */
    public void startLink(android.support.v4.app.Fragment fragment, int requestCode) {
        mLog.i(TAG, "Requesting link for a Dropbox new account.");

        if (AuthActivity.checkAppBeforeAuth(fragment.getActivity(), mConfig.publicConfig.appKey, /*alwaysShowUnlinkedToast=*/false)) {
            final Intent intent = DbxAuthActivity.makeIntent(fragment.getActivity(), mConfig);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    public void unlinkAll() {
        Set<DbxAccount> accts;
        // lock everything, copy, clear, then unlink
        synchronized (this) {
            // Copied under the lock, so each account is unlinked after the lock is released.
            accts = new HashSet<DbxAccount>(mLinkedAccounts.values());
            mLinkedAccounts.clear();
            saveAccounts();
        }
        for (DbxAccount acct : accts) {
            acct.unlink();
        }
    }

    DbxAccount addLinkedAcct(String userId, DbxToken userToken, DbxAccountInfo accountInfo) {
        CoreAssert.isTrue(DbxAccount.isTokenCompatible(mConfig, userToken));

        // create a DbxAccount with the given IDs
        DbxAccount newLinked;
        try {
            newLinked = new DbxAccount(this, mConfig, userId, userToken, accountInfo, true /*linked*/);
        }
        catch (DbxException e) {
            throw mLog.logAndThrow(TAG, new DbxRuntimeException.Internal("Failed to set up newly linked user account.", e));
        }

        Iterator<AccountListener> listeners = null;
        boolean unlinkNewAccount = false;
        // Listener snapshot and map update happen under the lock; the unlink and the notification
        // happen after it is released.
        synchronized (this) {
            // check for duplicates
            DbxAccount existingAccount = mLinkedAccounts.get(userId);
            if (existingAccount == null) {
                // no pre-existing account; add the newly linked account
                mLinkedAccounts.put(userId, newLinked);
                saveAccounts();
                listeners = snapshotListeners();
            }
            else if (newLinked.getToken().equals(existingAccount.getToken())) {
                // we already have the account linked. ignore this instance.
                mLog.i(TAG, "Duplicate link for user ID " + userId + " with same token, ignoring.");
                newLinked = null;
            }
            else {
                // there's an existing account but with a different token. we
                // don't know which to keep, so the new account gets unlinked.
                mLog.w(TAG, "Duplicate link for user ID " + userId + ", unlinking new account.");
                unlinkNewAccount = true;
            }
        }

        // if need be, unlink the newly linked account, called outside lock
        if (unlinkNewAccount) {
            newLinked.unlink();
            newLinked = null;
        }

        // notify our listeners of added account
        if (listeners != null) {
            notifyListeners(listeners, newLinked);
        }

        // Null when the link was a duplicate.
        return newLinked;
    }

    public synchronized List<DbxAccount> getLinkedAccounts() {
        return new ArrayList<DbxAccount>(mLinkedAccounts.values());
    }

    /**
     * @return Most recently linked account.
     */
    public synchronized DbxAccount getLastLinkedAccount() {
        // we're guaranteed that iterator returns elements in insertion order
        DbxAccount acct = null;
        // LinkedHashMap iterates in insertion order, so the last value is the latest link. Returns
        // null when nothing is linked.
        for (DbxAccount a : mLinkedAccounts.values()) {
            acct = a;
        }

        return acct;
    }
    
    public synchronized DbxAccount getLocalAccount() {
        return mLocalAccount;
    }

    public synchronized boolean hasLinkedAccounts() {
        return !mLinkedAccounts.isEmpty();
    }

    void onUnlink(DbxAccount acct, boolean isLocal)
    {
        // Precondition: the account must already be marked unlinked.
        CoreAssert.isTrue(!acct.isLinked());
        
        // delete the cache dirs for the unlinked acct. it doesn't matter if this unlink
        // is local-only or affirmed by the server: we always blow away our cache for a
        // local unlink.
        deleteCacheDirsForAccount(acct);
        
        Iterator<AccountListener> listeners = null;
        synchronized (this) {
            DbxAccount curAcct = mLinkedAccounts.get(acct.getUserId());

            // check for redundant unlink
            if (curAcct == acct) {
                mLinkedAccounts.remove(acct.getUserId());
                listeners = snapshotListeners();
            }

            // keep track of local unlinks so we can let the server know about the
            // unlinks at some point if it doesn't know about them yet.
            if (isLocal) {
                mLocallyUnlinkedAccounts.add(acct);
            }

            // Saved even when nothing was removed, so a newly added locally-unlinked account is
            // persisted.
            saveAccounts();
        }

        // notify listeners
        if (listeners != null) {
            notifyListeners(listeners, acct);
        }

        // decide whether to wait on the bg processor's unlink processing or not
        if (isLocal) {
            // wait for server to process unlink. we need to be authenticated with
            // the server to submit the unlink call, so we can't
            // deinitialize the account yet.
            CoreBackgroundProcessor.getInstance().notifyServerOfLocalUnlink(acct);
        }
        else {
            // the server told us about the unlink so we don't have to wait for it
            // to process it.
            acct.deinitialize();
        }
    }

    /**
     * Called by the background processor to clean up
     * a locally unlinked account once the server successfully processes an unlink.
     */
    void onServerNotifiedOfUnlink(DbxAccount acct) {
        synchronized (this) {
            // Persisted so that, once the server knows of the unlink, it is not queued again on
            // the next start.
            mLocallyUnlinkedAccounts.remove(acct);
            saveAccounts();
        }

        // clean up so the acct can be GC'ed
        acct.deinitialize();
    }

    void onNewAccountInfo(DbxAccount acct) {
        // store it, since the users don't normally call getAccountInfo().
        saveAccounts();
    }

    /**
     * Adds a new account listener. A <code>null</code> listener is ignored.
     */
    public void addListener(AccountListener l) {
        // The set ignores a listener that is already registered.
        if (l != null) {
            mAcctListeners.add(l);
        }
    }

    /**
     * Removes a previously added account listener. A <code>null</code> listener is ignored.
     */
    public void removeListener(AccountListener l) {
        if (l != null) {
            mAcctListeners.remove(l);
        }
    }
    
    // - Stuff for cache dir handling ----

    private File prepCacheDir(File cacheRoot, String appSubdir) {

        CoreFileUtil.prepCacheDirectory(cacheRoot);

        // delete everything in the cache root except this app key's cache dir
        File[] files = cacheRoot.listFiles();
        if (files != null) {
            for (File f : files) {
                // Keeps only a directory named by the current app key; a plain file of that name,
                // or data for any other app key, is deleted.
                if (!f.getName().equals(appSubdir) || !f.isDirectory()) {
                    CoreFileUtil.recursiveDelete(f);
                }
            }
        }
        else {
            mLog.w(TAG, "Failed to list cache dir: " + cacheRoot);
        }

        // prepare our cache root dir
        File appCacheDir = new File(cacheRoot, appSubdir);
        CoreFileUtil.prepCacheDirectory(appCacheDir);

        // prepare our log dir
        CoreFileUtil.prepCacheDirectory(new File(appCacheDir, LOG_SUBDIR_NAME));

        mLog.i(TAG, "Prepared cache dir '" + appCacheDir + "'.");
        
        return appCacheDir;
    }

    private String[] listCacheSubdirs() {
        String[] children;
        // A missing cache directory counts as empty. A null result from list() on an existing
        // directory means an I/O error, so that case throws.
        if (!mCacheDir.isDirectory()) {
            children = new String[0];
        }
        else {
            children = mCacheDir.list();
            if (children == null) {
                throw new DbxRuntimeException.System("Unable to list cache directory: " + mCacheDir);
            }
        }
        return children;
    }

    private void deleteCacheDirsForAccount(DbxAccount acct) {
        String prefix = getCacheDirPrefixForAccount(acct);
        for (String name : listCacheSubdirs()) {
            // Matches the prefix exactly or followed by the separator, so unlinking user "12"
            // leaves the directories of user "120" untouched.
            if (name.equals(prefix) || name.startsWith(prefix + CACHE_DIR_PREFIX_SEPARATOR)) {
                CoreFileUtil.recursiveDelete(new File(mCacheDir, name));
            }
        }
    }

    /**
     * Loads credentials from local storage into mLinkedAccounts.
     */
    private void loadAccounts() {
        // Must be a sorted set: the subSet range below depends on lexicographic ordering of the
        // names.
        TreeSet<String> unclaimedNames = new TreeSet<String>();
        Collections.addAll(unclaimedNames, listCacheSubdirs());
        unclaimedNames.removeAll(RESERVED_CACHE_DIR_NAMES);

        synchronized (this) {
            // all access to mLinkedAccounts must be synchronized.
            mLinkedAccounts.clear();
            mLocallyUnlinkedAccounts.clear();
            for (DbxAccount acct : mAcctStorage.getAccounts(mAppKey, this, mConfig)) {
                if (acct.isLinked()) {
                    // ignore duplicates
                    if (mLinkedAccounts.containsKey(acct.getUserId())) {
                        mLog.e(TAG, "Ignoring duplicate account in persistent linked accounts set"
                                + " for uid=" + acct.getUserId() + ".");
                        acct.deinitialize();
                        continue;
                    }
                    String userId = acct.getUserId();
                    mLinkedAccounts.put(userId, acct);
                    unclaimedNames.remove(userId);

                    // reclaim client cache directories, too
                    String rangeStart = userId + CACHE_DIR_PREFIX_SEPARATOR;
                    // subSet is half-open [rangeStart, rangeEnd), so for user "12" it takes
                    // "12-account" and "12-abc" but not "12.x" or "120-account", since '0' sorts
                    // after '.'.
                    String rangeEnd = userId + ".";  // '.' is right after '-' in ascii
                    // Clearing the subSet view removes those names from the backing TreeSet, so
                    // the client directories of this user survive the sweep below.
                    unclaimedNames.subSet(rangeStart, rangeEnd).clear();
                }
                else {
                    // Stored accounts that are no longer linked are still waiting for the server
                    // to learn of their unlink.
                    mLocallyUnlinkedAccounts.add(acct);
                }

            }
        }
        
        // we always want local account, even if we don't want to show it in accounts list
        try {
            // A fresh local account is created on every load, whether or not any accounts are
            // linked.
            mLocalAccount = new DbxAccount(this, mConfig);
        } catch (DbxException e) {
            throw mLog.logAndThrow(TAG, new DbxRuntimeException.Internal("Failed to set up local account.", e));
        }

        // clean up unclaimed cache directories without gobbling up useful related cache
        // files
        for (String name : unclaimedNames) {
            mLog.i(TAG, "Removing unclaimed file/directory in cache: " + CoreStringUtil.jq(name));
            CoreFileUtil.recursiveDelete(new File(mCacheDir, name));
        }
    }

    private void saveAccounts() {
        ArrayList<DbxAccount> accounts = new ArrayList<DbxAccount>();
        synchronized (this) {
          // Linked accounts go first, then locally unlinked ones; both are stored in the same
          // list.
          accounts.addAll(mLinkedAccounts.values());
          accounts.addAll(mLocallyUnlinkedAccounts);
        }
        mAcctStorage.setAccounts(mAppKey, accounts);
    }

    private void scheduleLocallyUnlinkedAccounts() {
        Set<DbxAccount> accts;
        synchronized (this) {
            accts = new HashSet<DbxAccount>(mLocallyUnlinkedAccounts);
        }

        // Schedule all locally-unlinked accounts with the background processor to
        // send the unlink to the server.
        for (DbxAccount acct : accts) {
            CoreBackgroundProcessor.getInstance().notifyServerOfLocalUnlink(acct);
        }
    }

    /**
     * Take it while holding the lock, so it reflects the listeners present when the change
     * happened.
     */
    private Iterator<AccountListener> snapshotListeners() {
        // the copy-on-write set's iterator is a snapshot of the current listeners
        return mAcctListeners.iterator();
    }

    private static void notifyListeners(final Iterator<AccountListener> listeners, final DbxAccount acct) {
        // Listeners run later on the user-callback path; this iterator is consumed only there.
        CoreAndroidUtil.postUserCallback(new Runnable() {
            @Override
            public void run() {
                while (listeners.hasNext()) {
                    listeners.next().onLinkedAccountChange(acct);
                }
            }
        });
    }
}
