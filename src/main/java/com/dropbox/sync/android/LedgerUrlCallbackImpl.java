/*
 * Builds the upload address for an analytics log file by appending device and session details,
 * fixed at construction, plus the per-call file number as query parameters to a fixed endpoint.
 */
package com.dropbox.sync.android;

import android.net.Uri;

import com.dropbox.ledger.android.LedgerUrlCallback;

class LedgerUrlCallbackImpl implements LedgerUrlCallback {
    private final String mAppPlatform;
    private final String mSysModel;
    private final String mSysVersion;
    private final String mAppVersion;
    private final String mManufacturer;
    private final String mDeviceId;
    private final String mLogSessionId;
    private final String mLogUUID;

    public LedgerUrlCallbackImpl(String app_platform, String sys_model, String sys_version,
                                 String app_version, String manufacturer, String device_id,
                                 String log_session_id, String log_UUID) {
        mAppPlatform = app_platform;
        mSysModel = sys_model;
        mSysVersion = sys_version;
        mAppVersion = app_version;
        mManufacturer = manufacturer;
        mDeviceId = device_id;
        mLogSessionId = log_session_id;
        mLogUUID = log_UUID;
    }

    public String getUploadUrl(long log_file_number) {
        String base_url = "https://api.dropbox.com/r7/put_mobile_analytics_log";
        Uri.Builder url_builder = Uri.parse(base_url).buildUpon();

        // Parameters are appended in this array order, each name paired with its value; for log
        // file 3 the query carries log_file_number=3 between device_id and log_session_id.
        String[][] params = {
                {"app_platform", mAppPlatform},
                {"sys_model", mSysModel},
                {"sys_version", mSysVersion},
                {"app_version", mAppVersion},
                {"manufacturer", mManufacturer},
                {"device_id", mDeviceId},
                {"log_file_number", Long.toString(log_file_number)},
                {"log_session_id", mLogSessionId},
                {"log_UUID", mLogUUID}
        };

        for (String params_entry[] : params) {
            // Uri.Builder percent-encodes each name and value, so spaces or ampersands in device
            // details cannot break the query string.
            url_builder.appendQueryParameter(params_entry[0], params_entry[1]);
        }

        return url_builder.build().toString();
    }
}
