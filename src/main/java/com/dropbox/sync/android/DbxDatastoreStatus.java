package com.dropbox.sync.android;

/** Reports on the sync status of a datastore. */
public class DbxDatastoreStatus {

    /** True if we have a connection to the server. */
    public final boolean isConnected;

    /** True if we're downloading data. */
    public final boolean isDownloading;

    /** True if we're uploading data. */
    public final boolean isUploading;

    /** True if we are expecting to download data, but have not started yet. */
    public final boolean hasIncoming;

    /** True if we are expecting to upload data, but have not started yet. */
    public final boolean hasOutgoing;

    /** True if the datastore needs a reset. */
    public final boolean needsReset;

    /** Non-null if we cannot finish downloading due to a persistent local or server error. */
    public final DbxThrowable downloadError;

    /** Non-null if we cannot finish uploading due to a persistent local or server error. */
    public final DbxThrowable uploadError;

    /**
     * Each field is one bit of nativeFlags; bit 5 is not read here. Example: flags 17 (bits 0 and
     * 4) give isConnected and isUploading, and every other flag false.
     */
    DbxDatastoreStatus(int nativeFlags, DbxThrowable dlErr, DbxThrowable ulErr) {
        isConnected = (nativeFlags & (1 << 0)) != 0;
        isDownloading = (nativeFlags & (1 << 1)) != 0;
        isUploading = (nativeFlags & (1 << 4)) != 0;
        hasIncoming = (nativeFlags & (1 << 2)) != 0;
        hasOutgoing = (nativeFlags & (1 << 3)) != 0;
        needsReset = (nativeFlags & (1 << 6)) != 0;

        downloadError = dlErr;
        uploadError = ulErr;
    }

    /** Returns any local or server errors we have encountered while syncing. */
    public final DbxThrowable anyError() {
        // A download error takes priority over an upload error; returns null when neither is set.
        return (downloadError != null) ? downloadError :
                ((uploadError != null) ? uploadError : null);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("<status=<");
        sb.append((isConnected) ? "connected" : "disconnected");
        if (isDownloading) {
            sb.append(", downloading");
        }
        if (isUploading) {
            sb.append(", uploading");
        }
        if (hasIncoming) {
            sb.append(", incoming");
        }
        if (hasOutgoing) {
            sb.append(", outgoing");
        }
        if (needsReset) {
            sb.append(", needsReset");
        }
        sb.append(">, downloadError=<").append((downloadError == null) ?
                "none" : downloadError.toString());
        sb.append(">, uploadError=<").append((uploadError == null) ?
                "none" : uploadError.toString());
        sb.append(">>");
        return sb.toString();
    }

}
