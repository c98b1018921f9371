/*
 * Holds a snapshot of one file's state: whether it is cached and the latest version, which
 * transfer is pending, any failure, and the byte progress of that transfer. The constructor
 * rejects a null pending operation, because equals, hashCode and toString dereference it, while
 * failure may be null. equals and hashCode cover all six fields, so two snapshots with the same
 * values are interchangeable as map keys.
 */
package com.dropbox.sync.android;

/**
 * Provides information about a file's current status (cached, uploading, ...)
 */
public final class DbxFileStatus {

    /**
     * Unlike the other fields these two are not final; changing either one after the object is
     * stored in a hash-based collection changes its hash code.
     */
    public boolean isCached;
    public boolean isLatest;
    public final PendingOperation pending;
    public final DbxThrowable failure;
    public final long bytesTransferred;
    public final long bytesTotal;

    /**
     * Kind of transfer in progress; each constant carries the short word that toString prints, for
     * example "uploading".
     */
    public enum PendingOperation {
        NONE("idle"),
        UPLOAD("uploading"),
        DOWNLOAD("downloading");

        private final String mActivityDesc;

        private PendingOperation(String activityDesc) {
            mActivityDesc = activityDesc;
        }

        String getActivityDesc() {
            return mActivityDesc;
        }
    }

    DbxFileStatus(boolean isCached, boolean isLatest,
            PendingOperation pending, DbxThrowable failure,
            long bytesTransferred, long bytesTotal) {

        this.isCached = isCached;
        this.isLatest = isLatest;

        // Only pending is checked; failure stays nullable and the byte counts are taken as given,
        // with no range check.
        if (pending == null) {
            throw new NullPointerException("upload must be non-null.");
        }
        this.pending = pending;

        this.failure = failure;
        this.bytesTransferred = bytesTransferred;
        this.bytesTotal = bytesTotal;
    }

    /**
     * failure is compared with a null-safe check, so two snapshots without a failure are equal
     * when their other five fields match.
     */
    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof DbxFileStatus &&
                isCached == ((DbxFileStatus)o).isCached &&
                isLatest == ((DbxFileStatus)o).isLatest &&
                pending.equals(((DbxFileStatus)o).pending) &&
                (failure == null ? ((DbxFileStatus)o).failure == null : failure.equals(((DbxFileStatus)o).failure)) &&
                bytesTransferred == ((DbxFileStatus)o).bytesTransferred &&
                bytesTotal == ((DbxFileStatus)o).bytesTotal);
    }

    @Override
    public int hashCode() {
        // Booleans map to 11 or 22 rather than 0 or 1, and each step multiplies the running value
        // by 31 before adding the next field, so field order affects the result.
        int hashcode = 31 + (isCached?11:22);
        hashcode = 31*hashcode + (isLatest?11:22);
        hashcode = 31*hashcode + pending.hashCode();
        hashcode = 31*hashcode + (failure == null ? 0 : failure.hashCode());
        // Each long is folded to an int by XORing its high and low halves; for example 4294967301,
        // which is 2^32 plus 5, gives 1 XOR 5, so it adds 4.
        hashcode = 31*hashcode + ((int)(bytesTransferred ^ (bytesTransferred >>> 32)));
        hashcode = 31*hashcode + ((int)(bytesTotal ^ (bytesTotal >>> 32)));
        return hashcode;
    }
    
    /**
     * Produces text such as "<cached, stale, uploading, 10/100 bytes>"; failure is left out, so
     * two unequal snapshots can print the same.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("<");
        sb.append(isCached ? "cached" : "uncached");
        sb.append(isLatest ? ", latest" : ", stale");
        sb.append(", ");
        sb.append(pending.getActivityDesc());
        sb.append(", ");
        sb.append(bytesTransferred);
        sb.append("/");
        sb.append(bytesTotal);
        sb.append(" bytes");
        sb.append(">");
        return sb.toString();
    }
}
