/*
 * Drives the app through a local test server and checks the SDK's login flows: init failure
 * dialogs, a first-run guest login, a later auto-login with a renewed token, a refused token,
 * switching accounts from the assistant, and the saved account list. Each test begins with fresh
 * singletons and host from AppTestBase. newProcess mimics a restart, because shared preferences
 * persist across it.
 */
package com.zalmenia.mafianoir;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melbelia.sdk.b.AccountManager;
import com.melbelia.sdk.b.LoginManager;
import com.melbelia.sdk.b.SdkManager;
import com.melbelia.sdk.d.SharedPrefs;
import com.melbelia.sdk.data.model.UserModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTestBase {

    @Test
    public void aRefusedOrUnreachableSdkServerOffersRebootOrExit() {
        // A wrong app key makes the server refuse init, which the game shows as a dialog with
        // Reboot and Exit.
        host.server.settings.setProperty("appKey", "not-the-key");
        host.launch();
        host.until("dialog: ");
        assertTrue(host.saw("unknown app"));
        assertTrue(host.saw("dialog: Error: The game could not be initialized. Please restart the app. [Reboot] [Exit]"));
        host.tap("Reboot");
        // Reboot relaunches the game's main activity.
        assertTrue(host.saw("activity: com.zalmenia.mafianoir.MainActivity"));

        host.events.clear();
        // Nothing listens on port 1 of localhost, so post returns null and init fails with no
        // reply; the same dialog must still appear.
        System.setProperty("melbelia.sdkHost", "http://127.0.0.1:1");
        // Singletons are reset so init runs again against the new host.
        newProcess();
        host.launch();
        host.until("dialog: ");
        host.tap("Exit");
        assertTrue(host.saw("app exited"));
    }

    @Test
    public void aFirstRunLogsInANewGuestThatTheGameGetsOnLogin() {
        loggedIn();
        UserModel user = AccountManager.getInstance().getCurrentUser();
        // The test server's config lists a single pay type, 18.
        assertArrayEquals(new int[]{18}, SdkManager.getInstance().getGameModel().getFuQianList());
        assertTrue(host.saw("server: guest"));
        // The new guest's id is passed to AppsFlyer as the customer user id.
        assertTrue(host.saw("AppsFlyer: customer user id " + user.getUserId()));
        assertTrue(host.saw("log: Setup finished. Response code: 0"));
        assertTrue(host.saw("EgretGame: loginCallback {"));
        // Each field in the login JSON the game receives must match the saved current user.
        for (String value : new String[]{"\"userid\":\"" + user.getUserId(), "\"username\":\"" + user.getLoginName(),
                "\"token\":\"" + user.getToken(), "\"tokenExpire\":\"" + user.getTokenExpire(), "\"supportShare\":\"0", "\"jumpsupport\":\"1"}) {
            assertTrue(value, host.saw(value));
        }
    }

    @Test
    public void aLaterRunLogsInTheSavedUserWithARenewedTokenAndARefusedTokenFails() {
        loggedIn();
        UserModel first = AccountManager.getInstance().getCurrentUser();

        // A restart keeps the saved user in preferences while every singleton starts over.
        newProcess();
        host.events.clear();
        loggedIn();
        UserModel again = AccountManager.getInstance().getCurrentUser();
        assertTrue(host.saw("server: autologin"));
        // The saved user logs in by autologin instead of as a new guest, so it keeps its id and
        // gets a new token.
        assertFalse(host.saw("server: guest"));
        assertEquals(first.getUserId(), again.getUserId());
        assertNotEquals(first.getToken(), again.getToken());
        assertTrue(host.saw("\"token\":\"" + again.getToken()));

        // A stale token is saved to preferences, so the next launch's autologin is refused.
        again.setToken("stale");
        AccountManager.getInstance().persist();
        newProcess();
        host.events.clear();
        host.launch();
        host.until("log: loginFail: invalid token");
        host.game("gameDoLogin", "{}");
        // After a refused login, the game's login request gets no loginCallback.
        assertFalse(host.saw("loginCallback"));
    }

    @Test
    public void theAssistantSwitchesAccountsAndTheSameAccountIsNotSentAgain() {
        // Unlike loggedIn, the store status isn't set, so the login screen opens instead of an
        // account logging in by itself.
        MainActivity game = host.launch();
        host.until("activity: com.melbelia.sdk.view.GDEMainView");
        host.tap("Guest login");
        host.game("gameDoLogin", "{}");
        String first = AccountManager.getInstance().getCurrentUserId();
        assertTrue(host.saw("loginCallback {"));

        // Tapping the assistant opens the login screen and hides the assistant.
        host.tap("Account");
        assertEquals(View.GONE, assistant(game).getVisibility());
        host.tap("Guest login");
        String second = AccountManager.getInstance().getCurrentUserId();
        assertNotEquals(first, second);
        // A different account is reported to the game as switchCallback, not loginCallback.
        assertTrue(host.saw("switchCallback {\"supportShare\":\"0\",\"userid\":\"" + second));
        assertEquals(View.VISIBLE, assistant(game).getVisibility());

        host.events.clear();
        // Reporting the already current account again must send the game no callback of any kind.
        LoginManager.getInstance().getLoginCallback().loginSuccess(AccountManager.getInstance().getCurrentUser());
        host.settle();
        assertFalse(host.saw("Callback"));
    }

    @Test
    public void accountsKeepTheirPlaceAcrossRunsAndOldSingleUserEntriesMoveIntoTheList() {
        Context context = RuntimeEnvironment.getApplication();
        // The single-user keys gde_lastuid and gde_token are written directly; load must move them
        // into the account list and clear gde_lastuid.
        SharedPrefs.edit(context).putString("gde_lastuid", "7").putString("gde_token", "t7").commit();
        AccountManager.getInstance().load(context);
        assertEquals("t7", AccountManager.getInstance().getCurrentUser().getToken());
        assertEquals("", SharedPrefs.getString(context, "gde_lastuid", ""));

        // The list already holds user 7. Each token is "t" + id + list size when saved: 8 gets
        // t81, 9 gets t92, and 8 again gets t83.
        for (String id : new String[]{"8", "9", "8"}) {
            UserModel user = new UserModel();
            user.setUserId(id);
            user.setToken("t" + id + AccountManager.getInstance().getUsers().size());
            AccountManager.getInstance().saveUser(user);
        }
        newProcess();
        AccountManager.getInstance().load(context);
        // After a reload, the last saved user is current, and re-saving 8 replaced its entry in
        // place: 8 stays at index 1 with t83, and 9 stays at index 2.
        assertEquals("8", AccountManager.getInstance().getCurrentUserId());
        assertEquals("t83", AccountManager.getInstance().getUser(1).getToken());
        assertEquals("9", AccountManager.getInstance().getUser(2).getUserId());
    }

    /** The assistant floats over the engine's layout in the game's content. */
    private static View assistant(MainActivity game) {
        ViewGroup content = game.findViewById(android.R.id.content);
        // The assistant was added to the content view after the engine's layout, so it is the last
        // child.
        TextView assistant = (TextView) content.getChildAt(content.getChildCount() - 1);
        assertEquals("Account", assistant.getText().toString());
        return assistant;
    }
}
