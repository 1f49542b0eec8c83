package com.umeng.update;

import org.json.JSONObject;

/**
 * Stand-in for umeng update's check result (not served by any registry), read from the stand-in server's
 * reply {"update": "Yes"|"No", "version", "version_code", "update_log", "path"}.
 */
public class UpdateResponse {

    public boolean hasUpdate;
    /** The latest versionName. */
    public String version;
    public String updateLog;
    /** Where the new package is downloaded from; may be empty. */
    public String path;

    public UpdateResponse(Boolean hasUpdate) {
        this.hasUpdate = hasUpdate.booleanValue();
    }

    public UpdateResponse(JSONObject json) {
        hasUpdate = "Yes".equalsIgnoreCase(json.optString("update"));
        version = json.optString("version");
        updateLog = json.optString("update_log");
        path = json.optString("path");
    }
}
