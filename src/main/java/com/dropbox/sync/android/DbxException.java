/*
 * Defines the checked exception hierarchy that the package uses to report failed operations, with
 * each subclass tied to one DbxError code. Every instance goes through the single four-argument
 * constructor, which keeps the error code, an internal message, an optional user-facing message
 * and an optional cause, and asserts that the code is of the CHECKED category. All base
 * constructors are private, so only the nested classes here can build instances, and they in turn
 * are created by package code through package-private constructors. Grouping subclasses under
 * Server, Network, InvalidOperation and Cancelled lets callers catch a whole family at once.
 */
package com.dropbox.sync.android;

import java.io.IOException;

public class DbxException extends IOException implements DbxThrowable {
    public static final long serialVersionUID = 1;

    /**
     * Error code that selects this exception's kind; it is set once and must belong to
     * DbxError.Category.CHECKED.
     */
    private final DbxError mErr;
    /**
     * Message meant for the end user, kept apart from the IOException message; it may be null, as
     * with the two-argument overloads.
     */
    private final String mUserError;

    /**
     * Every other constructor delegates here, so the cause handling and category check below apply
     * to every subclass.
     */
    private DbxException(final DbxError err, final String msg, final String userError, final Throwable x)
    {
        super(msg);
        // initCause is called only for a real cause, since a call with null would still count as
        // the one allowed initCause call and make any later call throw IllegalStateException.
        if (x != null)
        {
            initCause(x);
        }
        mErr = err;
        // Runs after mErr is assigned, so passing a code of any other category fails this
        // CoreAssert check at construction time.
        CoreAssert.isTrue(DbxError.Category.CHECKED == err.getCategory());
        mUserError = userError;
    }

    /**
     * These three overloads only fill the missing user message or cause with null before
     * delegating.
     */
    private DbxException(final DbxError err, final String msg, final Throwable x) {
        this(err, msg, null, x);
    }

    private DbxException(final DbxError err, final String msg, final String userError) {
        this(err, msg, userError, null);
    }

    private DbxException(final DbxError err, final String msg)
    {
        this(err, msg, null, null);
    }

    /**
     * Throws this same instance, so a caller holding it as a DbxThrowable gets back the original
     * subclass, message, cause and stack trace, declared as DbxException.
     */
    @Override
    public void rethrow() throws DbxException
    {
        throw this;
    }

    /**
     * Base for errors reported by the server; Response, Request and RetryLater extend it, so
     * catching Server also catches them.
     */
    public static class Server extends DbxException
    {
        private static final long serialVersionUID = 1;

        Server(final String msg, final String userError)
        {
            super(DbxError.SERVER, msg, userError);
        }

        Server(final DbxError err, final String msg, final String userError)
        {
            super(err, msg, userError);
        }

        Server(final DbxError err, final String msg, final String userError, final Throwable x)
        {
            super(err, msg, userError, x);
        }
    }

    /**
     * Raised with a cause or a user message; the cause overload leaves the user message null.
     */
    public static class Response extends Server
    {
        private static final long serialVersionUID = 1;

        Response(final String msg, final Throwable x)
        {
            super(DbxError.RESPONSE, msg, null, x);
        }

        Response(final String msg, final String userError)
        {
            super(DbxError.RESPONSE, msg, userError);
        }
    }

    public static class Request extends Server
    {
        private static final long serialVersionUID = 1;

        Request(final String msg, final String userError)
        {
            super(DbxError.REQUEST, msg, userError);
        }
    }

    //The Dropbox-connected user is over quota, so the operation cannot be completed.
    public static class Quota extends DbxException
    {
        private static final long serialVersionUID = 1;
        Quota(final String msg, final String userError)
        {
            super(DbxError.QUOTA, msg, userError);
        }
    }

    /**
     * The one-argument overload passes no user message, leaving it null.
     */
    public static class Unauthorized extends DbxException
    {
        private static final long serialVersionUID = 1;

        Unauthorized(final String msg, final String userError)
        {
            super(DbxError.AUTH, msg, userError);
        }

        Unauthorized(final String msg)
        {
            super(DbxError.AUTH, msg);
        }
    }

    /**
     * Base for transport failures; NetworkTimeout, NetworkConnection and Ssl pass their own codes
     * through the three-argument constructor.
     */
    public static class Network extends DbxException
    {
        private static final long serialVersionUID = 1;

        Network(final String msg, final String userError)
        {
            super(DbxError.NETWORK, msg, userError);
        }

        Network(final DbxError err, final String msg, final String userError)
        {
            super(err, msg, userError);
        }
    }

    public static class NetworkTimeout extends Network
    {
        private static final long serialVersionUID = 1;

        NetworkTimeout(final String msg, final String userError)
        {
            super(DbxError.TIMEOUT, msg, userError);
        }
    }

    public static class NetworkConnection extends Network
    {
        private static final long serialVersionUID = 1;

        NetworkConnection(final String msg, final String userError)
        {
            super(DbxError.CONNECTION, msg, userError);
        }
    }

    public static class Ssl extends Network
    {
        private static final long serialVersionUID = 1;

        Ssl(final String msg, final String userError)
        {
            super(DbxError.SSL, msg, userError);
        }
    }

    /**
     * Base for operations rejected because of the state of the target; NotFound, Exists,
     * AlreadyOpen, Parent, NoThumb and Disallowed extend it.
     */
    public static class InvalidOperation extends DbxException
    {
        private static final long serialVersionUID = 1;

        InvalidOperation(final String msg, final String userError)
        {
            super(DbxError.INVALID_OPERATION, msg, userError);
        }

        InvalidOperation(final DbxError err, final String msg, final String userError)
        {
            super(err, msg, userError);
        }
    }

    public static class NotFound extends InvalidOperation
    {
        private static final long serialVersionUID = 1;

        NotFound(final String msg, final String userError)
        {
            super(DbxError.NOT_FOUND, msg, userError);
        }

        NotFound(final String msg)
        {
            super(DbxError.NOT_FOUND, msg, null);
        }
    }

    public static class Exists extends InvalidOperation
    {
        private static final long serialVersionUID = 1;

        Exists(final String msg, final String userError)
        {
            super(DbxError.EXISTS, msg, userError);
        }
    }

    public static class AlreadyOpen extends InvalidOperation
    {
        private static final long serialVersionUID = 1;

        AlreadyOpen(final String msg, final String userError)
        {
            super(DbxError.ALREADY_OPEN, msg, userError);
        }
    }

    public static class Parent extends InvalidOperation
    {
        private static final long serialVersionUID = 1;

        Parent(final String msg, final String userError)
        {
            super(DbxError.PARENT, msg, userError);
        }
    }

    public static class NoThumb extends InvalidOperation
    {
        private static final long serialVersionUID = 1;

        NoThumb(final String msg, final String userError)
        {
            super(DbxError.NO_THUMB, msg, userError);
        }
    }

    public static class FileIO extends DbxException
    {
        private static final long serialVersionUID = 1;

        FileIO(final String msg, final String userError)
        {
            super(DbxError.FILE_IO, msg, userError);
        }
    }

    public static class DiskSpace extends DbxException
    {
        private static final long serialVersionUID = 1;

        DiskSpace(final String msg, final String userError)
        {
            super(DbxError.DISKSPACE, msg, userError);
        }
    }

    /**
     * Sits under InvalidOperation, and ReadOnly extends it with its own code, so catching
     * Disallowed also catches ReadOnly.
     */
    public static class Disallowed extends InvalidOperation {
        private static final long serialVersionUID = 1;

        Disallowed(final String msg, final String userError) {
            super(DbxError.DISALLOWED, msg, userError);
        }

        Disallowed(final DbxError err, final String msg, final String userError) {
            super(err, msg, userError);
        }
    }

    public static class ReadOnly extends Disallowed
    {
        private static final long serialVersionUID = 1;

        ReadOnly(final String msg, final String userError)
        {
            super(DbxError.READ_ONLY, msg, userError);
        }
    }

    /**
     * A Cancelled with a null message and null user message, so its code is CANCELLED and catching
     * Cancelled also catches it.
     */
    public static class Interrupted extends Cancelled
    {
        private static final long serialVersionUID = 1;

        protected Interrupted()
        {
            super(null, null);
        }
    }

    //An operation was cancelled.
    public static class Cancelled extends DbxException
    {
        private static final long serialVersionUID = 1;

        Cancelled(final String msg, final String userError)
        {
            super(DbxError.CANCELLED, msg, userError);
        }
    }

    /**
     * Package-private and the only subclass here that is built with a cause and without a user
     * message.
     */
    static class PackageManagerOperationFailedException extends DbxException {
      private static final long serialVersionUID = 1;

      PackageManagerOperationFailedException(final String msg, final Throwable x) {
        super(DbxError.PACKAGE_MANAGER_OPERATION_FAILED, msg, x);
      }
    }

    /**
     * A Server error, so handlers that catch Server see it unless they catch RetryLater first.
     */
    public static class RetryLater extends Server
    {
        private static final long serialVersionUID = 1;

        RetryLater(final String msg, final String userError)
        {
            super(DbxError.RETRY_LATER, msg, userError);
        }
    }
}
