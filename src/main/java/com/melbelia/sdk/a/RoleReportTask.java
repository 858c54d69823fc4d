/*
 * Posts the current user's role to the SDK server and only logs the outcome; the game gets no
 * callback.
 */
package com.melbelia.sdk.a;

import android.content.Context;

import com.melbelia.sdk.b.AccountManager;
import com.melbelia.sdk.d.Logger;

import org.json.JSONObject;

/**
 * execute(roleId, roleName, zoneId, zoneName, level, vipLevel) reports the current user's role.
 */
public class RoleReportTask extends SdkTask {

    public RoleReportTask(Context context) {
    }

    @Override
    protected JSONObject doInBackground(String... role) {
        // The six execute arguments are read by position, in the order given by the class comment;
        // passing fewer than six throws ArrayIndexOutOfBoundsException.
        return post("role", "userId", AccountManager.getInstance().getCurrentUserId(), "roleId", role[0],
                "roleName", role[1], "zoneId", role[2], "zoneName", role[3], "level", role[4], "vipLevel", role[5]);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (accepted(result)) {
            Logger.info("role reported");
        } else {
            // message gives "network error" when there was no reply at all.
            Logger.error("role report failed: " + message(result));
        }
    }
}
