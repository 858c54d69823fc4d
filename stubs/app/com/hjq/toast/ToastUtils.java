// Small replacement for the toast library com.hjq.toast, which no registry here serves.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    /** Shows a short toast on the main thread; init must have run. */
    public static void show(int id) {
        if (application == null) {
            throw new IllegalStateException("ToastUtils has not been initialized");
        }
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(application, id, Toast.LENGTH_SHORT).show());
    }
}
