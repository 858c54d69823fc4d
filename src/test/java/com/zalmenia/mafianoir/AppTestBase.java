package com.zalmenia.mafianoir;

import com.melbelia.sdk.b.AccountManager;
import com.melbelia.sdk.b.GoogleIabHelper;
import com.melbelia.sdk.b.LoginManager;
import com.melbelia.sdk.b.SdkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Host host;

    @Before
    public void startServer() throws IOException {
        newProcess();
        host = new Host(false);
    }

    @After
    public void stopServer() {
        host.server.stop();
    }

    /** The SDK's singletons start over, as in a new process; shared preferences stay. */
    protected static void newProcess() {
        for (Class<?> type : new Class<?>[]{SdkManager.class, LoginManager.class, AccountManager.class, GoogleIabHelper.class}) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
    }

    /** Launches with the store disabled, so that an account logs in by itself, and the game logs in. */
    protected MainActivity loggedIn() {
        host.server.settings.setProperty("storeStatus", "2");
        MainActivity activity = host.launch();
        host.until("customer user id");
        host.game("gameDoLogin", "{}");
        return activity;
    }
}
