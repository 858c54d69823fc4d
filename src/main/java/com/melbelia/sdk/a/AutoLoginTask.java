package com.melbelia.sdk.a;

import android.content.Context;

import com.melbelia.sdk.GDECallback;
import com.melbelia.sdk.b.AccountManager;
import com.melbelia.sdk.data.model.UserModel;

import org.json.JSONObject;

/**
 * Logs in as the saved current user; the server checks its token and renews it.
 */
public class AutoLoginTask extends AccountLoginTask {

    private final UserModel user = AccountManager.getInstance().getCurrentUser();

    public AutoLoginTask(Context context, GDECallback.ILoginCallBack callback, boolean fromLoginView) {
        super(context, callback, fromLoginView);
    }

    @Override
    protected JSONObject doInBackground(String... args) {
        return post("autologin", "userId", user.getUserId(), "token", user.getToken());
    }
}
