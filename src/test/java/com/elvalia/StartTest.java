package com.elvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import launcher.Host;

public class StartTest extends GameTestBase {

    @Test
    public void theGameStartsAndTheSdkInitialisesAgainstTheStandIn() throws Exception {
        start();
        assertEquals(1, server.inits.size());
        assertEquals("1001", server.inits.get(0).getString("serviceId"));
        host.run("sdk Brasaria_Entry.Brasaria_Init 2 1.0 1.0", "wait 1500");
        assertTrue(host.printed("callback Brasaria_CallBackListener.Brasaria_InitSuccess()"));
    }

    @Test
    public void withTheServerDownInitFails() throws Exception {
        host = new Host(null).launchGame();
        host.run("sdk Brasaria_Entry.Brasaria_Init 2 1.0 1.0", "wait 1500");
        assertTrue(host.printed("callback Brasaria_CallBackListener.Brasaria_InitFail(0)"));
        assertTrue(host.printed("toast: Cannot reach the game service"));
    }
}
