/*
 * Runs SDK init. It posts the app key, and post adds the app id. On acceptance it stores the
 * reply's data as SdkManager's GameModel, then calls initSuccess. Otherwise initFail gets the
 * server's message, or "network error" when there was no reply.
 */
package com.melbelia.sdk.a;

import android.content.Context;

import com.melbelia.sdk.GDECallback;
import com.melbelia.sdk.b.SdkManager;
import com.melbelia.sdk.d.JsonUtils;
import com.melbelia.sdk.data.model.GameModel;

import org.json.JSONObject;

/**
 * Sends the app id and key; the server answers with the game's config.
 */
public class SdkInitTask extends SdkTask {

    private final GDECallback.IInitCallback callback;

    public SdkInitTask(Context context, GDECallback.IInitCallback callback) {
        this.callback = callback;
    }

    @Override
    protected JSONObject doInBackground(String... args) {
        return post("init", "appKey", SdkManager.getInstance().getAppKey());
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (accepted(result)) {
            // The game model is set before initSuccess, so code run from that callback can already
            // read it.
            SdkManager.getInstance().setGameModel(JsonUtils.fromJson(result.optString("data"), GameModel.class));
            callback.initSuccess(message(result));
        } else {
            callback.initFail(message(result));
        }
    }
}
