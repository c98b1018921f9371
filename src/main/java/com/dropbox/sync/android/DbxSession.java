/*
 * Holds session-wide network settings: a User-Agent builder that joins app, OS, device and locale
 * details, two retry-policy marker objects, and backoff and offline-retry timing constants.
 */
package com.dropbox.sync.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

class DbxSession {

    private static final String TAG = DbxSession.class.getName();

    /** Retry interval while offline, in OFFLINE_RETRY_TIME_UNIT. */
    private static final int OFFLINE_RETRY_TIME = 60 * 60;
    private static final TimeUnit OFFLINE_RETRY_TIME_UNIT = TimeUnit.SECONDS;

    /**
     * RetryPolicy has no methods, so NO_RETRY and DEFAULT_RETRY can only be told apart by
     * identity.
     */
    public interface RetryPolicy {}
    public static final RetryPolicy NO_RETRY = new RetryPolicy() {};
    public static final RetryPolicy DEFAULT_RETRY = new RetryPolicy() {};

    /**
     * Compute the User-Agent string we'll use for our network requests.
     */
    public static String getUserAgent(Context context) {
        PackageInfo pi;
        // A failed package lookup is not expected here, so it is rethrown as an unchecked System
        // error that keeps the original as its cause.
        try {
            pi = CoreAndroidUtil.getPackageInfo(context);
        }
        catch (DbxException.PackageManagerOperationFailedException e) {
            throw new DbxRuntimeException.System("caught unexpected exception", e);
        }
        String appVersion = CoreAndroidUtil.getPackageString(context, pi);
        String osVersion = CoreAndroidUtil.getSystemVersion();
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String abi = Build.CPU_ABI;
        String locale = Locale.getDefault().toString();
        // The result has the form "<app> DropboxSync/3.1.2 (Android; <os>; <maker> <model> <abi>;
        // <locale>)", with the locale written like en_US.
        return appVersion + " " + "DropboxSync/3.1.2 (Android; " + osVersion + "; " + manufacturer + " " + model + " " + abi + "; " + locale + ")";
    }

    /**
     * Delays rise from 100 ms to 900000 ms, which is 15 minutes; BACKOFF_429_MIN_INDEX of 3
     * selects the 1000 ms entry.
     */
    private static final long[] BACKOFFS = {
            100, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000, 100000, 300000, 900000
    };
    private static final TimeUnit BACKOFF_UNIT = TimeUnit.MILLISECONDS;
    private static final int BACKOFF_429_MIN_INDEX = 3;
}
