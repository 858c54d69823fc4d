// Stand-in for the Egret runtime's interface type (see EgretNativeAndroid).
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
