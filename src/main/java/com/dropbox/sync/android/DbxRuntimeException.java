package com.dropbox.sync.android;

/** Unchecked exceptions that can be thrown by the sync API. */
public class DbxRuntimeException extends RuntimeException implements DbxThrowable {

    /**
     * Subclasses declare serialVersionUID 0L while this base uses 1L. Changing either value breaks
     * deserializing instances that were serialized earlier.
     */
    public static final long serialVersionUID = 1L;

    private final DbxError mErr;
    private final String mUserError;
    
    /**
     * All other constructors funnel here. super(msg) sets no cause, so initCause is called only
     * when a cause is given. Otherwise the cause stays unset.
     */
    private DbxRuntimeException(DbxError err, String msg, String userError, Throwable cause) {
        super(msg);
        if (cause != null) initCause(cause);
        mErr = err;
        // Only error codes in the UNCHECKED category may back this type. A null err throws
        // NullPointerException at getCategory().
        CoreAssert.isTrue(DbxError.Category.UNCHECKED == err.getCategory());
        mUserError = userError;
    }

    private DbxRuntimeException(DbxError err, String msg, Throwable cause) {
        this(err, msg, null, cause);
    }

    private DbxRuntimeException(DbxError err, String msg, String userError) {
        this(err, msg, userError, null);
    }

    private DbxRuntimeException(DbxError err, String msg) {
        this(err, msg, null, null);
    }

    /** Throws this exception. */
    @Override public void rethrow() throws DbxRuntimeException { throw this; }

    /** An operation can't be performed because the file is not in cache. */
    public static class NotCached extends DbxRuntimeException {
        public static final long serialVersionUID = 0L;
        NotCached(String msg, String userError) {
            super(DbxError.NOT_CACHED, msg, userError);
        }
    }

    /** A system error occurred. */
    public static class System extends DbxRuntimeException {
        public static final long serialVersionUID = 0L;
        System(String msg) { super(DbxError.SYSTEM, msg); }
        System(String msg, Throwable cause) { super(DbxError.SYSTEM, msg, cause); }
        System(String msg, String userError) { super(DbxError.SYSTEM, msg, userError); }
    }

    /** The library couldn't allocate enough memory. */
    public static class Memory extends DbxRuntimeException {
        public static final long serialVersionUID = 0L;
        Memory(String msg, String userError) { super(DbxError.MEMORY, msg, userError); }
    }

    /** The operation is not allowed. */
    public static class AccessDenied extends DbxRuntimeException {
        public static final long serialVersionUID = 0L;
        AccessDenied(String msg, String userError) { super(DbxError.ACCESS_DENIED, msg, userError); }
    }

    /** An object was in a bad state for the requested operation. */
    public static class BadState extends DbxRuntimeException {
        public static final long serialVersionUID = 0L;
        BadState(String msg) { super(DbxError.BAD_STATE, msg); }
        BadState(String msg, Throwable cause) { super(DbxError.BAD_STATE, msg, cause); }
        BadState(String msg, String userError) { super(DbxError.BAD_STATE, msg, userError); }
        /**
         * Lets Deleted, Closed and Shutdown supply their own error code while still being
         * BadState, so catching BadState also catches them.
         */
        BadState(DbxError err, String msg, String userError) { super(err, msg, userError); }
    }

    /** A method argument was invalid. */
    public static class IllegalArgument extends DbxRuntimeException {
        public static final long serialVersionUID = 0L;
        IllegalArgument(String msg) { super(DbxError.ILLEGAL_ARGUMENT, msg); }
        IllegalArgument(String msg, Throwable cause) { super(DbxError.ILLEGAL_ARGUMENT, msg, cause); }
        IllegalArgument(String msg, String userError) { super(DbxError.ILLEGAL_ARGUMENT, msg, userError); }
        /**
         * Lets BadIndex carry BAD_INDEX while remaining an IllegalArgument for callers that catch
         * the broader type.
         */
        IllegalArgument(DbxError err, String msg, String userError) { super(err, msg, userError); }
    }

    /** A list index was out of bounds. */
    public static class BadIndex extends IllegalArgument {
        public static final long serialVersionUID = 0L;
        /**
         * No user-facing error text is given, so userError is null.
         */
        BadIndex(String msg) { super(DbxError.BAD_INDEX, msg, null); }
        BadIndex(String msg, String userError) { super(DbxError.BAD_INDEX, msg, userError); }
    }

    /** An operation couldn't be performed because it was too big. */
    public static class SizeLimit extends DbxRuntimeException {
        public static final long serialVersionUID = 0L;
        SizeLimit(String msg, String userError) { super(DbxError.SIZE_LIMIT, msg, userError); }
    }

    /** The operation was attempted on an object of the wrong type. */
    public static class BadType extends DbxRuntimeException {
        public static final long serialVersionUID = 0L;
        BadType(String msg) { super(DbxError.BAD_TYPE, msg); }
        BadType(String msg, String userError) { super(DbxError.BAD_TYPE, msg, userError); }
    }

    /** An operation failed because the object has been deleted. */
    public static class Deleted extends BadState {
        public static final long serialVersionUID = 0L;
        Deleted(String msg, String userError) { super(DbxError.DELETED, msg, userError); }
    }

    /** An operation failed because an object was closed. */
    public static class Closed extends BadState {
        public static final long serialVersionUID = 0L;
        /**
         * No user-facing error text is given, so userError is null.
         */
        Closed(String msg) { super(DbxError.CLOSED, msg, null); }
        Closed(String msg, String userError) { super(DbxError.CLOSED, msg, userError); }
    }

    /** The operation failed because of a shutdown. */
    public static class Shutdown extends BadState {
        public static final long serialVersionUID = 0L;
        Shutdown(String msg, String userError) { super(DbxError.SHUTDOWN, msg, userError); }
    }

    /** The operation failed because the local cache was in a bad state. */
    public static class Cache extends DbxRuntimeException {
        public static final long serialVersionUID = 0L;
        Cache(String msg, String userError) { super(DbxError.CACHE, msg, userError); }
    }

    /** Indicates an unexpected error occurred. */
    public static class Internal extends DbxRuntimeException {
        public static final long serialVersionUID = 0L;
        Internal(String msg) { super(DbxError.INTERNAL, msg); }
        Internal(String msg, Throwable cause) { super(DbxError.INTERNAL, msg, cause); }
        Internal(String msg, String userError) { super(DbxError.INTERNAL, msg, userError); }
    }
}
