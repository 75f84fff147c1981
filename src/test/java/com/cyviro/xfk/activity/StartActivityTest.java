/*
 * Checks where the splash leads: to login when no agent is stored, otherwise to the main screen
 * opened on tab_1, which hosts ProjectAgentActivity.
 */
package com.cyviro.xfk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

public class StartActivityTest extends AppTestBase {

    @Test
    public void withoutStoredAgentTheSplashLeadsToLogin() {
        StartActivity start = start(StartActivity.class, new Intent());
        Intent next = waitForStarted(start);
        assertEquals(AgentLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withStoredAgentTheRolesAreFetchedAndMainOpens() throws Exception {
        storeAgent("13800000001");
        StartActivity start = start(StartActivity.class, new Intent());
        Intent next = waitForStarted(start);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = start(MainActivity.class, next);
        assertEquals("tab_1", main.getTabHost().getCurrentTabTag());
        assertTrue(openTab(main, "tab_1") instanceof ProjectAgentActivity);
    }
}
