/*
 * Wraps Android platform queries and checks for the sync library: device and screen descriptions,
 * memory class, package info, manifest validation, and handing work to the main thread. One
 * main-thread Handler, built in the static initializer, is shared by postUserCallback and
 * exitOnFatalError, so both queue onto the main looper. getPackageInfo fetches a PackageInfo with
 * activities and services filled in, and validateHaveAuthActivities and validateHaveServices then
 * inspect it. validatePermissions works from the Context alone.
 */
package com.dropbox.sync.android;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.dropbox.client2.android.AuthActivity;

import java.util.HashSet;
import java.util.Set;

class CoreAndroidUtil
{
    private static final String TAG = CoreAndroidUtil.class.getName();

    /**
     * Captured once at class load; isUiThread compares against it by identity.
     */
    private static Looper sMainLooper;
    private static Handler sMainHandler;

    static {
        sMainLooper = Looper.getMainLooper();
        // Shared by every post from this class, so posted tasks run in queue order on the main
        // thread unless posted at the front.
        sMainHandler = new Handler(sMainLooper);
    }

    private CoreAndroidUtil() {} // Static utility.

    /**
     * Returns {@code true} iff the current thread is running on the Android main thread.
     *
     * @return Whether the current thread is the Android main thread.
     */
    public static boolean isUiThread() {
        // A thread with no Looper gets null from myLooper, which never equals the main looper, so
        // it reports false.
        return Looper.myLooper() == sMainLooper;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static final String MANUFACTURER_UNKNOWN = "unknown";
    public static String getSystemManufacturer() {
        return getSystemManufacturerHelper();
    }

    private static String getSystemManufacturerHelper() {
        return Build.MANUFACTURER;
    }

    public static final String DEVICE_ID_UNKNOWN = "unknown";
    public static String getDeviceId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings can return null here; the constant replaces it so callers never receive null.
        if (deviceId == null) {
            deviceId = CoreAndroidUtil.DEVICE_ID_UNKNOWN;
        }
        return deviceId;
    }

    /**
     * The annotation allows the dp fields to be read, and the runtime version check keeps older
     * devices off that branch.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    @SuppressWarnings("deprecation")
    public static String getScreenSize(Context context) {
        Configuration config = context.getResources().getConfiguration();

        String s;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // 'screenWidthDp' and 'screenHeightDp' were added in Android 3.2.  Report the screen
            // dimensions in dp (density-independent pixels) instead of px.

            int screenDpWidth = Math.max(config.screenHeightDp, config.screenWidthDp);
            int screenDpHeight = Math.min(config.screenHeightDp, config.screenWidthDp);

            // The larger side always comes first, so rotating the device gives the same string. A
            // 360x640 dp portrait screen of normal size yields "640x360|normal".
            s = String.valueOf(screenDpWidth);
            s += "x";
            s += String.valueOf(screenDpHeight);

            s += "|";
            s += getSizeLabel(config);
        }
        else {
            // Devices before 3.2 get only the size label, for example "large".
            s = getSizeLabel(config);
        }

        return s;
    }

    @SuppressWarnings("deprecation")
    private static String getSizeLabel(Configuration config)
    {
        String s;

        // Tested before masking so an extra-large layout maps to "x-large". Any masked value other
        // than the four handled sizes falls to the default case and throws.
        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) != 0) {
            s = "x-large";
        }
        else {
            switch (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
                case Configuration.SCREENLAYOUT_SIZE_UNDEFINED: s = "undefined"; break;
                case Configuration.SCREENLAYOUT_SIZE_SMALL: s = "small"; break;
                case Configuration.SCREENLAYOUT_SIZE_NORMAL: s = "normal"; break;
                case Configuration.SCREENLAYOUT_SIZE_LARGE: s = "large"; break;
                default: throw new DbxRuntimeException.Internal("Unexpected screen layout: " + config.screenLayout);
            }
        }

        return s;
    }

    public static int getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static int getLargeMemoryClass(Context context)
    {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getLargeMemoryClass exists only from Honeycomb on, so earlier devices fall back to the
        // normal memory class, in megabytes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return getLargeMemoryClassHelper(am);
        }
        else {
            return am.getMemoryClass();
        }
    }

    /**
     * Kept in its own method so the newer call sits behind the TargetApi annotation.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static int getLargeMemoryClassHelper(ActivityManager am)
    {
        return am.getLargeMemoryClass();
    }

    /**
     * The BadState exception is thrown straight to the caller only when the caller allows it and
     * is already on the main thread. In every other case the method returns normally, and the
     * exception is later thrown from the main looper.
     */
    public static void exitOnFatalError(String msg, Throwable cause, boolean allowSyncThreading)
    {
        final DbxRuntimeException fatalEx = new DbxRuntimeException.BadState(msg, cause);

        if (allowSyncThreading && isUiThread()) {
            throw fatalEx;
        }
        else {
            // Posted at the front so it runs before other queued main-thread work. Throwing from a
            // Handler runnable leaves the main looper with an uncaught exception.
            sMainHandler.postAtFrontOfQueue(new Runnable() {
                public void run()
                {
                    throw fatalEx;
                }
            });
        }
    }

    public static void postUserCallback(Runnable r)
    {
        // Always runs r later on the main thread, after messages posted earlier, never inline,
        // even when the caller is the main thread.
        sMainHandler.post(r);
    }

    static void validateIsApplicationContext(Context appContext)
    {
        // Throws NullPointerException for null, and IllegalArgument for any context whose
        // getApplicationContext returns a different instance, such as an Activity.
        if (appContext == null) throw new NullPointerException("The provided app context is null.");

        // Getting the application context of an application context should be a no-op.

        Context testContext = appContext.getApplicationContext();
        if (testContext != appContext) {
            throw new DbxRuntimeException.IllegalArgument(
                    "The provided context isn't an application context.");
        }
    }

    static PackageInfo getPackageInfo(Context context)
        throws DbxException.PackageManagerOperationFailedException
    {
        try {
            PackageManager pm = context.getPackageManager();
            CoreAssert.isTrue(pm != null);

            // Both flags are needed so pi.activities and pi.services are filled in for the two
            // validate methods below.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                                               PackageManager.GET_ACTIVITIES |
                                               PackageManager.GET_SERVICES);
            CoreAssert.isTrue(pi != null);

            return pi;
        }
        catch (PackageManager.NameNotFoundException e) {
            throw new DbxException.PackageManagerOperationFailedException("Unable to get package info for app package.", e);
        }
        catch (RuntimeException e) {
            // Only a RuntimeException with exactly this message becomes the checked failure; any
            // other runtime exception propagates unchanged.
            if ("Package manager has died".equals(e.getMessage())) {
                throw new DbxException.PackageManagerOperationFailedException("Unable to get package info for app package.", e);
            }
            else {
                throw e;
            }
        }
    }

    static void validateHaveAuthActivities(PackageInfo pi)
    {
        // Starts from every required class name and removes each one the manifest declares;
        // whatever remains is missing. Duplicate or unrelated entries are harmless. A null
        // activities array removes nothing, so both names remain and the method throws.
        Set<String> requiredActivities = new HashSet<String>();
        requiredActivities.add(DbxAuthActivity.class.getName());
        requiredActivities.add(AuthActivity.class.getName());

        if (pi.activities != null) {
            for (ActivityInfo activityInfo: pi.activities) {
                if (activityInfo != null && activityInfo.name != null) {
                    requiredActivities.remove(activityInfo.name);
                }
            }
        }

        if (!requiredActivities.isEmpty()) {
            throw new DbxRuntimeException.BadState("Required Sync API Activity isn't " +
                    "included in application manifest: " + TextUtils.join(", ", requiredActivities));
        }
    }

    static void validateHaveServices(PackageInfo pi)
    {
        // Same removal scheme as validateHaveAuthActivities, with a single required service.
        Set<String> requiredServices = new HashSet<String>();
        requiredServices.add(DbxSyncService.class.getName());

        if (pi.services != null) {
            for (ServiceInfo serviceInfo: pi.services) {
                if (serviceInfo != null && serviceInfo.name != null) {
                    requiredServices.remove(serviceInfo.name);
                }
            }
        }

        if (!requiredServices.isEmpty()) {
            throw new DbxRuntimeException.BadState("Required Sync API Service isn't " +
                    "included in application manifest: " + TextUtils.join(", ", requiredServices));
        }
    }

    static void validatePermissions(Context context)
    {
        // Make sure that the necessary permissions were included in the manifest.

        Set<String> permissions = new HashSet<String>();
        permissions.add(Manifest.permission.INTERNET);
        permissions.add(Manifest.permission.ACCESS_NETWORK_STATE);

        // Checks against this process's own pid and uid, so the result reflects what this app was
        // granted.
        int pid = android.os.Process.myPid();
        int uid = android.os.Process.myUid();

        // Stops at the first permission not granted. HashSet order is unspecified, so when both
        // are missing, which one the message names is not fixed.
        for (String permission: permissions) {
            int res = context.checkPermission(permission, pid, uid);
            if (res != PackageManager.PERMISSION_GRANTED) {
                throw new DbxRuntimeException.BadState("Required Sync API permission '" +
                        permission + "' isn't granted.  " +
                        "Check your application manifest to ensure you've included the " +
                        "necessary <uses-permission> entries.");
            }
        }
    }

    static String getPackageString(Context context, PackageInfo pi)
    {
        // Package "com.example.app" with versionName "2.1" gives "com.example.app/2.1"; a null
        // versionName appears as "null".
        return context.getPackageName() + "/" + pi.versionName;
    }
}
