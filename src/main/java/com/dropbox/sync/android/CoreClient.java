package com.dropbox.sync.android;

import java.io.File;

/**
 * A client tied to one account and to a cache directory that already exists.
 */
abstract class CoreClient
{
    protected final DbxAccount mAcct;

    private final File mCacheDir;

    protected CoreClient(DbxAccount acct, File cacheDir)
    {
        CoreAssert.isTrue(acct != null);
        mAcct = acct;

        // The directory must already exist; prepCacheDirectory creates it. A null cacheDir throws
        // NullPointerException here.
        if (!cacheDir.exists()) throw new DbxRuntimeException.System("Cache dir must exist before constructing a CoreClient");
        mCacheDir = cacheDir;
    }

    abstract Factory<? extends CoreClient> getFactory();

    abstract void shutDown(boolean isForShutdownAll);

    public static abstract class Factory<T extends CoreClient>
    {
        // a 'key' used to identify the type of this factory
        // this is implemented as the fully qualified class name of the Factory class
        public final String key()
        {
            // Each factory subclass gets a distinct key, and all instances of the same subclass
            // share it.
            return getClass().getName();
        }

        public abstract String getCacheDirTag();

        /**
         * Create an instance of this client for the given account.
         *
         * @param account  Account to create the client for.
         * @param nativeApp An initialized native app.
         * @param cacheDir A cacheDir passed to the native library for storing files on disk.
         */
        public abstract T create(DbxAccount account, NativeApp nativeApp, File cacheDir)
            throws DbxException;

        /**
         * Create an instance of this client using a 'local' rpc mechanism for this factory.
         * <p/>
         * Returns {@code null} unless overridden by the factory.
         */
        public T createLocal(DbxAccount acct, NativeEnv env, File cacheDir) throws DbxException
        {
            // Null means this factory has no local variant.
            return null;
        }
    }

    DbxAccount getAccount()
    {
        return mAcct;
    }

    protected File getCacheDir()
    {
        return mCacheDir;
    }
}
