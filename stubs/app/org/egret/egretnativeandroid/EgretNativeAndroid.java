// Stand-in for the Egret native runtime: no renderer and no JavaScript. It keeps the game's
// registered interfaces, hands the game's messages to them (gameCall) and logs what the app sends
// to the game under the tag "EgretGame".
package org.egret.egretnativeandroid;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;
import java.util.Map;

public class EgretNativeAndroid {

    private static final String TAG = "EgretGame";

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean immersiveMode;
        public boolean clearCache;
        public long loadingTimeout;
    }

    public final Config config = new Config();
    private final FrameLayout rootLayout;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();

    public EgretNativeAndroid(Context context) {
        rootLayout = new FrameLayout(context);
        rootLayout.setBackgroundColor(Color.BLACK);
    }

    /** Without a GPU the stand-in draws nothing, so any device will do. */
    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String url) {
        Log.i(TAG, "load " + url);
        return !TextUtils.isEmpty(url);
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    /** The app's message to the game. */
    public void callExternalInterface(String name, String value) {
        Log.i(TAG, name + " " + value);
    }

    /** The game's side of ExternalInterface: a message to the interface registered under name. */
    public void gameCall(String name, String value) {
        INativePlayer.INativeInterface callback = interfaces.get(name);
        if (callback == null) {
            Log.w(TAG, "no interface " + name);
        } else {
            callback.callback(value);
        }
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void exitGame() {
        Log.i(TAG, "exit");
    }
}
