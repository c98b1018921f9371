package com.dropbox.sync.android;

/**
 * Specifies an object that wraps a java {@link Throwable}, and has a rethrow method which will
 * attempt to strip context from the throwable and rethrow it directly.
 */
public interface DbxThrowable {
    /**
     * Attempt to rethrow the underlying exception directly so that it can be caught.
     *
     * @throws DbxException if exception cause is an instance of DbxException
     * @throws DbxRuntimeException if exception cause is an instance of DbxRuntimeException
     */
    void rethrow() throws DbxException, DbxRuntimeException;

    /**
     * These signatures match Throwable's own methods, so an exception class implementing this
     * interface satisfies them without extra code.
     */
    Throwable getCause();
    String getMessage();
}
