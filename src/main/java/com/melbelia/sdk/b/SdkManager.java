/*
 * Central entry point that games call. init stores the app id and key, saves encoded device info
 * and runs an init task; on success it sets initialized and loads saved accounts. login passes
 * LoginManager an internal callback that records the user, sets loggedIn, shows the assistant,
 * sets the AppsFlyer customer id and then notifies the game. On the first success after init, it
 * also starts billing setup on a new thread. pay and reportRole act only when both initialized and
 * loggedIn are set, and onDestroy releases the assistant and billing and clears both flags.
 */
package com.melbelia.sdk.b;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.melbelia.sdk.GDECallback;
import com.melbelia.sdk.a.RoleReportTask;
import com.melbelia.sdk.a.SdkInitTask;
import com.melbelia.sdk.c.AssistantView;
import com.melbelia.sdk.d.AppInfoSaver;
import com.melbelia.sdk.d.DeviceUtils;
import com.melbelia.sdk.d.StringUtils;
import com.melbelia.sdk.data.model.GameModel;
import com.melbelia.sdk.data.model.OrderModel;
import com.melbelia.sdk.data.model.RoleModel;
import com.melbelia.sdk.data.model.UserModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class SdkManager {

    private static volatile SdkManager instance;
    private Map<String, Object> extraParams;
    public Activity activity;
    private boolean initialized;
    private String appId;
    private String appKey;
    private RoleModel currentRole;
    private String userId;
    private GameModel gameModel;
    /**
     * Set by the first successful login after init and cleared by onDestroy; pay and reportRole
     * check it.
     */
    private boolean loggedIn;

    private GDECallback.ILoginCallBack loginCallback;
    private AssistantView assistant;
    /**
     * Bound to the main looper, so posted tasks run on the UI thread from any caller thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private SdkManager() {
    }

    public static SdkManager getInstance() {
        if (instance == null) {
            synchronized (SdkManager.class) {
                if (instance == null) {
                    instance = new SdkManager();
                }
            }
        }
        return instance;
    }

    public String getAppId() {
        return appId;
    }

    public void login(Context context, GDECallback.ILoginCallBack lc) {
        // The game's callback is kept here, while LoginManager gets internalLoginCallback, so SDK
        // bookkeeping runs before the game hears of a success.
        this.loginCallback = lc;
        LoginManager.getInstance().login(context, this.internalLoginCallback);
    }

    public void pay(Context context, OrderModel order, GDECallback.IPayCallBack payCallBack) {
        // When not initialized or not logged in, the request is dropped and the pay callback is
        // not called.
        if (initialized && loggedIn) {
            GoogleIabHelper.getInstance().startPay(context, order, payCallBack);
        }
    }

    public void reportRole(Context context, RoleModel role) {
        if (initialized && loggedIn && role != null) {
            // The role becomes current only when the report is actually sent.
            this.currentRole = role;
            new RoleReportTask(context).execute(role.getRoleId(), role.getRoleName(), role.getZoneId(), role.getZoneName(), role.getRoleLevel(), role.getRoleVipLevel());
        }
    }

    /**
     * After a successful init, later calls report success at once, until onDestroy. initialized
     * is set only when the task succeeds, so a call made while the first is running starts another
     * task.
     */
    public void init(Context context, String appId, String appKey, GDECallback.IInitCallback initCallback) {
        if (initialized) {
            if (initCallback != null) {
                initCallback.initSuccess("");
            }
            return;
        }

        // Fails only when both appId and appKey are empty; either one alone is enough to continue.
        if (context == null || (StringUtils.isEmpty(appId) && StringUtils.isEmpty(appKey))) {
            if (initCallback != null) {
                initCallback.initFail("context is null or appid / appkey is empty");
            }
            return;
        }

        // context must be an Activity; it is kept for account loading, the assistant and billing
        // init.
        this.activity = (Activity) context;
        this.appId = appId;
        this.appKey = appKey;

        AppInfoSaver.save(Uri.encode(DeviceUtils.getDeviceInfo(context)));

        new SdkInitTask(activity, new GDECallback.IInitCallback() {

            @Override
            public void initFail(String err) {
                if (initCallback != null) {
                    initCallback.initFail(err);
                }
            }

            @Override
            public void initSuccess(String msg) {
                // Accounts are loaded before the game's initSuccess, so a login started from that
                // callback can already find the saved current user.
                initialized = true;

                AccountManager.getInstance().load(activity);

                if (initCallback != null) {
                    initCallback.initSuccess("");
                }
            }
        }).execute();
    }

    public void setGameModel(GameModel gameModel) {
        this.gameModel = gameModel;
    }

    public void runOnMainThread(Runnable r) {
        // mainHandler is set when the object is built, so the activity fallback runs only if it
        // has been set to null.
        if (mainHandler != null) {
            mainHandler.post(r);
        } else if (activity != null) {
            activity.runOnUiThread(r);
        }
    }

    public void setExtraParams(Map<String, Object> extraParams) {
        this.extraParams = extraParams;
    }

    public String getAppKey() {
        return appKey;
    }

    public Map<String, Object> getExtraParams() {
        return extraParams;
    }

    public RoleModel getCurrentRole() {
        return currentRole;
    }

    public GameModel getGameModel() {
        return gameModel;
    }

    public boolean isStoreEnabled() {
        // A store status of 2 turns the store off, and a missing game model counts as off.
        return gameModel != null && gameModel.getStoreStatus() != 2;
    }


    public void onResume() {
    }

    public void hideAssistant() {
        if (!initialized || activity == null) {
            return;
        }

        // The assistant exists only after a successful login with the assistant flag on, so before
        // that this does nothing.
        if (assistant != null) {
            assistant.hide();
        }
    }

    public void showAssistant() {
        if (!initialized || activity == null) {
            return;
        }

        if (assistant != null) {
            assistant.show();
        }
    }

    public void onDestroy() {
        // The assistant is destroyed only while initialized; billing teardown and the flag reset
        // below run in every case.
        if (initialized) {
            LoginManager.getInstance().onPause();

            if (assistant != null) {
                assistant.destroy();
                assistant = null;
            }
        }

        GoogleIabHelper.getInstance().destroy();
        // The next activity's init and login start over, with billing set up again for it.
        initialized = false;
        loggedIn = false;

        // Only clears the image loader's memory cache when that loader was set up.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isSupportMailEnabled() {
        // && binds before ||, so this is true with no game model, and otherwise only when the
        // status is not 2 and a support mail is set; status 2 gives false.
        return gameModel == null || gameModel.getStoreStatus() != 2 && !StringUtils.isEmpty(gameModel.getSupportMail());
    }

    private final GDECallback.ILoginCallBack internalLoginCallback = new GDECallback.ILoginCallBack() {

        @Override
        public void loginError() {
            if (loginCallback != null) {
                loginCallback.loginError();
            }
        }

        @Override
        public void loginFail(UserModel user) {
            if (loginCallback != null) {
                loginCallback.loginFail(user);
            }
        }

        @Override
        public void loginSuccess(UserModel user) {

            // A success with a null user is ignored, and the game's callback is not called.
            if (user != null) {
                userId = user.getUserId();
                // Only the first successful login after init counts as first. Billing init runs
                // then, on a background thread.
                boolean isFirstLogin = !loggedIn;

                loggedIn = true;

                if (isAssistantOpen()) {
                    // Created only once; later logins reuse the same assistant without calling
                    // show again.
                    if (assistant == null) {
                        assistant = new AssistantView(activity);
                        assistant.show();
                    }
                }

                //登录注册时自定义id
                AppsFlyerLib.getInstance().setCustomerUserId(userId);//for appsflyer

                if (loginCallback != null) {
                    loginCallback.loginSuccess(user);
                }

                if (isFirstLogin) {
                    // Runs in a new thread so billing init is not done on the thread that
                    // delivered the login.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            GoogleIabHelper.getInstance().init(activity);
                        }
                    }).start();
                }
            }
        }
    };

    public boolean isAssistantOpen() {
        // Open only when the game's assistant flag is 1 and the store status is not 2.
        return (gameModel != null && gameModel.getAssativeOpen() == 1 && gameModel.getStoreStatus() != 2);
    }
}
