/*
 * Maps the negative integer codes returned by native code to named errors, each tagged checked or
 * unchecked and carrying a human-readable description. fromNative resolves a code through a
 * SparseArray built once at class initialization, and falls back to INTERNAL for unknown codes.
 * exceptionFrom builds a message, logs it, and returns the matching exception: DbxRuntimeException
 * subclasses for unchecked errors and DbxException subclasses for checked ones. Codes fall in
 * ranges: -1000s and -1900 to -2000 unchecked, -10000s local checked, -11000s network, and -12000
 * thumbnails.
 */
package com.dropbox.sync.android;

import android.util.SparseArray;

/** Error codes reported by native code. */
enum DbxError {
    // Generic unchecked errors
    INTERNAL(-1000, Category.UNCHECKED, "Internal error"),
    CACHE(-1001, Category.UNCHECKED, "Cache error"),
    SHUTDOWN(-1002, Category.UNCHECKED, "Already shut down"),
    CLOSED(-1003, Category.UNCHECKED, "Already closed"),
    /**
     * The next constant jumps to -1007, so native codes -1005 and -1006 have no constant and
     * resolve to INTERNAL through fromNative.
     */
    DELETED(-1004, Category.UNCHECKED, "Deleted"),

    // Specific unchecked errors
    BAD_TYPE(-1007, Category.UNCHECKED, "Value is of the wrong type"),
    SIZE_LIMIT(-1008, Category.UNCHECKED, "Size limit exceeded"),
    BAD_INDEX(-1009, Category.UNCHECKED, "Index is out of bounds"),
    ILLEGAL_ARGUMENT(-1010, Category.UNCHECKED, "Illegal argument"),
    BAD_STATE(-1011, Category.UNCHECKED, "Object is in a bad state"),
    ACCESS_DENIED(-1012, Category.UNCHECKED, "Access denied -- must be OWNER or EDITOR"),

    // More system error codes which are unchecked.
    MEMORY(-1900, Category.UNCHECKED, "Out of memory"),
    SYSTEM(-1901, Category.UNCHECKED, "System error"),
    NOT_CACHED(-2000, Category.UNCHECKED, "Not cached"),

    // Checked errors
    INVALID_OPERATION(-10000, Category.CHECKED, "Invalid operation attempted"),
    NOT_FOUND(-10001, Category.CHECKED, "Path doesn't exist"),
    EXISTS(-10002, Category.CHECKED, "Already exists"),
    ALREADY_OPEN(-10003, Category.CHECKED, "Already open"),
    PARENT(-10004, Category.CHECKED, "Parent path doesn't exist or isn't a directory"),
    /**
     * -10005 is skipped here, and -11007 among the network codes, so both also resolve to
     * INTERNAL.
     */
    DISKSPACE(-10006, Category.CHECKED, "Out of disk space"),
    DISALLOWED(-10007, Category.CHECKED, "App is not allowed access"),
    FILE_IO(-10008, Category.CHECKED, "File I/O error"),
    CANCELLED(-10009, Category.CHECKED, "Cancelled"),
    READ_ONLY(-10010, Category.CHECKED, "Read only"),
    PACKAGE_MANAGER_OPERATION_FAILED(-10011, Category.CHECKED,
        "Package manager operation failed"),

    // Network errors
    NETWORK(-11000, Category.CHECKED, "Network error"),
    TIMEOUT(-11001, Category.CHECKED, "Network timeout"),
    CONNECTION(-11002, Category.CHECKED, "No network connection"),
    SSL(-11003, Category.CHECKED, "SSL error"),
    SERVER(-11004, Category.CHECKED, "Server error"),
    AUTH(-11005, Category.CHECKED, "Not authenticated"),
    QUOTA(-11006, Category.CHECKED, "Quota exceeded"),
    REQUEST(-11008, Category.CHECKED, "Invalid server request"),
    RESPONSE(-11009, Category.CHECKED, "Invalid response from server"),
    RETRY_LATER(-11010, Category.CHECKED, "Exceeded rate limit"),
    NO_THUMB(-12000, Category.CHECKED, "No thumbnail");

    /**
     * Log tag used when exceptionFrom logs each message.
     */
    private static String TAG = DbxError.class.getName();

    /**
     * Must be unique across constants; makeErrorCodeMap asserts this.
     */
    private final int mNativeCode;
    private final Category mCategory;
    private final String mDescription;

    DbxError(int nativeCode, Category category, String description) {
        mNativeCode = nativeCode;
        mCategory = category;
        mDescription = description;
    }

    /** Returns this value code as understood by native code. */
    int getNativeCode() { return mNativeCode; }

    /** Returns whether this error is checked or unchecked. */
    public Category getCategory() { return mCategory; }

    /** Returns this error's human-readable description. */
    public String getDescription() { return mDescription; }

    /**
     * The category is stored per constant, but exceptionFrom chooses the exception class through
     * its own switch, so a new constant needs both a category and a case there.
     */
    static enum Category { UNCHECKED, CHECKED }

    /**
     * Example: fromNative(-10001) returns NOT_FOUND, while fromNative(-1005) or any other unlisted
     * code returns INTERNAL, so the result is never null.
     */
    static DbxError fromNative(int nativeCode) {
        DbxError err = sInstancesByCode.get(nativeCode);
        if (err == null) err = INTERNAL;
        return err;
    }

    /**
     * Converts an error into the appropriate Java exception.
     *
     * @param err error code
     * @param context optional context prefixed to the exception text
     * @param errorMsg error message to include in exception text
     * @param userError user-level error message.
     */
    static DbxThrowable exceptionFrom(DbxError err, String context, String errorMsg,
        String userError)
    {
        // Example: NOT_FOUND with context "open" and errorMsg "a.txt" gives "open - Path doesn't
        // exist: a.txt"; with null or empty context and errorMsg it is just "Path doesn't exist".
        StringBuilder msgBuilder = new StringBuilder();
        if (context != null && context.length() > 0) {
            msgBuilder.append(context).append(" - ");
        }
        msgBuilder.append(err.getDescription());

        if (errorMsg != null && errorMsg.length() > 0)
            msgBuilder.append(": ").append(errorMsg);
        String fullMessage = msgBuilder.toString();
        // Every converted error is logged at debug level through the global logger before its
        // exception is built.
        CoreLogger.getGlobal().d(TAG, fullMessage);

        // The exception is returned, not thrown, so the caller decides whether to throw it;
        // userError is passed unchanged to each exception except in one case below.
        switch (err) {
            /*
             *  Generic unchecked exceptions. These correspond to an
             *  error that is unrecoverable (I.e. failed assertion).
             */
            case INTERNAL:
                return new DbxRuntimeException.Internal(fullMessage, userError);
            case CACHE:
                return new DbxRuntimeException.Cache(fullMessage, userError);

            /*
             * Unchecked exceptions corresponding to an error that is
             * recoverable in some way.
             */
            case SHUTDOWN:
                return new DbxRuntimeException.Shutdown(fullMessage, userError);
            case CLOSED:
                return new DbxRuntimeException.Closed(fullMessage, userError);
            case DELETED:
                return new DbxRuntimeException.Deleted(fullMessage, userError);
            case BAD_TYPE:
                return new DbxRuntimeException.BadType(fullMessage, userError);
            case SIZE_LIMIT:
                return new DbxRuntimeException.SizeLimit(fullMessage, userError);
            case BAD_INDEX:
                return new DbxRuntimeException.BadIndex(fullMessage, userError);
            case ILLEGAL_ARGUMENT:
                return new DbxRuntimeException.IllegalArgument(fullMessage, userError);
            case BAD_STATE:
                return new DbxRuntimeException.BadState(fullMessage, userError);
            case ACCESS_DENIED:
                return new DbxRuntimeException.AccessDenied(fullMessage, userError);
            case MEMORY:
                return new DbxRuntimeException.Memory(fullMessage, userError);
            case SYSTEM:
                return new DbxRuntimeException.System(fullMessage, userError);
            case NOT_CACHED:
                return new DbxRuntimeException.NotCached(fullMessage, userError);

            /*
             * Checked exceptions. These occur when things (like network or
             * server failures) are out of our control.
             */
            case INVALID_OPERATION:
                return new DbxException.InvalidOperation(fullMessage, userError);
            case NOT_FOUND:
                return new DbxException.NotFound(fullMessage, userError);
            case EXISTS:
                return new DbxException.Exists(fullMessage, userError);
            case ALREADY_OPEN:
                return new DbxException.AlreadyOpen(fullMessage, userError);
            case PARENT:
                return new DbxException.Parent(fullMessage, userError);
            case DISKSPACE:
                return new DbxException.DiskSpace(fullMessage, userError);
            case DISALLOWED:
                return new DbxException.Disallowed(fullMessage, userError);
            case FILE_IO:
                return new DbxException.FileIO(fullMessage, userError);
            case CANCELLED:
                return new DbxException.Cancelled(fullMessage, userError);
            case NETWORK:
                return new DbxException.Network(fullMessage, userError);
            case TIMEOUT:
                return new DbxException.NetworkTimeout(fullMessage, userError);
            case CONNECTION:
                return new DbxException.NetworkConnection(fullMessage, userError);
            case SSL:
                return new DbxException.Ssl(fullMessage, userError);
            case SERVER:
                return new DbxException.Server(fullMessage, userError);
            case AUTH:
                return new DbxException.Unauthorized(fullMessage, userError);
            case QUOTA:
                return new DbxException.Quota(fullMessage, userError);
            case REQUEST:
                return new DbxException.Request(fullMessage, userError);
            case RESPONSE:
                return new DbxException.Response(fullMessage, userError);
            case RETRY_LATER:
                return new DbxException.RetryLater(fullMessage, userError);
            case NO_THUMB:
                return new DbxException.NoThumb(fullMessage, userError);
            case READ_ONLY:
                return new DbxException.ReadOnly(fullMessage, userError);
            case PACKAGE_MANAGER_OPERATION_FAILED:
                // This case passes null as the user-level message instead of userError.
                return new DbxException.PackageManagerOperationFailedException(fullMessage, null);
            default:
                // Every current constant has a case, so null comes back only if a constant is
                // added without one.
                return null;
        }

    }

    //----------------------------------------------------------------------
    // Implementation
    //----------------------------------------------------------------------

    private static SparseArray<DbxError> makeErrorCodeMap() {
        // Initial capacity equals the number of constants.
        SparseArray<DbxError> newMap = new SparseArray<DbxError>(values().length);
        for (DbxError err : values()) {
            // Fails if two constants share a native code; without this check, the later constant
            // would silently replace the earlier one in the map.
            CoreAssert.isTrue(newMap.get(err.getNativeCode()) == null);
            newMap.put(err.getNativeCode(), err);
        }
        return newMap;
    }

    /**
     * Enum constants are created before other static fields, so this map is built once all of them
     * exist; fromNative must therefore not be reached from the enum constructor.
     */
    private static final SparseArray<DbxError> sInstancesByCode = makeErrorCodeMap();
}
