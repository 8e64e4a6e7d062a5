package com.elvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import brasaria.android.c.Brasaria_CrashHandler;
import brasaria.android.statistics.Brasaria_Statistics_Data;
import brasaria.android.statistics.Brasaria_Statistics_Mode;
import launcher.Host;
import standin.StandInServer;

/** the statistics heartbeat starts once a process: its test comes first */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StatisticsCrashTest extends GameTestBase {

    private static JSONObject find(Iterable<JSONObject> logs, String id) {
        for (JSONObject log : logs) {
            if (log.optString("id").equals(id)) {
                return log;
            }
        }
        return null;
    }

    @Test
    public void aLaunchLogArrivesAndTheReplyPacesTheHeartbeat() throws Exception {
        start("stat.period", "1");
        assertEquals("lauch", find(server.statLogs, "0").getString("key"));
        // the reply's period and url become the SDK's
        waitUntil(() -> Brasaria_Statistics_Data.getLogPeriod() == 1, 5000);
        host.waitFor(300);
        assertEquals(server.origin + "/logmonitor/sdk/stat/log", Brasaria_Statistics_Data.getStatisticsUrl());
        // the first reply starts the heartbeat before it stores the period (Statistics_Mode:335-349): let the next
        // reply start it again, as in a process where a reply came before
        Field heartbeat = Brasaria_Statistics_Mode.class.getDeclaredField("mHeartBeat");
        heartbeat.setAccessible(true);
        heartbeat.set(null, null);
        host.run("sdk Brasaria_Entry.Brasaria_SendGameInfoLog 12 role_fee_request '{}'");
        waitUntil(() -> find(server.statLogs, "1") != null, 5000);
        assertEquals("heartbeat", find(server.statLogs, "1").getString("key"));
    }

    @Test
    public void crashIsSavedWhenThePostFailsAndSentAtTheNextStart() throws Exception {
        host = new Host(null).launchGame();
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("boom in brasaria.android.test"));
        host.waitFor(500);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/data/o_our/carshLogFile");
        assertEquals(1, dir.listFiles().length);

        // the next start: a new process, with a new crash handler
        Field instance = Brasaria_CrashHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        server = StandInServer.start(new Properties());
        host.run("sdk Brasaria_Entry.Brasaria_Init 2 1.0 1.0");
        host.waitFor(62000);
        JSONObject crash = find(server.crashes, "110");
        assertNotNull(crash);
        assertEquals("brasaria_AndroidSDK", crash.getJSONObject("val").getString("code"));
        assertEquals(0, dir.listFiles().length);
        assertTrue(crash.getJSONObject("val").getString("detail").contains("boom in brasaria.android.test"));
    }
}
