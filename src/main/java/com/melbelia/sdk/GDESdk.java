/*
 * Gives the game one eagerly created singleton facade. init, login, pay and the lifecycle hooks
 * each delegate to SdkManager's singleton, so the SDK's state lives there, not here. init also
 * sets up toasts when it gets an Activity. The resume and pause hooks show and hide the floating
 * assistant.
 */
package com.melbelia.sdk;

import android.app.Activity;
import android.content.Context;

import com.hjq.toast.ToastUtils;
import com.melbelia.sdk.b.SdkManager;
import com.melbelia.sdk.d.Logger;
import com.melbelia.sdk.data.model.OrderModel;

/**
 * The SDK's entry point for the game; each call is handed on to SdkManager.
 */
public class GDESdk {

    private static final GDESdk instance = new GDESdk();

    public static GDESdk getInstance() {
        return instance;
    }

    public void enableDebugLog(boolean enable) {
        Logger.setDebug(enable);
    }

    public void init(Context context, String appId, String appKey, GDECallback.IInitCallback callback) {
        // Toasts need an Application, which is only reachable here from an Activity; with any
        // other Context ToastUtils is left untouched.
        if (context instanceof Activity) {
            ToastUtils.init(((Activity) context).getApplication());
        }
        SdkManager.getInstance().init(context, appId, appKey, callback);
    }

    public void login(Context context, GDECallback.ILoginCallBack callback) {
        SdkManager.getInstance().login(context, callback);
    }

    public void pay(Context context, OrderModel order, GDECallback.IPayCallBack callback) {
        SdkManager.getInstance().pay(context, order, callback);
    }

    /**
     * Resuming shows the assistant and onPause hides it, so it is shown only while the game's
     * activity is resumed.
     */
    public void onResume() {
        SdkManager.getInstance().onResume();
        SdkManager.getInstance().showAssistant();
    }

    public void onPause() {
        SdkManager.getInstance().hideAssistant();
    }

    public void onDestroy() {
        SdkManager.getInstance().onDestroy();
    }
}
