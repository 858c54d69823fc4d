/*
 * Checks that role reports from the game reach the server and trigger AppsFlyer events by report
 * type, and that payments and the game's own events are tracked with the game's values.
 */
package com.zalmenia.mafianoir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrackTest extends AppTestBase {

    @Test
    public void aReportedRoleReachesTheServerAndItsTypeTracksAnEvent() {
        loggedIn();
        host.events.clear();
        for (int type = 1; type <= 4; type++) {
            // Types 1 to 4 carry levels 5 to 8; type 1 tracks registration, 2 login at level 6, 3
            // level achieved at 7, and type 4 nothing, hence three events.
            host.game("gameReport", "{\"type\":" + type + ",\"roleId\":\"r1\",\"roleName\":\"Vito\",\"zoneId\":\"3\",\"zoneName\":\"Docks\",\"roleLv\":\"" + (type + 4) + "\"}");
        }
        for (int level = 5; level <= 8; level++) {
            assertTrue(host.saw("server: role {appId=20731, level=" + level + ", roleId=r1, roleName=Vito, userId=100001, vipLevel=0, zoneId=3, zoneName=Docks} -> ok"));
        }
        assertTrue(host.saw("AppsFlyer: event af_complete_registration {}"));
        assertTrue(host.saw("AppsFlyer: event af_login {af_level=6}"));
        assertTrue(host.saw("AppsFlyer: event af_level_achieved {af_level=7}"));
        assertEquals(3, host.events.stream().filter(e -> e.startsWith("AppsFlyer: event")).count());
    }

    @Test
    public void paymentsAndTheGamesOwnEventsAreTrackedWithTheGamesValues() {
        host.launch();
        host.game("gameDoPaySuccess", "{\"goodsId\":\"gold_100\",\"currency\":\"EUR\",\"amount\":\"4.99\"}");
        // eventValue is a JSON string inside the message; its fields become the event's values,
        // and without it the values are empty.
        host.game("gameDoTract", "{\"eventName\":\"open_chest\",\"eventValue\":\"{\\\"chest\\\":\\\"gold\\\"}\"}");
        host.game("gameDoTract", "{\"eventName\":\"tutorial_done\"}");
        assertTrue(host.saw("AppsFlyer: event af_purchase {af_content_id=gold_100, af_currency=EUR, af_revenue=4.99}"));
        assertTrue(host.saw("AppsFlyer: event open_chest {chest=gold}"));
        assertTrue(host.saw("AppsFlyer: event tutorial_done {}"));
    }
}
