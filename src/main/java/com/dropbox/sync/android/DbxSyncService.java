/*
 * Keeps an Android service alive while some client holds a binding to it or a positive start
 * count, and stops it once both drop to zero. Each client's ActivityTracker binds and unbinds, and
 * sends start intents that carry +1 or -1 to change the service's start count. While the service
 * runs, a broadcast receiver refreshes the shared network status on connectivity changes and when
 * the user unlocks the device. The counters live only in the service instance and are changed on
 * its lifecycle callbacks.
 */
package com.dropbox.sync.android;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;

import java.util.Arrays;
import java.util.List;

@SuppressLint("Registered")  // Lint doesn't like this service not being registered in the
                             // AndroidManifest.xml file.
public class DbxSyncService extends Service {

    /**
     * This extra holds a signed increment added to mStartCount; ActivityTracker sends +1 or -1,
     * and a missing extra counts as 0.
     */
    static final String EXTRA_START_COUNT_INCREMENT = "start-count";

    private final CoreLogger mLog = CoreLogger.getGlobal();

    private final static String TAG = DbxSyncService.class.getName();

    /**
     * Every bind gets this same empty binder, so a binding only serves to keep the service alive.
     */
    private final LocalBinder mBinder = new LocalBinder();

    /**
     * It is registered in onCreate and unregistered in onDestroy, and these two calls must stay
     * paired.
     */
    private final NetworkReceiver mNetworkReceiver = new NetworkReceiver();

    /**
     * Counts live bindings, raised in onBind and onRebind and lowered in onUnbind; a negative
     * value is treated as an internal error.
     */
    private int mBindCount = 0;
    /**
     * Net sum of the start increments from fresh start intents; it is back to 0 once every +1 has
     * a matching -1.
     */
    private int mStartCount = 0;
    private boolean mStarted = false;
    /**
     * The newest startId passed to stopSelfResult, so a start request that arrives later keeps the
     * service running.
     */
    private int mLatestStartId = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        mLog.i(TAG, "DbxSyncService starting.");
        mNetworkReceiver.register();
        // Sets the network status once at creation instead of waiting for the first broadcast.
        CoreNetworkStatus.getInstance().updateNetworkStatus(this);
    }

    @Override
    public void onDestroy() {
        mLog.i(TAG, "DbxSyncService stopping.");
        mNetworkReceiver.unregister();
        super.onDestroy();
    }

    @Override public IBinder onBind(Intent intent) {
        mBindCount += 1;
        mLog.v(TAG, "DbxSyncService.onBind: \t\t\t\t\tbc=" + mBindCount + " \tsc=" + mStartCount);
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        mBindCount += 1;
        mLog.v(TAG, "DbxSyncService.onRebind: \t\t\t\tbc=" + mBindCount + " \tsc=" + mStartCount);
    }

    /**
     * Returning true makes later bindings come through onRebind, which is the only way mBindCount
     * keeps counting them.
     */
    @Override public boolean onUnbind(Intent intent) {
        mBindCount -= 1;
        mLog.v(TAG, "DbxSyncService.onUnbind: \t\t\t\tbc=" + mBindCount + " \tsc=" + mStartCount);

        if (mBindCount < 0) {
            throw mLog.logAndThrow(TAG, new DbxRuntimeException.Internal(
                    "Invalid bind count " + mBindCount + " after onUnbind()."));
        }

        stopIfUnused();
        return true;
    }

    /**
     * The older start callback goes through the same handler with flags set to 0.
     */
    @Override public void onStart(Intent intent, int startId)
    {
        mLog.v(TAG, "DbxSyncService.onStartCommand(" + startId + ", no-flags, " + startId + ")");
        handleStartCommand(intent, 0 /*flags*/, startId);
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        mLog.v(TAG, "DbxSyncService.onStartCommand(" + startId + ", " + flags + ", " + startId + ")");
        return handleStartCommand(intent, flags, startId);
    }

    /**
     * Always records startId, but changes the counts only for a fresh, non-null intent.
     * Redelivered or retried intents are skipped so their increment is not counted twice.
     * Returning START_NOT_STICKY means the system will not restart the service with a null intent
     * after it is killed.
     */
    private int handleStartCommand(Intent intent, int flags, int startId) {
        mLatestStartId = startId;

        // Example: an intent with start-count -1 and flags 0 drops mStartCount from 1 to 0; the
        // same intent with START_FLAG_RETRY set leaves it at 1.
        if (intent != null && ((flags & (START_FLAG_REDELIVERY | START_FLAG_RETRY)) == 0)) {
            mStarted = true;

            int startIncrement = intent.getIntExtra(EXTRA_START_COUNT_INCREMENT, 0);
            mStartCount += startIncrement;

            mLog.v(TAG, "DbxSyncService.handleStartCommand(" + startId + ", " + startIncrement + "): "
                +       "\tbc=" + mBindCount + " \tsc=" + mStartCount);

            // This happens, for example, when a -1 arrives without an earlier +1.
            if (mStartCount < 0) {
                throw mLog.logAndThrow(TAG,
                        new DbxRuntimeException.Internal("Invalid start count " + mStartCount +
                                                         " after handleStartCommand(" + startIncrement + ")."));
            }
        }

        // This runs even for skipped intents, so a start that brings no change can still stop a
        // service that is no longer needed.
        stopIfUnused();

        return START_NOT_STICKY;
    }

    /**
     * Stops only a service that has been started and now has no bindings and a zero start count.
     * Example: bc=0 and sc=1, then a -1 arrives, so sc=0 and stopSelfResult(mLatestStartId) is
     * called.
     */
    private void stopIfUnused() {
        if (mStarted && mBindCount == 0 && mStartCount == 0) {
            // This returns false if a newer startId has arrived since, and the service then stays
            // started.
            boolean res = stopSelfResult(mLatestStartId);
            mLog.v(TAG, "DbxSyncService.stopSelfResult(" + mLatestStartId + ") -> " + res);
            // Flag the service as not started.  If a later call to handleStartCommand() comes in,
            // we won't handle it, and so we won't incorrectly update start counts.  (We'll go to
            // the stopIfUnused() call, but we won't call stopSelfResult() this time because
            // mStarted == false.)  That should be OK since we won't get any redelivered start
            // requests because we've returned START_NOT_STICKY.
            mStarted = !res;
        }
    }

    /**
     * Builds an explicit intent for this service class, used for binding and, through the overload
     * below, for starting.
     */
    private static Intent makeIntent(Context ctx) {
        return new Intent(ctx, DbxSyncService.class);
    }

    private static Intent makeIntent(Context ctx, int startIncrement) {
        Intent intent = makeIntent(ctx);
        intent.putExtra(EXTRA_START_COUNT_INCREMENT, startIncrement);
        return intent;
    }

    /**
     * Bound to its service instance so that updates use the service as their Context.
     */
    private class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
                    || Intent.ACTION_USER_PRESENT.equals(action))
            {
                CoreNetworkStatus.getInstance().updateNetworkStatus(DbxSyncService.this);
            }
        }

        public void register() {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            DbxSyncService.this.registerReceiver(this, filter);
        }

        public void unregister() {
            DbxSyncService.this.unregisterReceiver(this);
        }
    }

    /**
     * Has no methods; clients hold it only to keep their binding.
     */
    class LocalBinder extends Binder {
    }

    /**
     * Runs on the client side and turns a State into bind and start actions on the service.
     * FOREGROUND holds a binding and a +1 start count, BACKGROUND holds only a binding, and IDLE
     * holds neither.
     */
    static class ActivityTracker {
        public enum State {
            FOREGROUND(true, true), BACKGROUND(true, false), IDLE(false, false);
            private final boolean mShouldBind;
            private final boolean mShouldStart;
            private State(boolean bind, boolean start) {
                mShouldBind = bind;
                mShouldStart = start;
            }
            public boolean shouldBind() {
                return mShouldBind;
            }
            public boolean shouldStart() {
                return mShouldStart;
            }
        }

        /**
         * It starts as IDLE, so the first move to another state binds and, if needed, sends +1.
         */
        private State mState = State.IDLE;
        /**
         * One Connection object is reused so that unbindService receives the same object that
         * bindService was given.
         */
        private final Connection mConnection = new Connection();
        private final Context mContext;

        private class Connection implements ServiceConnection {
            // No-op; we don't actually have anything to do at service [dis]connect time.
            public void onServiceConnected(ComponentName comp, IBinder binder) {}
            public void onServiceDisconnected(ComponentName comp) {}
        }

        ActivityTracker(Context context) {
            mContext = context;
        }

        /**
         * Logs and throws BadState if the tracker is collected while it still holds a binding or a
         * start count.
         */
        @Override
        protected void finalize() throws Throwable {
            if (State.IDLE != mState) {
                throw CoreLogger.getGlobal().logAndThrow(TAG, new DbxRuntimeException.BadState(
                    "ActivityTracker destroyed when still active."));
            }
            super.finalize();
        }

        /**
         * Returns the first k dot-separated segments, for example "com.example.app" with k=2 gives
         * "com.example"; returns null when there are fewer than k segments.
         */
        private static String packageNamePrefix(String packageName, int k) {
            CoreAssert.isTrue(packageName != null);

            // String.split takes a regex, so the "." must be escaped.
            String[] segments = packageName.split("\\.");
            if (segments.length < k) {
                return null;
            }

            return CoreStringUtil.join(Arrays.copyOfRange(segments, 0, k), ".");
        }

        /**
         * Logs the registered activities and services and the running services of this app.
         */
        private static void debugDumpPackageAndServiceInfo(Context ctx) {
            // Used only for diagnostics after a bind fails, and logs everything at warning level.
            CoreLogger.getGlobal().w(TAG, "Dumping package info and running service info.");
            String packageName = ctx.getPackageName();
            try {
                PackageInfo pkgInfo = CoreAndroidUtil.getPackageInfo(ctx);
                if (pkgInfo.activities != null) {
                    CoreLogger.getGlobal().w(TAG, "Registered activities:");
                    for (ActivityInfo actInfo : pkgInfo.activities) {
                        CoreLogger.getGlobal().w(TAG, "\t" + actInfo.name);
                    }
                } else {
                    CoreLogger.getGlobal().w(TAG, "No registered activities.");
                }

                if (pkgInfo.services != null) {
                    CoreLogger.getGlobal().w(TAG, "Registered services:");
                    for (ServiceInfo servInfo : pkgInfo.services) {
                        CoreLogger.getGlobal().w(TAG, "\t" + servInfo.name);
                    }
                } else {
                    CoreLogger.getGlobal().w(TAG, "No registered services.");
                }
            } catch (DbxException.PackageManagerOperationFailedException e) {
                CoreLogger.getGlobal().w(TAG, "Can't get package info for " +
                                                                 packageName + ", message: " +
                                                                 "[" + e.getMessage() + "]");
            }

            // The two-segment prefix also matches running services from packages that share this
            // app's first two name segments.
            String pkgPrefix = packageNamePrefix(ctx.getPackageName(), 2);
            CoreLogger.getGlobal().w(TAG, "Running services:");
            ActivityManager actMgr = (ActivityManager) ctx
                    .getSystemService(Context.ACTIVITY_SERVICE);

            if (actMgr == null) {
                CoreLogger.getGlobal().w(TAG, "Activity Manager is NULL.");
            } else {
                // Asking for Integer.MAX_VALUE entries requests every running service.
                List<ActivityManager.RunningServiceInfo> runningServices = actMgr
                        .getRunningServices(Integer.MAX_VALUE);
                if (runningServices == null) {
                    CoreLogger.getGlobal().w(TAG, "List of running services is NULL.");
                } else {
                    for (ActivityManager.RunningServiceInfo servInfo : runningServices) {

                        // Find out if this service belongs to the current application.
                        String servPkgName = servInfo.service.getPackageName();
                        if (servPkgName.startsWith(pkgPrefix)) {
                            CoreLogger.getGlobal().w(
                                    TAG,
                                    "\t"
                                            + servInfo.service.getClassName());
                        }
                    }
                }
            }
            CoreLogger.getGlobal().w(TAG, "Finished dumping package info.");
        }

        /**
         * Synchronized, and compares the bind and start flags of the old and new states. Examples:
         * IDLE to FOREGROUND binds and sends +1; FOREGROUND to BACKGROUND sends -1 only;
         * BACKGROUND to IDLE unbinds. mState changes only at the end, so a throw leaves the old
         * state recorded.
         */
        public final synchronized void setState(State newState) {
            if (newState != mState) {
                if (newState.shouldBind() && !mState.shouldBind()) {
                    CoreLogger.getGlobal().v(TAG, "ActivityTracker: Binding");
                    Intent intent = DbxSyncService.makeIntent(mContext);
                    // BIND_AUTO_CREATE creates the service if it is not running; a false result
                    // means binding failed, for example because the service cannot be found.
                    if (!mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
                        CoreLogger.getGlobal().w(TAG, "Unable to bind to DbxSyncService.");
                        debugDumpPackageAndServiceInfo(mContext);
                        throw new DbxRuntimeException.System(
                            "Unable to bind to DbxSyncService.  " +
                            "Did you remember to include it in the application manifest?");
                    }
                } else if (!newState.shouldBind() && mState.shouldBind()) {
                    CoreLogger.getGlobal().v(TAG, "ActivityTracker: Unbinding");
                    mContext.unbindService(mConnection);
                }

                if (newState.shouldStart() && !mState.shouldStart()) {
                    CoreLogger.getGlobal().v(TAG, "ActivityTracker: Start(+1)");
                    Intent intent = DbxSyncService.makeIntent(mContext, 1);
                    // startService returns null when the service cannot be found.
                    if (null == mContext.startService(intent)) {
                        throw new DbxRuntimeException.System(
                            "Unable to start DbxSyncService.  " +
                            "Did you remember to include it in the application manifest?");
                    }
                } else if (!newState.shouldStart() && mState.shouldStart()) {
                    CoreLogger.getGlobal().v(TAG, "ActivityTracker: Start(-1)");
                    // The -1 result is not checked, unlike the +1 case.
                    Intent intent = DbxSyncService.makeIntent(mContext, -1);
                    mContext.startService(intent);
                }

                mState = newState;
            }
        }
    }
}
