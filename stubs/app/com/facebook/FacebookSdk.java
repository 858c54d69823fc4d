// Stand-in for the Facebook SDK: this app never initializes it, so it is never initialized.
package com.facebook;

public final class FacebookSdk {

    public static boolean isInitialized() {
        return false;
    }
}
