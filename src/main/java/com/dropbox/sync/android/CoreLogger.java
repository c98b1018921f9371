package com.dropbox.sync.android;

import android.content.Context;
import android.util.Log;

import com.dropbox.ledger.android.Ledger;

import java.util.ArrayList;

/**
 * A Java logging class. Singleton that glues to the native logging class.
 */
class CoreLogger
{
    private static final String TAG = CoreLogger.class.getName();

    private static final boolean ENABLE_DEBUG_LOGS = false;

    /* Private shared state */
    private static Uploader sUploader;

    /**
     * Declaring this volatile allows the unsynchronized fast path, while being reasonably sure
     * it'll get the latest value.
     */
    private static volatile boolean sGlobalInitialized = false;
    /**
     * Guards initialization of sUploader and sGlobalInitialized.
     */
    private static final Object sGlobalLock = new Object();

    /**
     * A global instance that can be used to make logging calls from places where we don't have
     * access to a specific client log instance. For instance, global "unknown error" sites, or
     * very early in startup.
     */
    private static final CoreLogger sGlobalInstance = new CoreLogger();

    /**
     * Perform any initialization needed for the global logger. Only ever does any work the
     * first time it's called.
     */
    public static boolean globalInitialize(Context appContext, CoreConfig config, Ledger ledger) {
        synchronized (sGlobalLock) {
            if (!sGlobalInitialized) {
                // The native library must be loaded before NativeEnv or any native logging is
                // used.
                NativeLib.ensureLoaded();

                try {
                    sUploader = new Uploader(appContext, config, ledger);
                }
                catch (DbxException ex) {
                    // Try logging the error.
                    sGlobalInstance.e(TAG, "Failed to set up global NativeEnv.", ex);
                    return false;
                }

                // Set last, after the uploader exists, so the unlocked reads in libLog never use
                // native logging before setup is done.
                sGlobalInitialized = true;
            }
            return true;
        }
    }

    /**
     * Get the singleton, global instance of CoreLogger.
     */
    public static CoreLogger getGlobal() {
        return sGlobalInstance;
    }

    public static void setLatestLinkedUser(String uidString) {
    }

    public void d(String TAG, String message) {
        if (ENABLE_DEBUG_LOGS) {
            Log.d(TAG, message);
        }
    }

    public void d(String TAG, String message, Throwable error) {
        if (ENABLE_DEBUG_LOGS) {
            Log.d(TAG, message, error);
        }
    }

    /**
     * libLevel values used here: 3 error, 2 warn, 1 info. Debug and verbose never reach native
     * code.
     */
    public void e(String TAG, String message) {
        Log.e(TAG, message);
        libLog(Log.ERROR, 3, TAG, message);
    }

    public void e(String TAG, String message, Throwable error) {
        Log.e(TAG, message, error);
        libLog(Log.ERROR, 3, TAG, message, error);
    }

    public void i(String TAG, String message) {
        Log.i(TAG, message);
        libLog(Log.INFO, 1, TAG, message);
    }

    public void w(String TAG, String message) {
        Log.w(TAG, message);
        libLog(Log.WARN, 2, TAG, message);
    }

    public void w(String TAG, String message, Throwable error) {
        Log.w(TAG, message, error);
        libLog(Log.WARN, 2, TAG, message, error);
    }

    public void v(String TAG, String message) {
        if (ENABLE_DEBUG_LOGS) {
            Log.v(TAG, message);
        }
    }

    /**
     * Log an error and throw an exception. This is the standard null-check pattern: log to the
     * sync engine logger, and then throw.
     *
     * @param exception Exception to log and throw.
     */
    public RuntimeException logAndThrow(String TAG, RuntimeException exception) {
        // Always throws and never returns. The return type lets callers write "throw
        // log.logAndThrow(...)".
        e(TAG, exception.getMessage(), exception);
        throw exception;
    }


    private void libLog(int level, int libLevel, String TAG, String message) {
        // Native logging is skipped until the global NativeEnv has been set up.
        if (sGlobalInitialized) {
            nativeLog(libLevel, TAG, message);
        }
    }

    private void libLog(int level, int libLevel, String TAG, String message, Throwable problem) {
        // Native logging is skipped until the global NativeEnv has been set up.
        if (sGlobalInitialized) {
            // Native code receives the message followed by the stack trace.
            String fullMessage = message + "\n" + Log.getStackTraceString(problem);
            nativeLog(libLevel, TAG, fullMessage);
        }
    }

    private native static void nativeLog(int level, String TAG, String message);

    /**
     * Set an error on the error status in the native code.
     */
    public static boolean setErrorStatus(int errType, int specialAction, String description) {
        return nativeSetErrorStatus(errType, specialAction, description);
    }

    private native static boolean nativeSetErrorStatus(
        int errType, int specialAction, String description);

    /**
     * Creates the native environment and starts the log upload thread, then keeps the native
     * network status in sync.
     */
    private static class Uploader {

        // Kept as a field so the registered listener stays referenced.
        private final CoreNetworkStatus.Listener mNetListener;
        private final NativeEnv mEnv;
        private final LogUploaderInterface mUploader;
        private final NativeThreads mThreads;

        public Uploader(Context context, CoreConfig config, final Ledger ledger) throws DbxException {
            mEnv = new NativeEnv(
                NativeLib.getInstance(), context, config, ledger);
            mNetListener = new CoreNetworkStatus.Listener() {
                @Override
                public void onNetworkStatusChange() {
                    // Update current network status in global NativeEnv.
                    try {
                        DbxNetworkStatus status = CoreNetworkStatus.getInstance().getStatus(null);
                        getGlobal().d(TAG, "Setting network status on global NativeEnv: " + status.name());
                        mEnv.setNetworkStatus(status);
                    }
                    catch (DbxException ex) {
                        getGlobal().e(TAG, "Failed to set online status on global NativeEnv.");
                    }
                }
            };
            mUploader = mEnv.makeLogUploader();
            ArrayList<Runnable> threadProcs = new ArrayList<Runnable>(1);
            threadProcs.add(new Runnable() {
                public void run() {
                    try {
                        mUploader.logUploadThread();
                    }
                    catch (DbxException.Unauthorized unauth) {
                    }
                    catch (DbxException ex) {
                        throw new RuntimeException(ex);
                    }
                }
            });
            mThreads = new NativeThreads("CoreLogger:logUpload", threadProcs, sGlobalInstance);
            mThreads.initThreads();
            // Registered only after the threads are started.
            CoreNetworkStatus.getInstance().addListener(mNetListener);

            // Start with an up to date offline status.
            mNetListener.onNetworkStatusChange();
        }
    }
}
