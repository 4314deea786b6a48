// Stand-in for the Umeng update SDK's update description: a published app version.
package com.umeng.update;

public class UpdateResponse {
    /** Compared with the installed app's versionCode. */
    public int versionCode;
    /** The version name shown to the user. */
    public String version;
    public String updateLog;

    public UpdateResponse(int versionCode, String version, String updateLog) {
        this.versionCode = versionCode;
        this.version = version;
        this.updateLog = updateLog;
    }
}
