package com.elvalia;

import java.util.Properties;
import java.util.function.BooleanSupplier;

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
        // init, the launch log and the update check; a loaded machine may take longer
        waitUntil(() -> host.printed("掌趣SDK初始化成功") && server.statLogs.size() > 0, 15000);
        host.waitFor(1000);
        return host;
    }

    /** logs a player of the stand-in in through the SDK's headless call */
    protected void login(String name) throws Exception {
        host.run("sdk Brasaria_Account_Interface.Brasaria_login " + name + " abc123", "wait 800");
    }

    /** how many printed lines hold the text */
    protected int count(String text) {
        int n = 0;
        synchronized (host.out) {
            for (String line : host.out) {
                n += line.contains(text) ? 1 : 0;
            }
        }
        return n;
    }

    /** lets the game run until done, at most maxMs */
    protected void waitUntil(BooleanSupplier done, long maxMs) throws Exception {
        long end = System.currentTimeMillis() + maxMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            host.waitFor(100);
        }
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }
}
