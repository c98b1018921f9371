/*
 * An immutable snapshot of sync state: an active flag plus metadata, download and upload statuses,
 * each holding an in-progress flag and an optional failure. The helpers sum these up into one busy
 * flag and a single failure.
 */
package com.dropbox.sync.android;

public final class DbxSyncStatus {

    public final boolean isSyncActive;
    public final OperationStatus metadata;
    public final OperationStatus download;
    public final OperationStatus upload;

    public boolean anyInProgress() {
        return metadata.inProgress || download.inProgress || upload.inProgress;
    }

    /**
     * Returns the first failure in the order metadata, download, upload, or null if none of them
     * has failed.
     */
    public DbxThrowable anyFailure() {
        return metadata.failure != null ? metadata.failure :
                download.failure != null ? download.failure :
                upload.failure;
    }

    /**
     * Rejects null for any of the three statuses, so the helper methods can read their fields
     * without checking.
     */
    DbxSyncStatus(boolean isSyncActive,
                  OperationStatus metadata,
                  OperationStatus download,
                  OperationStatus upload)
    {
        this.isSyncActive = isSyncActive;

        if (metadata == null) {
            throw new NullPointerException("metadata must be non-null.");
        }
        this.metadata = metadata;

        if (download == null) {
            throw new NullPointerException("download must be non-null.");
        }
        this.download = download;

        if (upload == null) {
            throw new NullPointerException("upload must be non-null.");
        }
        this.upload = upload;
    }

    /**
     * Example output: "<sync idle, metadata <idle>, download <in progress>, upload <idle>>".
     */
    @Override public String toString() {
        return "<" + (isSyncActive ? "sync active" : "sync idle") +
               ", metadata " + metadata +
               ", download " + download +
               ", upload " + upload + ">";
    }

    public static final class OperationStatus {
        public final boolean inProgress;
        public final DbxThrowable failure;

        /**
         * A null failure means the operation has no failure.
         */
        OperationStatus(boolean inProgress, DbxThrowable failure) {
            this.inProgress = inProgress;
            this.failure = failure;
        }

        @Override public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("<").append(inProgress ? "in progress" : "idle");
            if (failure != null) {
                sb.append(", failure=").append(failure);
            }
            sb.append(">");
            return sb.toString();
        }
    }
}
