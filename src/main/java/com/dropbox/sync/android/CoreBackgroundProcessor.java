/*
 * Runs account maintenance on one process-wide, single-thread scheduled executor: notifying the
 * server of a local unlink, cleaning up after a server-side unlink, and refreshing account info.
 * Each task is a BackgroundRunner whose attemptRun reports success. Runners built with retry
 * limits reschedule themselves with doubling delays when an attempt fails. A synchronized counter
 * brackets every queued or scheduled run and keeps the activity tracker in the foreground state
 * while above zero, returning it to idle after the last run. Until setContext is called there is
 * no tracker, so tasks are still counted but no state is set.
 */
package com.dropbox.sync.android;

import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A singleton-wrapper around a thread-pool to run background account tasks
 * (e.g., handling server-initiated unlink and updating account info), with retries.
 */
class CoreBackgroundProcessor
{
    private static final String TAG = CoreBackgroundProcessor.class.getName();

    private static final Object sInitLock = new Object();
    private static CoreBackgroundProcessor sInstance = null;

    /**
     * A single thread, so tasks and their retries never run concurrently with each other.
     */
    private static final int NUM_THREADS = 1;
    private final ScheduledExecutorService mSched;

    private Context mContext;
    private DbxSyncService.ActivityTracker mActivityTracker;
    /**
     * Guarded by this object's monitor through incTaskCount and decTaskCount.
     */
    int mTaskCount = 0;

    private CoreBackgroundProcessor()
    {
        mSched = Executors.newScheduledThreadPool(NUM_THREADS, new BackgroundThreadFactory());
    }

    /**
     * Returns the single thread-pool singleton instance, creating it if necessary.
     *
     * @return the instance
     */
    public static CoreBackgroundProcessor getInstance()
    {
        synchronized (sInitLock) {
            // Created lazily under sInitLock, so concurrent first calls share one instance and one
            // thread pool.
            if (sInstance == null) sInstance = new CoreBackgroundProcessor();
            return sInstance;
        }
    }

    synchronized void setContext(Context context)
    {
        // Only the first context is kept; later calls are ignored even if they pass a different
        // context.
        if (mContext == null) {
            mContext = context;
            mActivityTracker = new DbxSyncService.ActivityTracker(mContext);
        }
    }

    void notifyServerOfLocalUnlink(DbxAccount acct)
    {
        // Precondition: the account must already be unlinked locally, otherwise the assertion
        // throws before anything is queued.
        CoreAssert.isTrue(!acct.isLinked());
        executeTask(new RunNotifyServerOfLocalUnlink(acct));
    }

    void processServerInitiatedUnlink(DbxAccount acct)
    {
        executeTask(new RunServerInitiatedUnlink(acct));
    }

    void updateAccountInfo(DbxAccount acct)
    {
        executeTask(new RunAccountInfoUpdate(acct));
    }

    private void executeTask(Runnable task)
    {
        // Counted before the executor gets the task, so the decrement in BackgroundRunner.run's
        // finally block can never come first and trip the count assertion.
        incTaskCount();
        mSched.execute(task);
    }

    private synchronized void incTaskCount()
    {
        ++mTaskCount;
        if (mActivityTracker != null) {
            mActivityTracker.setState(DbxSyncService.ActivityTracker.State.FOREGROUND);
        }
    }

    private synchronized void decTaskCount()
    {
        // An underflow here means an increment was skipped, and the assertion throws instead of
        // letting the count go negative.
        CoreAssert.isTrue(mTaskCount > 0);
        --mTaskCount;
        if (mActivityTracker != null && mTaskCount == 0) {
            mActivityTracker.setState(DbxSyncService.ActivityTracker.State.IDLE);
        }
    }

    private static class BackgroundThreadFactory implements ThreadFactory
    {
        private final ThreadFactory mDefaultFactory = Executors.defaultThreadFactory();
        private final AtomicLong mThreadIndex = new AtomicLong(0);

        BackgroundThreadFactory() {}

        public Thread newThread(Runnable r)
        {
            Thread t = mDefaultFactory.newThread(r);
            // Threads are named by a per-factory index starting at zero, for example
            // "SyncApiBackground[0]".
            t.setPriority(NativeThreads.BACKGROUND_THREAD_PRIORITY);
            t.setName("SyncApiBackground[" + mThreadIndex.getAndIncrement() + "]");
            // Handles throwables that escape the thread outside BackgroundRunner's own reporting,
            // and routes them to a fatal error on the main thread.
            t.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                public void uncaughtException(Thread t, Throwable ex) {
                    CoreAssert.uncaughtExceptionOnApiThread(t, ex, TAG);
                }
            });
            return t;
        }
    }

    private abstract class BackgroundRunner
            implements Runnable
    {
        protected final CoreLogger mLog;
        private final int mInitialRetrySeconds;
        private final int mMaxRetrySeconds;

        private int mCurRetrySeconds;

        public BackgroundRunner(CoreLogger log)
        {
            mLog = log;
            // With -1 limits the retry test in run never passes, so this runner never retries,
            // whatever attemptRun returns.
            mInitialRetrySeconds = -1;
            mMaxRetrySeconds = -1;

            mCurRetrySeconds = 0;
        }

        public BackgroundRunner(CoreLogger log, int initialRetrySeconds, int maxRetrySeconds)
        {
            mLog = log;
            mInitialRetrySeconds = initialRetrySeconds;
            mMaxRetrySeconds = maxRetrySeconds;

            mCurRetrySeconds = 0;
        }

        public abstract boolean attemptRun();

        public void run()
        {
            try {
                boolean lastRun = attemptRun();
                // Retries only when the attempt failed and the runner was built with a positive
                // maximum delay.
                if (!lastRun && mMaxRetrySeconds > 0) {
                    int retrySecs = getNextRetrySeconds();
                    mLog.d(TAG, "Background task will retry in " + retrySecs + "s.");
                    // Counted again before scheduling so the count stays above zero through the
                    // delay; the finally block below then balances this attempt's own increment.
                    incTaskCount();
                    mSched.schedule(this, retrySecs, TimeUnit.SECONDS);
                }
                else {
                    mLog.d(TAG, "Background task complete.");
                }
            }
            catch (RuntimeException ex) {
                // Reported here because a scheduled executor captures a task's exception in its
                // future, so it would never reach the thread's uncaught-exception handler.
                CoreAssert.uncaughtExceptionOnApiThread(Thread.currentThread(), ex, TAG);
                throw ex;
            }
            catch (Error err) {
                CoreAssert.uncaughtExceptionOnApiThread(Thread.currentThread(), err, TAG);
                throw err;
            }
            finally {
                decTaskCount();
            }
        }

        /**
         * mCurRetrySeconds starts at 0, so the first call yields the initial delay and each later
         * call doubles it up to the maximum. With 5 and 3600 the delays are 5, 10, 20 … 2560, then
         * 3600 thereafter. With 1 and 60 they are 1, 2, 4 … 32, then 60.
         */
        private synchronized int getNextRetrySeconds()
        {
            // Exponential backoff.

            mCurRetrySeconds = Math.max(
                    mInitialRetrySeconds,
                    Math.min(mCurRetrySeconds * 2, mMaxRetrySeconds));

            return mCurRetrySeconds;
        }
    }

    private class RunServerInitiatedUnlink
            extends BackgroundRunner
    {
        private final DbxAccount mAcct;

        RunServerInitiatedUnlink(DbxAccount acct)
        {
            super(acct.getLogger());

            mAcct = acct;
            mLog.d(TAG, "Scheduling task after server-initiated unlink of uid='" + acct.getUserId() + "'.");
        }

        public boolean attemptRun()
        {
            mLog.i(TAG, "Cleaning up account for uid='" + mAcct.getUserId() + "' after unlink from server.");
            // Always reports success, and this runner has no retry limits, so it runs exactly
            // once.
            mAcct.doUnlink(false);
            return true;
        }
    }

    private class RunNotifyServerOfLocalUnlink
            extends BackgroundRunner
    {
        private static final int INITIAL_RETRY_SECONDS = 5;
        private static final int MAX_RETRY_SECONDS = 3600;

        private final DbxAccount mAcct;

        RunNotifyServerOfLocalUnlink(DbxAccount acct)
        {
            super(acct.getLogger(), INITIAL_RETRY_SECONDS, MAX_RETRY_SECONDS);

            mAcct = acct;
            mLog.d(TAG, "Scheduling task to notify server of unlink of uid='" + acct.getUserId() + "'.");
        }

        public boolean attemptRun()
        {
            boolean lastRun = true;
            try {
                mLog.i(TAG, "Notifying server of unlink for uid='" + mAcct.getUserId() + "'.");
                mAcct.getNativeApp().unlinkAuth();
                // Reached only if unlinkAuth returned without throwing, so the account manager
                // hears of the unlink only after the server has.
                mAcct.getCoreAccountManager().onServerNotifiedOfUnlink(mAcct);
            }
            catch (DbxException e) {
                // A failure while the native app is still initialized is retried with backoff.
                // Once the app has shut down, the task ends without retry, the same as for the
                // Shutdown exception below.
                if (mAcct.getNativeApp().isInitialized()) {
                    mLog.w(TAG, "Failed to notify server of unlink for uid='" + mAcct.getUserId() + "'.", e);
                    lastRun = false;
                }
                else {
                    mLog.d(TAG, "Failed to notify server of unlink due to shutdown for uid='" + mAcct.getUserId() + "'.", e);
                }
            }
            catch (DbxRuntimeException.Shutdown ex) {
                mLog.d(TAG, "Failed to notify server of unlink due to shutdown for uid='" + mAcct.getUserId() + "'.", ex);
            }
            return lastRun;
        }
    }

    private class RunAccountInfoUpdate
            extends BackgroundRunner
    {
        private static final int INITIAL_RETRY_SECONDS = 1;
        private static final int MAX_RETRY_SECONDS = 60;

        private final DbxAccount mAcct;

        RunAccountInfoUpdate(DbxAccount acct)
        {
            super(acct.getLogger(), INITIAL_RETRY_SECONDS, MAX_RETRY_SECONDS);

            mAcct = acct;
            mLog.d(TAG, "Scheduling task to update account info for uid='" + acct.getUserId() + "'.");
        }

        public boolean attemptRun()
        {
            mLog.d(TAG, "Updating account info for uid='" + mAcct.getUserId() + "'.");
            // A false result from the update triggers a retry, starting at 1 second and capped at
            // 60.
            return mAcct.backgroundUpdateAccountInfo();
        }
    }
}
