package com.dropbox.sync.android;

import android.os.SystemClock;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static helpers for copying between streams and files, each failure wrapped to tell reading apart
 * from writing.
 */
class CoreIOUtil {

    static final String TAG = CoreIOUtil.class.getName();
    private static final long MIN_MILLIS_BETWEEN_CALLBACKS = 10;

    public CoreIOUtil() {}

    /**
     * Base for the read and write wrappers. The message is copied from the wrapped exception and
     * that exception becomes the cause.
     */
    public static abstract class WrappedException extends IOException {

        public static final long serialVersionUID = 0;

        public WrappedException(IOException underlying) {
            super(underlying.getMessage());
            initCause(underlying);
        }

        /**
         * Returns the original causing IOException.
         */
        public IOException getUnderlying() {
            // The cast cannot fail, because the only constructor takes an IOException and sets it
            // as the cause.
            return (IOException)getCause();
        }
    }

    public static class ReadException extends WrappedException {
        public static final long serialVersionUID = 0;

        public ReadException(IOException underlying) {
            super(underlying);
        }
    }

    public static class FileReadException extends ReadException {
        public static final long serialVersionUID = 0;

        public FileReadException(IOException underlying) {
            super(underlying);
        }

        /**
         * Unwraps the ReadException so the cause is the original IOException, not a second
         * wrapper.
         */
        public FileReadException(ReadException underlying) {
            super(underlying.getUnderlying());
        }
    }

    public static class WriteException extends WrappedException {
        public static final long serialVersionUID = 0;

        public WriteException(IOException underlying) {
            super(underlying);
        }
    }
    public static class FileWriteException extends WriteException {
        public static final long serialVersionUID = 0;

        public FileWriteException(IOException underlying) {
            super(underlying);
        }

        /**
         * Unwraps the WriteException so the cause is the original IOException.
         */
        public FileWriteException(WriteException underlying) {
            super(underlying.getUnderlying());
        }
    }

    public interface ProgressListener {
        /**
         * Notify the recipient of progress.
         * @param totalTransferred The total number of bytes transferred so far in this operation.
         */
        void onProgress(long totalTransferred);
    }

    /**
     * Skips up to numBytes, stopping early at end of stream. Zero or negative counts do nothing.
     */
    public static void skip(InputStream in, long numBytes) throws IOException {
        long remaining = numBytes;
        if (remaining <= 0) {
            return;
        }

        while (remaining > 0) {
            long count = in.skip(remaining);
            if (count < 0) {
                // end of stream
                break;
            } else if (count == 0) {
                // the skip produced no result. See if this is because we're at EOF.
                if (in.read() == -1) {
                    // EOF after all
                    break;
                }
                // Otherwise we read one byte back.  Account for that in the underlying skip.
                count = 1;
            }

            remaining -= count;
        }
    }

    public static void copyStreamToStream(InputStream in, OutputStream out,
                                   byte[] buffer, ProgressListener progress)
        throws ReadException, WriteException {
            copyStreamToStream(in, out, buffer, 0, Long.MAX_VALUE, progress);
    }

    /**
     * Skips offset bytes of input, then copies at most maxBytes. Input errors become ReadException
     * and output errors become WriteException.
     */
    public static void copyStreamToStream(InputStream in, OutputStream out,
                                   byte[] buffer, long offset, long maxBytes,
                                   ProgressListener progress)
        throws ReadException, WriteException {
        long cumulativeTransferred = 0;
        try {
            skip(in, offset);
        } catch (IOException ex) {
            throw new ReadException(ex);
        }

        long lastCallbackBytes = 0;
        long lastCallbackMillis = 0;

        while (true) {
            // The cast is safe because the result is never above buffer.length. Once maxBytes have
            // been copied this is 0, so read returns 0 and the loop ends.
            int numReadMax = (int) Math.min(buffer.length, maxBytes - cumulativeTransferred);
            int numRead;
            try {
                numRead = in.read(buffer, 0, numReadMax);
            } catch (IOException ex) {
                throw new ReadException(ex);
            }

            // A read of 0 bytes also ends the copy, not only end of stream (-1).
            if (numRead <= 0) {
                break;
            }

            try {
                out.write(buffer, 0, numRead);
            } catch (IOException ex) {
                throw new WriteException(ex);
            }

            // If a progress listener has been provided, then notify progress.
            // To avoid spending all of our time in callbacks as bytes get small, we'll rate-limit
            // calls to the listener.  Only send a callback when at least MIN_MILLIS_BETWEEN_CALLBACKS
            // have passed since the last one.  Grossly imperfect, but should be good enough for
            // a rough progress bar display.
            cumulativeTransferred += numRead;
            if (progress != null) {
                long now = SystemClock.elapsedRealtime();
                // lastCallbackMillis starts at 0 and elapsedRealtime counts from boot, so the
                // first chunk usually gets a callback.
                if ((now - lastCallbackMillis) >= MIN_MILLIS_BETWEEN_CALLBACKS) {
                    lastCallbackMillis = now;
                    lastCallbackBytes = cumulativeTransferred;
                    progress.onProgress(cumulativeTransferred);
                }
            }
        }
        // Finish general post-data-transfer details.
        // Was there a progress callback pending?
        if (progress != null && lastCallbackBytes < cumulativeTransferred) {
            progress.onProgress(cumulativeTransferred);
        }

        try {
            out.flush();
        } catch (IOException ex) {
            throw new WriteException(ex);
        }
    }


    /**
     * Read errors on the file become FileReadException. Write errors on dst stay WriteException.
     */
    public static void copyFileToStream(File src, OutputStream dst,
                                        byte[] buffer, long offset, long numBytes,
                                        ProgressListener progress)
        throws FileReadException, WriteException {
        FileInputStream fin;
        try {
            fin = new FileInputStream(src);
        } catch (IOException ex) {
            throw new FileReadException(ex);
        }
        try {
            copyStreamToStream(fin, dst, buffer, offset, numBytes, progress);
        } catch (ReadException ex) {
            // This counts as a source error, since we're reading a local file.
            throw new FileReadException(ex);
        } finally {
            // Close failures are only logged, so they cannot replace an exception already thrown
            // by the copy.
            try {
                fin.close();
            } catch (IOException ex) {
                CoreLogger.getGlobal().e(TAG, "Failed to close FileInputStream: ", ex);
            }
        }
    }

    public static void copyStreamToFile(InputStream src, File dst,
                                        byte[] buffer, ProgressListener progress)
        throws ReadException, FileWriteException {
        copyStreamToFile(src, dst, buffer, 0, Long.MAX_VALUE, progress);
    }

    /**
     * Opening dst creates or truncates it. The offset skips input only, so writing always starts
     * at the beginning of the file.
     */
    public static void copyStreamToFile(InputStream src, File dst,
                                        byte[] buffer, long offset, long numBytes,
                                        ProgressListener progress)
        throws ReadException, FileWriteException {
        FileOutputStream fout;
        try {
            fout = new FileOutputStream(dst);
        } catch (IOException ex) {
            throw new FileWriteException(ex);
        }
        try {
            copyStreamToStream(src, fout, buffer, offset, numBytes, progress);
        } catch (WriteException ex) {
            // This counts as a dest error, since we're writing a local file.
            throw new FileWriteException(ex);
        } finally {
            // Close failures are only logged, so they cannot replace an exception already thrown
            // by the copy.
            try {
                fout.close();
            } catch (IOException ex) {
                CoreLogger.getGlobal().e(TAG, "Failed to close FileInputStream: ", ex);
            }
        }
    }

    public static final int DEFAULT_COPY_BUFFER_SIZE = 64 * 1024;

    /**
     * Attempts to close all provided Closeables, ignoring the individual calls
     * to close() except to keep track of the first exception thrown.  If an
     * exception is thrown, it will be rethrown.  This method honors the
     * exception hierarchy of Exception, RuntimeException, and Error.
     */
    public static void closeAll(Closeable... toClose) throws IOException {
        IOException ioe = null;
        RuntimeException rte = null;
        Error err = null;

        // Every closeable is still closed after a failure. Only the first exception is kept, and
        // later ones are dropped.
        boolean ignoreExceptions = false;
        for (Closeable c : toClose) {
            if (c == null) {
                continue;
            }

            try {
                c.close();
            } catch (IOException ex) {
                if (!ignoreExceptions) {
                    ioe = ex;
                    ignoreExceptions = true;
                }
            } catch (RuntimeException ex) {
                if (!ignoreExceptions) {
                    rte = ex;
                    ignoreExceptions = true;
                }
            } catch (Error ex) {
                if (!ignoreExceptions) {
                    err = ex;
                    ignoreExceptions = true;
                }
            }
        }

        // At most one of these is set, so the order of these checks does not matter.
        if (ioe != null) {
            throw ioe;
        }
        if (rte != null) {
            throw rte;
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * Attempts to close all provided Closeables, treating all exceptions as
     * fundamentally unexpected and reporting them without interrupting the
     * other calls to close().
     */
    public static void closeAllLoggingErrors(CoreLogger logger, String TAG, String baseErrMsg,
                                             Closeable ... streams) {
        for (int i = 0; i < streams.length; ++i) {
            String errMsg;

            try {
                if (streams[i] != null) {
                    streams[i].close();
                }
            } catch (IOException ex) {
                errMsg = baseErrMsg;
                // The index is appended only when there are several streams, e.g. "Close failed.
                // Index: 2".
                if (streams.length > 1) {
                    errMsg += "  Index: " + i;
                }
                logger.e(TAG, errMsg, ex);
            } catch (RuntimeException ex) {
                errMsg = baseErrMsg;
                if (streams.length > 1) {
                    errMsg += "  Index: " + i;
                }
                logger.e(TAG, errMsg, ex);
            } catch (Error ex) {
                errMsg = baseErrMsg;
                if (streams.length > 1) {
                    errMsg += "  Index: " + i;
                }
                logger.e(TAG, errMsg, ex);
            }
        }
    }
}
