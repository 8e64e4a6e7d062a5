package com.elvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.flurry.android.FlurryAgent;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;

import brasaria.android.account.Brasaria_Authority_Webview;
import brasaria.android.pay.Brasaria_Statics;

/** the calls the game's C# makes on IAPInterface */
public class GameCallsTest extends GameTestBase {

    @Before
    public void clear() {
        UnityPlayer.messages.clear();
        MobclickAgent.calls.clear();
    }

    @Test
    public void productLookUpsComeFromTheTableAndAnUnknownIdGivesNull() throws Exception {
        start();
        assertEquals(Arrays.asList("6.00", "600", "60 Gems", "A pouch of 60 gems"), Arrays.asList(host.game.getPrice(
                "gems_small"), host.game.getPriceCent("gems_small"), host.game.getName("gems_small"),
                host.game.getDes("gems_small")));
        assertNull(host.game.getPrice("gems_huge"));
    }

    @Test
    public void theChannelNameComesFromTheCfgAndAMissingKeyGivesNull() throws Exception {
        start();
        assertEquals("official", host.game.getChannelName());
        assertNull(Brasaria_Statics.get_cfg_value("noSuchKey"));
    }

    @Test
    public void messageBoxTapsReachUnityExceptForIdMinusOne() throws Exception {
        start();
        host.run("ShowMessageBox Notice 'Gems arrived' 7", "click button1",
                "ShowMessageBoxWithButtons Sure? 'Leave the shop?' Yes No 8", "click button2",
                "ShowMessageBoxWithButtons_MI Oops 'No network' Retry Quit 9", "click button1",
                "ShowMessageBoxWithButtons Sure? 'Leave?' Yes No -1", "click button1", "showDebugToast hello");
        assertEquals(Arrays.asList("FGOLNativeReceiver.MessageBoxClick 7:OK", "FGOLNativeReceiver.MessageBoxClick 8:CANCEL",
                "FGOLNativeReceiver.MessageBoxClick 9:CANCEL"), UnityPlayer.messages);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertTrue(host.printed("toast: hello"));
    }

    /** the page itself belongs to the account part: without it the stand-in answers 404 */
    @Test
    public void moreGamesOpensTheUserCentreAndBackClosesIt() throws Exception {
        start();
        host.run("ShowMoreGame", "brasariaEnableInterfaces", "viewMoreGame");
        assertTrue(host.printed("= true"));
        assertTrue(host.printed("= {\"UserCenter\":\"Enabled\",\"SwitchAccount\":\"Enabled\",\"Logout\":\"Enabled\"}"));
        assertTrue(host.printed("page http://127.0.0.1:18765/sdk/index.do?jsonStr={}"));
        Dialog centre = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof Brasaria_Authority_Webview)
                .findFirst().get();
        assertTrue(centre.isShowing());
        host.run("back");
        assertFalse(centre.isShowing());
    }

    @Test
    public void musicIsEnabledWithoutAPlugIn() throws Exception {
        start();
        assertTrue(host.game.brasariaEnableMusic());
    }

    @Test
    public void quitConfirmedEndsInQuitGameAndCancelledSendsNothing() throws Exception {
        start();
        host.run("brasariaQuit", "click brasaria_exit_cancel_btn", "wait 100");
        assertEquals(Collections.emptyList(), UnityPlayer.messages);
        host.run("brasariaQuit", "click brasaria_exit_confirm_btn", "wait 100");
        assertEquals(Arrays.asList("IAPCNManager.quitGame "), UnityPlayer.messages);
    }

    @Test
    public void analyticsCallsReachUmengAndFlurryAndABadJsonIsOnlyLogged() throws Exception {
        start();
        MobclickAgent.calls.clear();
        host.run("UStart level1", "UEnd level1", "UEvent open_shop '{\"from\":\"menu\"}' 3",
                "UEvent open_shop '{\"from\":\"menu\"}'", "UUserLevel 5", "UUse potion 2 1.5", "UPay 6 60",
                "UBuy sword 1 30", "UUEvent tutorial_done", "UEvent open_shop menu");
        assertEquals(Arrays.asList("startLevel level1", "finishLevel level1", "onEventValue open_shop {from=menu} 3",
                "onEvent open_shop {from=menu}", "setPlayerLevel 5", "use potion 2 1.5", "pay 6.0 60.0 2",
                "buy sword 1 30.0", "onEvent tutorial_done"), MobclickAgent.calls);
        assertTrue(host.printed("HSE: org.json.JSONException"));
        assertTrue(FlurryAgent.apiKeys.contains("ELVALIA_FLURRY_KEY"));
    }

    @Test
    public void theInstallReferrerIsStoredAndSentOnce() throws Exception {
        start();
        host.run("broadcast com.android.vending.INSTALL_REFERRER referrer=utm_source=ads",
                "broadcast com.android.vending.INSTALL_REFERRER referrer=utm_source=other");
        assertEquals(Arrays.asList("King.InstallReferrerReceiver utm_source=ads"), UnityPlayer.messages);
        assertEquals("utm_source=ads", host.game.getSharedPreferences("FGOLNative", 0).getString("referrer", null));
    }

    @Test
    public void theImageNameIsATimestampedPngOnExternalStorage() throws Exception {
        start();
        String name = host.game.GetImageName();
        assertTrue(name, name.matches(".*/HSE_\\d{14}\\.png"));
        assertFalse(new java.io.File(name).exists());
    }
}
