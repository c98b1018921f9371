/*
 * Owns a native app handle created for one user from the native environment and an OAuth1 or
 * OAuth2 token, and forwards account calls to it. The lifecycle is construct, use, deinitialize,
 * then finalize: the handle is freed only after deinitialize has run. Native code calls back into
 * onUnlink and onNeedAccountInfoUpdate, which pass events to the listeners, and uses
 * AccountInfoBuilder to build account info objects.
 */
package com.dropbox.sync.android;

import java.io.File;

class NativeApp {
    public interface UnlinkListener {
        void onUnlink();
    }

    public interface NeedAccountInfoUpdateListener {
        void onNeedAccountInfoUpdate();
    }

    private static final String TAG = NativeApp.class.getName();

    private final NativeLib mLib;
    private final NativeEnv mEnv;
    private final CoreLogger mLog;
    private final UnlinkListener mUnlinkListener;
    private NeedAccountInfoUpdateListener mUpdateAccountInfoListener;
    private final long mAppHandle;
    private boolean mIsInitialized;

    NativeApp(NativeLib lib, NativeEnv env, String userId, DbxToken userToken,
              UnlinkListener unlinkListener, NeedAccountInfoUpdateListener updateListener,
              File acctCacheDir) throws DbxException {
        // The token must suit the configured app secret before any native init is attempted.
        CoreAssert.isTrue(DbxAccount.isTokenCompatible(env.getConfig().appSecret, userToken));

        mLib = lib;
        mEnv = env;
        mLog = new CoreLogger();
        mUnlinkListener = unlinkListener;
        mUpdateAccountInfoListener = updateListener;

        // The token's concrete class picks the init entry point; any other token type is rejected
        // before a handle is assigned.
        if (userToken instanceof DbxToken.OAuth1) {
            DbxToken.OAuth1 oa1 = (DbxToken.OAuth1)userToken;
            mAppHandle = nativeInitOAuth1(env.getNativeHandle(),
                    oa1.key, oa1.secret, userId, acctCacheDir.getAbsolutePath());
        } else if (userToken instanceof DbxToken.OAuth2) {
            DbxToken.OAuth2 oa2 = (DbxToken.OAuth2)userToken;
            mAppHandle = nativeInitOAuth2(env.getNativeHandle(), oa2.token, userId, acctCacheDir.getAbsolutePath());
        } else {
            throw CoreAssert.unimplemented("unexpected token: " + userToken);
        }

        // This check runs only when Java assertions are enabled.
        assert 0 != mAppHandle : "Invalid native app handle.";
        mIsInitialized = true;
    }

    /** This can be safely called more than once. */
    public void deinitialize(boolean unlinked) {
        // The flag is tested and cleared under the lock, so among concurrent or repeated callers
        // exactly one reaches nativeDeinit, which then runs outside the lock.
        synchronized (this) {
            if (!mIsInitialized) {
                return;
            }
            mIsInitialized = false;
        }
        nativeDeinit(mAppHandle, unlinked);
    }

    @Override
    protected void finalize() {
        // An object still initialized is only logged, not freed, so the handle is released only on
        // the path where deinitialize ran first.
        if (mIsInitialized) {
            mLog.e(TAG, "NativeApp finalized without being deinitialized.");
        } else {
            nativeFree(mAppHandle);
        }
    }

    public synchronized boolean isInitialized() {
        return mIsInitialized;
    }

    public NativeLib getNativeLib() {
        return mLib;
    }

    public long getNativeHandle() {
        return mAppHandle;
    }

    public void unlinkAuth() throws DbxException {
        nativeUnlinkAuth(mAppHandle);
    }

    public DbxAccountInfo getAccountInfo() throws DbxException {
        return nativeGetAccountInfo(mAppHandle, new AccountInfoBuilder());
    }

    /** Callback from native: */
    @SuppressWarnings("unused")
    private void onUnlink() {
        // Exceptions and errors from the listener are reported instead of propagating back into
        // the native caller.
        try {
            if (null != mUnlinkListener) mUnlinkListener.onUnlink();
        } catch (RuntimeException ex) {
            CoreAssert.uncaughtExceptionInCallback(ex, CoreLogger.getGlobal(), TAG);
        } catch (Error ex) {
            CoreAssert.uncaughtExceptionInCallback(ex, CoreLogger.getGlobal(), TAG);
        }
    }

    /** Callback from native: */
    @SuppressWarnings("unused")
    private void onNeedAccountInfoUpdate() {
        try {
            // Handled the same way as onUnlink; with no listener set the event is dropped.
            if (null != mUpdateAccountInfoListener) mUpdateAccountInfoListener.onNeedAccountInfoUpdate();
        } catch (RuntimeException ex) {
            CoreAssert.uncaughtExceptionInCallback(ex, CoreLogger.getGlobal(), TAG);
        } catch (Error ex) {
            CoreAssert.uncaughtExceptionInCallback(ex, CoreLogger.getGlobal(), TAG);
        }
    }

    public void accountUpdateInfo(DbxAccountInfo2 info) {
        nativeAccountUpdateInfo(mAppHandle, info);
    }

    private native void nativeAccountUpdateInfo(long appHandle, DbxAccountInfo2 info);

    /**
     * Passed to nativeGetAccountInfo so native code builds the DbxAccountInfo result by calling
     * create with the account fields.
     */
    private static class AccountInfoBuilder {
        @SuppressWarnings("UnusedDeclaration")
        public AccountInfoBuilder() {}

        /** Called from JNI code. */
        @SuppressWarnings("UnusedDeclaration")
        public DbxAccountInfo create(String userId, String displayName, String userName,
                                     String orgName, String rawJson) throws DbxException {
            return new DbxAccountInfo(userId, displayName, userName, orgName, rawJson);
        }
    }

    private static native void nativeClassInit();

    private native long nativeInitOAuth1(long cnxHandle, String key, String secret, String userId,
                                         String acctCacheDir) throws DbxException;

    private native long nativeInitOAuth2(long cnxHandle, String token, String userId,
                                         String acctCacheDir) throws DbxException;

    private native void nativeFree(long appHandle);

    private native void nativeDeinit(long appHandle, boolean unlinked);

    private native void nativeUnlinkAuth(long appHandle) throws DbxException;

    private native DbxAccountInfo nativeGetAccountInfo(long appHandle, AccountInfoBuilder builder) throws DbxException;

    static {
        // The library must be loaded before nativeClassInit, the first native call this class
        // makes.
        NativeLib.ensureLoaded();
        nativeClassInit();
    }
}
