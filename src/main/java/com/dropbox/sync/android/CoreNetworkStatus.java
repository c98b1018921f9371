/*
 * Keeps one process-wide network status for the sync code and tells registered listeners when it
 * changes. getInstance lazily creates the single instance under a static lock. updateNetworkStatus
 * classifies the active connection with getCurrentDeviceStatus, swaps the stored status under the
 * instance lock, and calls listeners on a copy of the listener set. getStatus returns the cached
 * value, refreshing it only while it is still ONLINE_WITH_UNKNOWN_TYPE and a Context is given.
 */
package com.dropbox.sync.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.HashSet;
import java.util.Set;

class CoreNetworkStatus {

    public interface Listener {
        void onNetworkStatusChange();
    }

    /**
     * Created on first getInstance call; reads and writes happen only while holding sInitLock.
     */
    private static CoreNetworkStatus sInstance;

    /**
     * Guarded by this instance's monitor. Being a HashSet, adding the same listener twice keeps
     * one entry.
     */
    private final Set<Listener> mListeners;
    private final CoreLogger mLog;
    /**
     * Guarded by this. It starts as ONLINE_WITH_UNKNOWN_TYPE, which getStatus treats as "not yet
     * measured", so a device that really classifies as unknown is re-queried on every getStatus
     * call.
     */
    private DbxNetworkStatus mStatus;

    private static final String TAG = CoreNetworkStatus.class.getName();
    private static final Object sInitLock = new Object();

    private CoreNetworkStatus() {
        mListeners = new HashSet<Listener>();
        mStatus = DbxNetworkStatus.ONLINE_WITH_UNKNOWN_TYPE;
        mLog = CoreLogger.getGlobal();
    }

    public static CoreNetworkStatus getInstance() {
        synchronized (sInitLock) {
            if (null == sInstance) {
                sInstance = new CoreNetworkStatus();
            }
            return sInstance;
        }
    }

    /**
     * Example: first call with a Context while on WiFi finds the unknown status, runs
     * updateNetworkStatus, which stores WIFI, and returns WIFI; later calls return WIFI without
     * querying the system. Because this method is synchronized, listeners fired from that update
     * run while this instance's monitor is held.
     */
    public synchronized DbxNetworkStatus getStatus(Context context) {
        // If status hasn't been updated yet, update it now.
        if (DbxNetworkStatus.ONLINE_WITH_UNKNOWN_TYPE == this.mStatus) {
            // With no Context the system services cannot be queried, so the default is returned
            // and mStatus stays unchanged.
            if (context == null) {
                return DbxNetworkStatus.ONLINE_WITH_UNKNOWN_TYPE;
            }
            updateNetworkStatus(context);
        }
        return this.mStatus;
    }

    private DbxNetworkStatus getCurrentDeviceStatus(Context context, NetworkInfo networkInfo) {
        DbxNetworkStatus status;

        // A null NetworkInfo means there is no active network and is classified as OFFLINE.
        boolean online = (networkInfo != null && networkInfo.isConnected());
        boolean networkOnWwan = false;

        if (online) {
            // Determine if network is on WiFi
            int networkType = networkInfo.getType();
            // The checks run in a fixed order: WiFi wins over roaming, and roaming wins over any
            // mobile subtype.
            if (networkType == ConnectivityManager.TYPE_WIFI) {
                status = DbxNetworkStatus.WIFI;
            } else {
                // Determine if we're roaming.
                if (networkInfo.isRoaming()) {
                    status = DbxNetworkStatus.ROAMING;
                } else {
                    // Determine if network is on WWAN
                    if (networkType == ConnectivityManager.TYPE_MOBILE ||
                        networkType == ConnectivityManager.TYPE_MOBILE_DUN ||
                        networkType == ConnectivityManager.TYPE_MOBILE_HIPRI) {
                        networkOnWwan = true;
                    }

                    // Save the WWAN network type.
                    if (networkOnWwan == true) {
                        // Internet is on mobile; determine what type it is.
                        TelephonyManager tm = (TelephonyManager) context.getSystemService(
                                Context.TELEPHONY_SERVICE);
                        // The mobile generation comes from TelephonyManager's current network
                        // type, not from the NetworkInfo passed in.
                        int networkSubtype = tm.getNetworkType();
                        switch (networkSubtype) {
                            // constants taken from Android docs:
                            // http://developer.android.com/reference/android/telephony/TelephonyManager.html
                            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                                status = DbxNetworkStatus.ONLINE_WITH_UNKNOWN_TYPE;
                                break;

                            // GPRS: EDGE
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                                status = DbxNetworkStatus.WWAN_EDGE;
                                break;

                            // 3g plus
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                                status = DbxNetworkStatus.WWAN_3G_PLUS;
                                break;

                            // normal 3g
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                                status = DbxNetworkStatus.WWAN_3G;
                                break;

                            // 4g
                            case TelephonyManager.NETWORK_TYPE_LTE:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                                status = DbxNetworkStatus.WWAN_4G;
                                break;

                            // Subtypes not listed above fall back to the unknown status and are
                            // logged at error level so they show up in the native log too.
                            default:
                                status = DbxNetworkStatus.ONLINE_WITH_UNKNOWN_TYPE;
                                String logMsg =
                                        "updateNetworkStatus saw unexpected network subtype of " +
                                                networkSubtype;
                                mLog.e(TAG, logMsg);
                                break;
                        }
                    } else {
                        // Connected non-WiFi, non-mobile types such as Ethernet also end up here.
                        status = DbxNetworkStatus.ONLINE_WITH_UNKNOWN_TYPE;
                    }
                }
            }
        } else {
            // We're offline.
            status = DbxNetworkStatus.OFFLINE;
        }

        return status;
    }

    public void updateNetworkStatus(Context context) {
        ConnectivityManager connManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

        // Classification runs outside the lock; only the compare-and-swap of mStatus below is
        // synchronized.
        DbxNetworkStatus status = getCurrentDeviceStatus(context, networkInfo);
        mLog.d(TAG, "Updating network status: " + status.name());
        Set<Listener> listeners = null;
        // Check with state of status for events.
        synchronized (this) {
            // Listeners are told only about real changes: a WIFI result while WIFI is stored fires
            // no callbacks.
            if (status != mStatus) {
                mStatus = status;
                // Copying lets callbacks run outside the lock and lets a listener add or remove
                // listeners without disturbing the iteration.
                listeners = new HashSet<Listener>(mListeners);
            }
        }
        if (listeners != null) {
            for (Listener listener : listeners) {
                listener.onNetworkStatusChange();
            }
        }
    }

    /**
     * Null listeners are ignored, so the set never holds null.
     */
    public synchronized void addListener(Listener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public synchronized void removeListener(Listener listener ) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }
}
