/*
 * Runs a guest login on the SDK server and maps the reply to one login callback. No reply gives
 * loginError. A refusal gives loginFail with a UserModel holding only the server's message.
 * Acceptance parses data into a UserModel, saves it through AccountManager and reports
 * loginSuccess. doInBackground runs off the main thread, onPostExecute back on it.
 */
package com.melbelia.sdk.a;

import android.content.Context;

import com.melbelia.sdk.GDECallback;
import com.melbelia.sdk.b.AccountManager;
import com.melbelia.sdk.b.LoginManager;
import com.melbelia.sdk.d.JsonUtils;
import com.melbelia.sdk.data.model.UserModel;

import org.json.JSONObject;

/**
 * Logs in as a new guest account, which is saved as the current user. fromLoginView: context is
 * the SDK's login view, closed once logged in.
 */
public class AccountLoginTask extends SdkTask {

    private final Context context;
    private final GDECallback.ILoginCallBack callback;
    private final boolean fromLoginView;

    public AccountLoginTask(Context context, GDECallback.ILoginCallBack callback, boolean fromLoginView) {
        this.context = context;
        this.callback = callback;
        this.fromLoginView = fromLoginView;
    }

    @Override
    protected JSONObject doInBackground(String... args) {
        // The guest action sends only the fields that post adds to every request: the app id and
        // device info.
        return post("guest");
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (result == null) {
            callback.loginError();
        } else if (!accepted(result)) {
            UserModel failed = new UserModel();
            failed.setErrorMessage(message(result));
            callback.loginFail(failed);
        } else {
            UserModel user = JsonUtils.fromJson(result.optString("data"), UserModel.class);
            // The user is saved before any callback, so the game's loginSuccess handler already
            // finds it as the current user.
            AccountManager.getInstance().saveUser(user);
            if (fromLoginView) {
                // The login view is closed before loginSuccess is called.
                LoginManager.getInstance().dismissAndFinish(context);
            }
            callback.loginSuccess(user);
        }
    }
}
