/*
 * Starts a login after checking that the SDK has finished init. A stored current user leads to
 * automatic login; without one, the main view activity opens when the store is enabled, or an
 * account login task runs otherwise. The callback of the latest accepted login is kept for
 * getLoginCallback.
 */
package com.melbelia.sdk.b;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.melbelia.sdk.GDECallback;
import com.melbelia.sdk.a.AccountLoginTask;
import com.melbelia.sdk.a.AutoLoginTask;
import com.melbelia.sdk.data.model.UserModel;
import com.melbelia.sdk.view.GDEMainView;

public class LoginManager {

    private static volatile LoginManager instance;

    private GDECallback.ILoginCallBack loginCallback;
    private final Dialog loadingDialog = null;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    public GDECallback.ILoginCallBack getLoginCallback() {
        return loginCallback;
    }

    public void onPause() {
    }

    /**
     * ctx must be an Activity, since it is cast and finished.
     */
    public void dismissAndFinish(Context ctx) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (ctx != null) {
            ((Activity) ctx).finish();
        }
    }

    public void login(Context ctx, GDECallback.ILoginCallBack loginCallback) {
        // A null context or callback ends the call with no callback at all.
        if (loginCallback == null || ctx == null){
            return;
        }

        // Before init, loginError is called and the callback is not stored.
        if (!SdkManager.getInstance().isInitialized()) {
            loginCallback.loginError();
            return;
        }

        this.loginCallback = loginCallback;

        UserModel userModel = AccountManager.getInstance().getCurrentUser();
        if (userModel != null) {//已经有注册的用户，直接登录
            new AutoLoginTask(ctx, loginCallback, false).execute();
        } else {
            // The store check reads the game model stored in SdkManager; when none is set, this
            // takes the account login task branch.
            if (SdkManager.getInstance().isStoreEnabled()) {
                Intent intent = new Intent(ctx, GDEMainView.class);
                ctx.startActivity(intent);
            } else {
                new AccountLoginTask(ctx, loginCallback, false).execute();
            }
        }
    }
}
