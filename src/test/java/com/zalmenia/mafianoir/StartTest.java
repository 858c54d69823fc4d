/*
 * Checks launch and the game's plain messages: the app fetches its init from the server and loads
 * the game page in the Egret engine under a loading overlay that gameDoLogin clears. Bad server
 * replies are toasted without starting the engine. The tests also cover the game's toasts, alerts
 * and links, and back, pause and resume.
 */
package com.zalmenia.mafianoir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class StartTest extends AppTestBase {

    @Test
    public void startsTheEngineOnTheGameUrlUnderALoadingOverlayThatLoginRemoves() {
        MainActivity activity = host.launch();
        host.until("server: init");
        assertTrue(host.saw("EgretGame: load https://game.zalmenia.example/mafianoir/index.html"));
        // The overlay is an image followed by the connecting text, as the first two children of
        // the engine's root.
        FrameLayout root = ReflectionHelpers.<EgretNativeAndroid>getField(activity, "mGameEngine").getRootFrameLayout();
        assertTrue(root.getChildAt(0) instanceof ImageView);
        assertEquals(activity.getString(R.string.connecting_server_tip), ((TextView) root.getChildAt(1)).getText().toString());

        host.game("gameDoLogin", "{}");
        assertEquals(0, root.getChildCount());
    }

    @Test
    public void aRefusedOrUnreadableGameServerReplyIsToastedAndNothingStarts() {
        host.server.settings.setProperty("gameUrl", "");
        host.launch();
        assertTrue(host.saw("toast: Initialize game runtime failed."));

        // A reply for another packageName is refused, and the engine is never created.
        host.server.settings.setProperty("packageName", "com.other.game");
        MainActivity refused = host.launch();
        assertTrue(host.saw("toast: NetWork Error"));
        assertNull(ReflectionHelpers.getField(refused, "mGameEngine"));

        // A path that yields no readable reply ends in an error event mentioning JSONArray before
        // any init request.
        System.setProperty("mafianoir.gameHost", System.getProperty("mafianoir.gameHost") + "/nowhere");
        host.launch();
        assertTrue(host.saw("JSONArray"));
        assertFalse(host.saw("server: init"));
    }

    @Test
    public void theGamesToastsAlertsAndLinksAreShown() {
        host.launch();
        host.game("doToast", "Welcome");
        host.game("doAlert", "{\"content\":\"The family calls\"}");
        host.game("doJump", "https://zalmenia.example/news");
        assertTrue(host.saw("toast: Welcome"));
        assertTrue(host.saw("toast: The family calls"));
        assertTrue(host.saw("link: android.intent.action.VIEW https://zalmenia.example/news"));

        host.events.clear();
        host.game("doAlert", "not json");
        host.game("doToast", "");
        host.game("showRating", "{}");
        // Unreadable alert JSON, an empty toast and showRating produce no event at all.
        assertTrue(host.events.toString(), host.events.isEmpty());
    }

    @Test
    public void backTwiceWithinASecondExitsAndPauseAndResumeReachTheEngine() throws InterruptedException {
        host.server.settings.setProperty("storeStatus", "2");
        MainActivity activity = host.launch();
        host.pause();
        host.resume();
        assertTrue(host.saw("EgretGame: pause"));
        assertTrue(host.saw("EgretGame: resume"));

        host.back();
        // Just over one second, so the second press counts as a first press again and toasts once
        // more; the third press follows at once and exits.
        Thread.sleep(1100);
        host.back();
        assertEquals(2, host.events.stream().filter(e -> e.equals("toast: Press back again to exit")).count());
        assertFalse(host.saw("app exited"));

        host.back();
        // Host turns the blocked System.exit into this event.
        assertTrue(host.saw("app exited"));
        assertTrue(activity.isFinishing());
    }
}
