package com.elvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import brasaria.android.c.Brasaria_CrashHandler;
import brasaria.android.pay.Brasaria_Entry_Model;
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
        // the first reply starts the heartbeat before it stores the period (Brasaria_Statistics_Mode.SendHttpData): let the next
        // reply start it again, as in a process where a reply came before
        Field heartbeat = Brasaria_Statistics_Mode.class.getDeclaredField("mHeartBeat");
        heartbeat.setAccessible(true);
        heartbeat.set(null, null);
        host.run("sdk Brasaria_Entry.Brasaria_SendGameInfoLog 12 role_fee_request '{\"itemId\":\"P001\"}'");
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

    @Test
    public void crashInfoReadsAMobileNetworkWithoutApnAndAPhoneWithoutPhoneState() throws Exception {
        host = new Host(null).launchGame();
        waitUntil(() -> host.printed("Cannot reach the game service"), 5000);
        // the default ANDROID_ID of some builds, on a phone where the game may not read the phone state
        Settings.Secure.putString(host.game.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        shadowOf((TelephonyManager) host.game.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // the host's mobile network names no APN
        host.run("sdk Brasaria_CrashInfo.getNetState", "sdk Brasaria_CrashInfo.getDeviceUdid");
        synchronized (host.out) {
            assertTrue(host.out.contains("= 2"));
            assertTrue(host.out.stream().anyMatch(line -> line.matches("= [0-9a-f-]{36}")));
        }
    }

    @Test
    public void nativeCrashFileIsSentByAHandlerStartedWithoutAnActivity() throws Exception {
        start();
        // a new process whose game starts the crash handler before the SDK has an activity
        Field instance = Brasaria_CrashHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Brasaria_Entry_Model.mActivity = null;
        host.run("sdk Brasaria_CrashHandler.init");
        host.waitFor(61000); // the handler's resend of saved logs
        File dump = new File(host.game.getFilesDir(), "crash-1.dmp");
        try (FileOutputStream out = new FileOutputStream(dump)) {
            out.write("native dump".getBytes());
        }
        host.run("sdk Brasaria_CrashHandler.sendNavtiveFileCrashLogs SIGSEGV " + dump + " '2024-05-01 10:00:00'", "wait 1000");
        assertEquals(1, server.dumps.size());
    }
}
