package com.elvalia;

import java.util.Properties;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import launcher.Host;
import standin.StandInServer;

/** starts the stand-in server with the given settings and the game, as the launcher does */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected StandInServer server;
    protected Host host;

    protected Host start(String... settings) throws Exception {
        Properties p = new Properties();
        for (int i = 0; i < settings.length; i += 2) {
            p.setProperty(settings[i], settings[i + 1]);
        }
        server = StandInServer.start(p);
        host = new Host(server).launchGame();
        host.waitFor(1500);
        return host;
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }
}
