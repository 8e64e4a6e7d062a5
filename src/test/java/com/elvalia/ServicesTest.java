package com.elvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Configuration;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import com.umeng.analytics.MobclickAgent;

import brasaria.android.gmaedata.Brasaria_GameData_Processing;
import brasaria.android.statistics.Brasaria_Statistics_Data;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.android.statistics.Brasaria_Statistics_Mode;
import brasaria.tools.android.logs.Logs;
import launcher.Host;
import standin.StandInServer;

/** the SDK's own services: lifecycle, statistics, debug logs, game data, GI; its HTTP client and phone info */
public class ServicesTest extends GameTestBase {

    /** the statistics heartbeat is held in a static: a new process starts without one */
    private static void newProcessHeartbeat() throws Exception {
        Field f = Brasaria_Statistics_Mode.class.getDeclaredField("mHeartBeat");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static List<String> logs(StandInServer s) {
        return s.statLogs.stream().filter(l -> !l.optString("id").matches("0|1"))
                .map(l -> l.optString("id") + " " + l.optString("key") + " " + l.optString("specAttr"))
                .collect(Collectors.toList());
    }

    private long beats() {
        return server.statLogs.stream().filter(l -> l.optString("id").equals("1")).count();
    }

    @Test
    public void lifecycleReachesTheSdkAndDestroyEndsTheHeartbeat() throws Exception {
        Brasaria_Statistics_Entry.getInstance().destroyStatistics();
        newProcessHeartbeat();
        Brasaria_Statistics_Data.setLogPeriod(1);
        Logs.isShowLog = true;
        try {
            Properties p = new Properties();
            p.setProperty("stat.period", "1");
            server = StandInServer.start(p);
            host = new Host(server);
            ActivityController<IAPInterface> game = Robolectric.buildActivity(IAPInterface.class).setup();
            host.game = game.get();
            host.waitFor(2500);
            assertTrue(beats() >= 1);
            MobclickAgent.calls.clear();
            game.pause().stop().restart().start().resume();
            Configuration turned = new Configuration(host.game.getResources().getConfiguration());
            turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
            game.configurationChange(turned);
            host.game.onActivityResult(7, Activity.RESULT_OK, null);
            game.pause().stop().destroy();
            long beatsAtDestroy = beats();
            host.waitFor(2500);
            assertTrue(beats() <= beatsAtDestroy + 1);
            assertEquals(Arrays.asList("onPause", "onResume", "onPause"), MobclickAgent.calls);
            for (String call : new String[] { "onPause()", "onStop()", "onRestart()", "onStart()", "onResume()",
                    "ConfigurationChanged", "onActivityResultBrasariaPay()", "Destroyed()" }) {
                assertTrue(call, ShadowLog.getLogs().stream()
                        .anyMatch(l -> l.msg.startsWith("Brasaria_Channels_Manage--->" + call)));
            }
        } finally {
            Logs.isShowLog = false;
            Brasaria_Statistics_Data.setLogPeriod(300);
            newProcessHeartbeat();
        }
    }

    @Test
    public void logsCarryTheSpecialAttributesAndWaitWhileTheServerIsDown() throws Exception {
        start();
        host.run("sdk Brasaria_Statistics_Entry.setSpecialAttributes '{\"vip\":\"3\"}'",
                "sdk Brasaria_Entry.Brasaria_SendGameInfoLog 12 role_fee_request '{\"itemId\":\"P001\"}'",
                "sdk Brasaria_Statistics_Entry.sendGameInfoLog 99 custom '{\"a\":\"b\"}'", "wait 500");
        server.stop();
        host.run("sdk Brasaria_Statistics_Entry.sendAccountLogin", "wait 500");
        StandInServer down = server;
        server = StandInServer.start(new Properties());
        host.run("sdk Brasaria_Statistics_Entry.sendAccountLogout", "wait 500",
                "sdk Brasaria_Statistics_Entry.cleanSpecialAttributes");
        assertEquals(Arrays.asList("12 role_fee_request {\"vip\":\"3\"}"), logs(down));
        assertEquals(Arrays.asList("3 account-login {\"vip\":\"3\"}", "4 account-logout {\"vip\":\"3\"}"), logs(server));
        assertTrue(down.statLogs.stream().anyMatch(l -> l.optJSONObject("val").optString("itemId").equals("P001")));
    }

    @Test
    public void aDebugLogThatFailsIsStoredAndResentOnce() throws Exception {
        start();
        host.run("sdk Brasaria_Statistics_SendDebugLogs.SendLog 5001 'hello from the game'", "wait 500");
        server.stop();
        host.run("sdk Brasaria_Statistics_SendDebugLogs.SendLog 5002 'while down'", "wait 500");
        StandInServer down = server;
        server = StandInServer.start(new Properties());
        host.run("sdk Brasaria_Statistics_SendDebugLogs.ReSendLogs", "wait 1500",
                "sdk Brasaria_Statistics_SendDebugLogs.ReSendLogs", "wait 500");
        assertEquals("5001 hello from the game", down.debugLogs.get(0).getString("logid") + " "
                + down.debugLogs.get(0).getJSONObject("log").getString("logValue"));
        assertEquals(1, server.debugLogs.size());
        assertEquals("while down", server.debugLogs.get(0).getJSONObject("log").getString("logValue"));
    }

    @Test
    public void withTheLogSwitchOffNoDebugLogIsSent() throws Exception {
        start("logOpen", "0");
        host.run("sdk Brasaria_Statistics_SendDebugLogs.SendLog 5001 hello", "wait 500");
        assertEquals(0, server.debugLogs.size());
    }

    @Test
    public void gameDataDecryptsBackAndOtherTextGivesZero() {
        String hex = Brasaria_GameData_Processing.EncryptGameData(1234.5f);
        assertTrue(hex, hex.matches("[0-9A-F]+"));
        assertEquals(1234.5f, Brasaria_GameData_Processing.DecryptGameData(hex), 0f);
        assertEquals(77, Brasaria_GameData_Processing.DecryptGameData_toint(Brasaria_GameData_Processing.EncryptGameData(77)));
        assertEquals(0f, Brasaria_GameData_Processing.DecryptGameData("hello"), 0f);
    }

    @Test
    public void oneHttpClientTakesAnEmptyBodyARelativeRedirectAndASuccessAfterAFailure() throws Exception {
        start();
        String call = "sdk Brasaria_Go_Http.Get_HttpString ", args = " '' false true '{}' 0";
        host.run(call + server.origin + "/init/main.do" + args, call + "http://127.0.0.1:18764/x" + args,
                call + server.origin + "/logmonitor/sdk/stat/ac" + args,
                call + server.origin + "/moved/logmonitor/sdk/stat/ac" + args);
        synchronized (host.out) {
            assertEquals(Arrays.asList("= ", "= null", "= {\"code\":400}", "= {\"code\":400}"),
                    host.out.stream().filter(l -> l.startsWith("= ")).collect(Collectors.toList()));
        }
    }

    @Test
    public void aMobileConnectionWithoutAnApnNameIsTheNet() throws Exception {
        host = new Host(null).launchGame();
        host.run("sdk DK_GetPhoneInfo.getNetState");
        assertTrue(host.printed("= 2"));
    }

    @Test
    public void giLogsPostWithBasicAuthAndFailedOnesWaitForTheNextLoggedInStart() throws Exception {
        start();
        String site = server.origin + "/gi/log";
        host.run("sdk GIHelper.init " + site + " hse hse-secret", "sdk GIHelper.log '{\"event\":\"start\"}'", "wait 500",
                "sdk GIHelper.init http://127.0.0.1:18764/gi/log hse hse-secret", "sdk GIHelper.log '{\"event\":\"lost\"}'",
                "wait 500", "sdk GIHelper.init " + site + " hse hse-secret", "sdk GIHelper.onGIStart false", "wait 300");
        assertEquals(Arrays.asList("{\"event\":\"start\"}"), server.giLogs);
        host.run("sdk GIHelper.onGIStart true", "wait 500");
        assertEquals(Arrays.asList("{\"event\":\"start\"}", "{\"event\":\"lost\"}"), server.giLogs);
        // the next logged-in start has nothing left to send
        host.run("sdk GIHelper.onGIStart true", "wait 500");
        assertEquals(2, server.giLogs.size());
    }
}
