package com.dropbox.sync.android;

/**
 * Assertion and fatal-error helpers. Every failure is logged through the global logger before it
 * is thrown.
 */
class CoreAssert
{
    private static final String TAG = CoreAssert.class.getName();

    public CoreAssert() {}

    /**
     * Verifies that {@code test} is {@code true}, or throws an {@link DbxRuntimeException.Internal}.
     * <p/>
     * If the given assertion fails, an internal error is indicated.
     *
     * @param test Assertion predicate.
     */
    public static void isTrue(boolean test)
    {
        if (!test) {
            String msg = "Assertion failed.";
            DbxRuntimeException.Internal e = new DbxRuntimeException.Internal(msg);
            CoreLogger.getGlobal().e(TAG, msg, e);
            throw e;
        }
    }

    /**
     * This never returns; it always throws. The return type lets callers write "throw
     * CoreAssert.unimplemented(...)".
     */
    static DbxRuntimeException.Internal unimplemented(String feature)
    {
        String msg = "Unimplemented feature: " + feature;
        DbxRuntimeException.Internal e = new DbxRuntimeException.Internal(msg);
        CoreLogger.getGlobal().e(TAG, msg, e);
        throw e;
    }

    /**
     * Records an internal error (which is an unrecoverable error) and throws it.
     * <p/>
     * Examples of a recoverable errors include network error, receiving invalid data, and
     * misusing the SDK. An example of a unrecoverable error is running out of heap memory.
     *
     * @param message Unrecoverable error message.
     * @param cause Exception caught.
     */
    public static DbxRuntimeException.Internal unrecoverable(String message, Throwable cause)
    {
        DbxRuntimeException.Internal e = new DbxRuntimeException.Internal(message);
        e.initCause(cause);
        throw CoreLogger.getGlobal().logAndThrow(TAG, e);
    }

    /**
     * Passing false means the error is always posted to the main thread, even when it is reported
     * from the UI thread.
     */
    public static void uncaughtExceptionOnApiThread(Thread t, Throwable ex, String logTag)
    {
        String errorMessage = "Uncaught exception on Sync API thread " + t.getName() + ".";
        CoreLogger.getGlobal().e(logTag, errorMessage, ex);
        CoreAndroidUtil.exitOnFatalError(errorMessage, ex, false);
    }

    /**
     * This also posts to the main thread, so a throwing user callback ends up as a fatal error
     * there and not in the calling code.
     */
    public static void uncaughtExceptionInCallback(Throwable ex, CoreLogger log, String logTag)
    {
        String errorMessage = "Uncaught exception in API callback.";
        log.e(logTag, errorMessage, ex);
        CoreAndroidUtil.exitOnFatalError(errorMessage, ex, false);
    }
}
