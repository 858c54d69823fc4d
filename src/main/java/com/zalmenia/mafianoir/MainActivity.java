/*
 * Hosts an Egret native game runtime and bridges it to GDESdk for login, role and event tracking,
 * and payments. Startup runs in a fixed order. onCreate fetches settings from the game server, and
 * a successful reply supplies the game URL, app id and app key. initGameEngine then loads the game
 * into a root layout, and only after that does initSdk show a loading overlay, initialize the SDK
 * and sign in. The game calls in through named external interfaces and gets answers through
 * callExternalInterface. mUser and mGameInited are shared by the SDK login callback and the game's
 * gameDoLogin request, so login data reaches the game whichever of the two arrives first.
 */
package com.zalmenia.mafianoir;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.melbelia.sdk.GDECallback;
import com.melbelia.sdk.GDELog;
import com.melbelia.sdk.GDESdk;
import com.melbelia.sdk.data.model.OrderModel;
import com.melbelia.sdk.data.model.RoleModel;
import com.melbelia.sdk.data.model.UserModel;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    private final String TAG = "MafiaNoir";
    /**
     * Stays null until a server reply with code 0 arrives, which is why the lifecycle and exit
     * methods check it for null.
     */
    private EgretNativeAndroid mGameEngine;
    /**
     * Set only after the engine initializes successfully; the loading overlay is added to and
     * removed from this layout.
     */
    private FrameLayout mRootLayout = null;

    private ImageView mLoadingImg;
    private TextView mLoadingTxt;
    /**
     * Becomes true on the game's first gameDoLogin call; until then a successful SDK login is kept
     * in mUser and nothing is sent to the game.
     */
    private boolean mGameInited = false;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; it starts at 0, so
     * the first press always shows the hint.
     */
    private long mPreBackPressedTime;

    /**
     * These three values are filled from the server reply before initGameEngine and initSdk read
     * them.
     */
    private String mAppServer;//游戏链接
    private String mAppId;//应用ID
    private String mAppKey;//应用Key

    /**
     * Last user returned by SDK login; a non-null value is what lets callSdkSignIn(String) answer
     * the game immediately.
     */
    private UserModel mUser = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content view is set; here setContentView
        // happens much later, in initGameEngine.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Connect Game Server
        connectGameServer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GDESdk.getInstance().onResume();
        // The engine exists only after the server reply has been handled, so a resume before then
        // has nothing to resume.
        if (mGameEngine != null) {
            mGameEngine.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        GDESdk.getInstance().onPause();
        if (mGameEngine != null) {
            mGameEngine.pause();
        }
    }

    /**
     * The request is asynchronous. On network failure the error is toasted, nothing is initialized
     * and the activity keeps no content view.
     */
    private void connectGameServer() {
        // The game server's address; a run points it elsewhere with -Dmafianoir.gameHost.
        String url = System.getProperty("mafianoir.gameHost", "https://gapi.game-host.example") + "/games/mafianoir/login.php?packagename=" + getPackageName(this);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url).method("GET", null);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        OkHttpClient okHttpClient = builder.build();
        Request request = requestBuilder.build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // onFailure runs on an OkHttp worker thread, so the toast is posted to the UI
                // thread.
                MainActivity.this.runOnUiThread(() -> Toast.makeText(MainActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // OkHttp delivers onResponse off the UI thread, where the body is read; the rest is
                // posted back because it touches views and the engine.
                final String result;
                try {
                    result = response.body().string();
                } catch (IOException e) {
                    // A failed body read is routed to onFailure, so it is reported the same way as
                    // a network failure.
                    onFailure(call, e);
                    return;
                }
                MainActivity.this.runOnUiThread(() -> {
                    try {
                        // The reply must be a JSON array whose index 0 is a result code, where 0
                        // means success, and whose indexes 2, 3 and 4 give the game URL, app id
                        // and app key. A reply that is not an array is toasted by the catch below,
                        // and an empty array is ignored.
                        JSONArray resultArray = new JSONArray(result);
                        if (resultArray.length() > 0) {
                            int resultCode = resultArray.optInt(0);
                            // Any non-zero code stops startup here and leaves the activity without
                            // content.
                            if (resultCode != 0) {
                                Toast.makeText(MainActivity.this, "NetWork Error", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            int state = resultArray.optInt(0);
                            // optString gives an empty string for a missing index, so a short
                            // array still reaches initGameEngine, with empty values.
                            mAppServer = resultArray.optString(2);
                            mAppKey = resultArray.optString(4);
                            mAppId = resultArray.optString(3);
                            // The engine comes first: initSdk's showStartGame adds views to
                            // mRootLayout, which only a successful initGameEngine sets, so the SDK
                            // starts only then.
                            if (state == 0) {
                                // Init game engine
                                initGameEngine();
                                // Init Sdk
                                if (mRootLayout != null) {
                                    initSdk();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        Toast.makeText(MainActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                });
            }
        });
    }

    private void initGameEngine() {
        // On either early return below, mRootLayout stays null, and that keeps connectGameServer
        // from starting the SDK.
        mGameEngine = new EgretNativeAndroid(this);
        if (!mGameEngine.checkGlEsVersion()) {
            Log.e(TAG, "initGameEngine: This device does not support OpenGL ES 2.0.");
            Toast.makeText(this, "Switching the game running mode for your device.", Toast.LENGTH_LONG).show();
            return;
        }

        this.mGameEngine.config.showFPS = false;
        this.mGameEngine.config.fpsLogTime = 30;
        this.mGameEngine.config.disableNativeRender = true;
        this.mGameEngine.config.immersiveMode = false;
        this.mGameEngine.config.clearCache = false;
        this.mGameEngine.config.loadingTimeout = 0;

        //初始化游戏Js接口
        setExternalInterfaces();

        // The interfaces were registered just before this call, so they are already in place when
        // the runtime loads the game from mAppServer.
        if (!this.mGameEngine.initialize(mAppServer)) {
            Log.e(TAG, "initGameEngine: Initialize game runtime failed");
            Toast.makeText(this, "Initialize game runtime failed.", Toast.LENGTH_LONG).show();
            return;
        }
        // The runtime's root layout becomes the whole screen; the reference kept here lets the
        // loading overlay be stacked on top of it.
        setContentView(this.mGameEngine.getRootFrameLayout());
        mRootLayout = mGameEngine.getRootFrameLayout();
    }


    private void initSdk() {
        // The overlay is added before SDK init, so it covers the game while the SDK initializes
        // and logs in; it is removed on the game's first gameDoLogin.
        showStartGame();
        GDESdk.getInstance().enableDebugLog(true);
        // Success chains straight into login. Failure offers a restart or an exit in a dialog that
        // cannot be dismissed by touching outside it.
        GDECallback.IInitCallback initCallBack = new GDECallback.IInitCallback() {
            @Override
            public void initSuccess(String msg) {
                Log.d(TAG, "initSuccess: " + msg);

                // 调用初始化成功，进行登录操作
                MainActivity.this.callSdkSignIn();
            }

            @Override
            public void initFail(String msg) {

                // 如果初始化失败，请提醒用户重启APP
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this).setTitle(R.string.error_tip)
                        .setMessage(R.string.init_error_tip)
                        .setPositiveButton(R.string.btn_reboot, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                restartApp();
                            }
                        }).setNegativeButton(R.string.btn_exit, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                doExit();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        };

        // The app id and key passed here come from the server reply handled in connectGameServer.
        GDESdk.getInstance().init(this, mAppId, mAppKey, initCallBack);
    }

    private void callSdkSignIn() {

        // Login can succeed more than once, so the callback compares the new user id with the
        // previous one to choose between sending nothing, a first login or an account switch.
        GDECallback.ILoginCallBack callBack = new GDECallback.ILoginCallBack() {
            @Override
            public void loginSuccess(final UserModel user) {
                // uid holds the previous user's id, read before mUser is replaced below.
                String uid = null;
                if (MainActivity.this.mUser != null) {
                    uid = MainActivity.this.mUser.getUserId();
                }
                Log.d(TAG, "loginSuccess: uid =" + uid);
                MainActivity.this.mUser = user;

                // Example: a previous id "u1" and a new id "u1" give sameAccount true, and nothing
                // is sent. A previous "u1" and a new "u2" send switchCallback, and no previous
                // user sends loginCallback. An empty previous id counts as no previous user, and
                // mUser is updated in every case.
                boolean sameAccount = !TextUtils.isEmpty(uid) && uid.equals(user.getUserId());
                if (!sameAccount) {
                    // 登陆成功，成功获取用户信息
                    if (MainActivity.this.mGameInited) {
                        MainActivity.this.loginSuccessCallback(!TextUtils.isEmpty(uid));
                    }
                }
            }

            @Override
            public void loginFail(UserModel user) {

                Log.e(TAG, "loginFail: " + user.getErrorMessage());
            }

            @Override
            public void loginError() {

                Log.e(TAG, "loginError: ");
            }
        };
        GDESdk.getInstance().login(this, callBack);
    }


    /**
     * 游戏回调
     */
    private void setExternalInterfaces() {

        // 游戏请求登录
        mGameEngine.setExternalInterface("gameDoLogin", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {

                Log.d(TAG, "Get game message: gameDoLogin: " + msg);
                // Only the first request removes the loading overlay; setting mGameInited
                // afterwards lets later SDK logins reach the game directly.
                if (!MainActivity.this.mGameInited) {
                    MainActivity.this.hideStartGame();
                }
                MainActivity.this.mGameInited = true;
                // This is the String overload, which replies only if the SDK login has already
                // finished.
                MainActivity.this.callSdkSignIn(msg);
            }
        });

        // 游戏调用GDESdk的角色上报接口
        mGameEngine.setExternalInterface("gameReport", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {

                Log.d(TAG, "Get game message: gameReport: " + msg);
                MainActivity.this.callSdkReport(msg);
            }
        });

        // 游戏调用GDESdk的支付接口
        mGameEngine.setExternalInterface("gameDoPay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {

                Log.d(TAG, "Get game message: gameDoPay: " + msg);
                // The payment and tracking handlers pass the raw JSON text on unchanged; parsing
                // happens in the method they call.
                MainActivity.this.callSdkPay(msg);
            }
        });

        // 游戏调用GDESdk的支付完成接口
        mGameEngine.setExternalInterface("gameDoPaySuccess", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {

                Log.d(TAG, "Get game message: gameDoPaySuccess: " + msg);
                MainActivity.this.callSdkPayEvents(msg);
            }
        });


        // 游戏调用GDESdk的埋点上报接口
        mGameEngine.setExternalInterface("gameDoTract", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {

                Log.d(TAG, "Get game message: gameDoTract: " + msg);
                MainActivity.this.callSdkEvents(msg);
            }
        });


        // 游戏请求显示Toast提示
        mGameEngine.setExternalInterface("doToast", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {

                Log.d(TAG, "Get game message: doToast: " + msg);
                MainActivity.this.callSdkToast(msg);
            }
        });


        // 游戏请求显示弹窗内容
        mGameEngine.setExternalInterface("doAlert", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {

                Log.d(TAG, "Get game message: doAlert: " + msg);
                MainActivity.this.callSdkAlert(msg);
            }
        });


        // 游戏请求弹出评分框，仅记录日志
        mGameEngine.setExternalInterface("showRating", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {

                Log.d(TAG, "Get game message: showRating: " + msg);
            }
        });


        // 游戏请求打开链接
        mGameEngine.setExternalInterface("doJump", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String jumpurl) {

                Log.d(TAG, "Get game message: doJump: " + jumpurl);
                MainActivity.this.jumpto(jumpurl);
            }
        });


    }

    /**
     * 调用游戏登陆回调
     *
     * @param changeAccount 是否是切换帐号
     */
    private void loginSuccessCallback(boolean changeAccount) {
        Log.d(TAG, "loginSuccessCallback: " + changeAccount);

        // The payload is a flat JSON object of strings built through JsonUtil; if the conversion
        // fails, the game receives an empty string.
        HashMap<String, String> hashMap = new HashMap<>();
        // Requires mUser to be set: one caller assigns it just before calling, and the other
        // checks it for null first.
        hashMap.put("userid", mUser.getUserId());
        hashMap.put("username", mUser.getLoginName());
        hashMap.put("token", mUser.getToken());
        hashMap.put("tokenExpire", mUser.getTokenExpire());
        // supportShare is "1" only when the Facebook SDK is initialized in this process, while
        // jumpsupport is always "1".
        hashMap.put("supportShare", FacebookSdk.isInitialized() ? "1" : "0");
        hashMap.put("jumpsupport", "1");
        String paramString = JsonUtil.toJson(hashMap);
        Log.i(TAG, "loginSuccessCallback: changeAccount =" + changeAccount);
        if (changeAccount) {
            // 此时mUser是切换后的用户ID、Token信息，游戏需要使用新的用户登录
            mGameEngine.callExternalInterface("switchCallback", paramString);
        } else {
            mGameEngine.callExternalInterface("loginCallback", paramString);
        }
    }

    /**
     * 游戏请求登录，已登录时回调用户信息
     *
     * @param msg 游戏登陆回调的数据
     */
    private void callSdkSignIn(String msg) {
        // The game's message is only logged. Whether anything is sent depends on mUser alone, and
        // the reply is always loginCallback, never switchCallback.
        Log.d(TAG, "callSdkSignIn: " + msg);
        if (mUser != null) {
            // 已经登陆的状态下获取到登陆信息,其他情况下不处理
            loginSuccessCallback(false);
        }
    }

    /**
     * 用户角色信息上报
     *
     * @param msg 游戏调用时传入的json字符串
     */
    private void callSdkReport(String msg) {
        Log.d(TAG, "callSdkReport: " + msg);

        JSONObject dataJson = JsonUtil.fromJson(msg);
        String roleId = dataJson.optString("roleId");
        String roleName = dataJson.optString("roleName");
        String zoneId = dataJson.optString("zoneId");
        String zoneName = dataJson.optString("zoneName");
        String roleLev = dataJson.optString("roleLv");
        // roleVipLv defaults to "0" when absent, while the other fields default to empty strings.
        String roleVip = dataJson.optString("roleVipLv", "0");

        RoleModel role = new RoleModel(roleId, roleName, zoneId, zoneName, roleLev, roleVip);

        // The role is tracked on every report, before any type-specific event.
        GDELog.trackRole(this, role);

        try {
            // type selects one extra event: 1 tracks a signup, 2 a login and 3 a level-up, the
            // last two with roleLv. A missing type or any other value tracks only the role.
            int type = dataJson.optInt("type", 0);
            if (type == 1) {
                GDELog.trackSignup(this);
            } else if (type == 2) {
                GDELog.trackLogin(this, roleLev);
            } else if (type == 3) {
                GDELog.trackLevelup(this, roleLev);
            }
        } catch (Exception e) {
            Log.e(TAG, "callSdkReport: " + e.getLocalizedMessage());
        }
    }

    /**
     * 游戏支付完成调用
     *
     * @param msg 游戏支付完成回调的数据
     */
    private void callSdkPayEvents(String msg) {
        Log.d(TAG, "callSdkPayEvents: " + msg);

        // amount is passed on as a string here, whereas callSdkPay(String) reads it as a number.
        JSONObject contentJson = JsonUtil.fromJson(msg);
        String goodsId = contentJson.optString("goodsId");
        String currency = contentJson.optString("currency");
        String amount = contentJson.optString("amount");
        GDELog.trackPurchase(this, amount, currency, goodsId);
    }

    /**
     * 游戏埋点事件上报
     *
     * @param msg 游戏调用时传入的json字符串
     */
    private void callSdkEvents(String msg) {

        Log.d(TAG, "callSdkEvents: " + msg);
        JSONObject contentJson = JsonUtil.fromJson(msg);
        String eventName = contentJson.optString("eventName");
        String eventData = contentJson.optString("eventValue");

        HashMap<String, String> dataMap = null;
        // A missing or empty eventValue gives an empty map; otherwise eventValue is parsed by Gson
        // into a map, and a failed parse leaves the map null.
        if (TextUtils.isEmpty(eventData)) {
            dataMap = new HashMap<>();
        } else {
            dataMap = JsonUtil.fromJson(eventData, HashMap.class);
        }

        GDELog.trackEvent(this, eventName, dataMap);
    }

    /**
     * 调用支付接口
     *
     * @param msg 游戏调用时传入的json字符串
     */
    public void callSdkPay(String msg) {
        Log.d(TAG, "callSdkPay: " + msg);

        JSONObject dataJson = JsonUtil.fromJson(msg);
        String roleId = dataJson.optString("roleId");
        String zoneId = dataJson.optString("zoneId");
        String orderId = dataJson.optString("orderId");
        String goodsId = dataJson.optString("goodsId");
        String extParam = dataJson.optString("extParams");

        // price stays 0 when amount is absent, and priceCurrency stays USD when currency is
        // absent. An amount that is present but not numeric makes optDouble return NaN.
        float price = 0.0f;
        if (dataJson.has("amount")) {
            price = (float) dataJson.optDouble("amount");
        }
        String priceCurrency = "USD";
        if (dataJson.has("currency")) {
            priceCurrency = dataJson.optString("currency");
        }
        // The store product id is the package name plus the last "_" segment of goodsId. For
        // example, "gold_100" becomes "com.zalmenia.mafianoir.100". With no "_", the whole goodsId
        // is used.
        String[] goodsIdParts = goodsId.split("_");

        // An empty goodsId splits into one empty part, which gives the package name followed by a
        // bare "."; an empty package name gives ".100" for "gold_100".
        String googleGoodsId = getPackageName(this) + "." + goodsIdParts[goodsIdParts.length - 1];
        OrderModel orderModel = new OrderModel(roleId, zoneId, orderId, goodsId, googleGoodsId, price, extParam, priceCurrency);

        // Hands the finished order to the private overload, which starts the SDK purchase.
        callSdkPay(orderModel);
    }

    private String getPackageName(Context context) {
        String packageName;

        try {
            // Asks the package manager for the installed package's name. Any failure returns an
            // empty string, which callers then embed in the login URL and in product ids.
            packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        Log.i(TAG, "getPackageName: packageName=" + packageName);
        return packageName;
    }

    /**
     * 显示提示框
     *
     * @param msg 游戏调用时传入的消息
     */
    public void callSdkToast(String msg) {

        // Null and empty messages are ignored.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 以Toast显示json中的content内容
     *
     * @param msg 游戏调用时传入的json字符串
     */
    public void callSdkAlert(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            JSONObject dataJson = JsonUtil.fromJson(msg);
            // Text that is not a JSON object comes back from JsonUtil as null and is skipped; a
            // missing content key shows an empty toast.
            if (dataJson != null) {
                String show = dataJson.optString("content");
                Toast.makeText(this, show, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 开始支付
     *
     * @param orderModel 支付信息数据
     */
    private void callSdkPay(OrderModel orderModel) {

        GDECallback.IPayCallBack payCallBack = new GDECallback.IPayCallBack() {
            @Override
            public void paySuccess(String msg) {

                // Only success is reported back to the game, with the SDK's message passed through
                // unchanged as payCallback.
                MainActivity.this.mGameEngine.callExternalInterface("payCallback", msg);
            }

            @Override
            public void payFail(String msg) {

                Log.e(TAG, "payFail: " + msg);
            }

            @Override
            public void payClose(String msg) {

                // 点击购买窗口中的关闭按钮
            }

            @Override
            public void payError(String msg) {
                // 支付过程中发生错误
            }
        };

        GDESdk.getInstance().pay(this, orderModel, payCallBack);
    }

    /**
     * 游戏内跳转链接
     *
     * @param url 链接地址
     */
    private void jumpto(String url) {
        if (!TextUtils.isEmpty(url)) {
            // The URL is parsed as given and opened by whichever app handles ACTION_VIEW for it.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     * 显示游戏加载画面
     */
    private void showStartGame() {

        // Requires mRootLayout; connectGameServer checks it for null before calling initSdk, which
        // calls this method.
        mLoadingImg = new ImageView(this);
        mLoadingImg.setImageResource(R.drawable.gdecoltdlogo);
        mLoadingImg.setScaleType(ImageView.ScaleType.FIT_XY);

        // The logo is centered, and the text sits 120 dp above the bottom edge, converted to
        // pixels by dip2px.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        mRootLayout.addView(mLoadingImg, layoutParams);

        mLoadingTxt = new TextView(this);
        mLoadingTxt.setText(R.string.connecting_server_tip);
        mLoadingTxt.setTextColor(getResources().getColor(R.color.colorWhite));

        FrameLayout.LayoutParams textLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLayoutParams.bottomMargin = dip2px(120f);
        textLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        mRootLayout.addView(mLoadingTxt, textLayoutParams);

    }

    /**
     * 隐藏游戏加载画面
     */
    private void hideStartGame() {
        // Posted to the UI thread so the views are removed there, whatever thread the gameDoLogin
        // callback runs on.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mRootLayout.removeView(mLoadingImg);
                mRootLayout.removeView(mLoadingTxt);
            }
        });
    }

    public int dip2px(float dipValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 1.75 is 17.5,
        // and 17.5 + 0.5 truncates to 18.
        return (int) (dipValue * scale + 0.5f);
    }

    @Override
    public void onBackPressed() {//重写按下后退键的方法,判断是否在指定时间内双击
        //如果在一秒内连续点击返回键，则退出应用
        if (System.currentTimeMillis() - mPreBackPressedTime > 1000) {
            Toast.makeText(this, R.string.exit_tip, Toast.LENGTH_SHORT).show();
            mPreBackPressedTime = System.currentTimeMillis();
        } else {
            doExit();
        }
    }

    /**
     * 初始化失败，重启应用
     */
    private void restartApp() {
        Intent intent = new Intent(this, this.getClass());
        // NEW_TASK is set because the activity is started just before this process is killed, so
        // none of the current SDK or engine state carries over.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 退出游戏
     */
    private void doExit() {

        // The engine is null if startup stopped before the server reply or engine creation.
        if (mGameEngine != null) {
            this.mGameEngine.exitGame();
        }
        GDESdk.getInstance().onDestroy();
        finish();
        // System.exit after finish ends the whole process, so the next launch goes through the
        // server connection again.
        System.exit(0);
    }
}
