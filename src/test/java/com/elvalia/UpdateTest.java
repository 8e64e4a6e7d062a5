package com.elvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.unity3d.player.UnityPlayer;

public class UpdateTest extends GameTestBase {

    @Test
    public void noDialogWhenTheServerHasNothingNewer() throws Exception {
        start();
        host.run("screen");
        assertFalse(host.printed("update_now"));
    }

    @Test
    public void optionalUpdateOffWifiConfirmsThenOpensTheDownload() throws Exception {
        start("update.newest", "1.1");
        host.run("screen");
        assertTrue(host.printed("version_size 'New version: 1.1  Size: 12.5 MB'"));
        host.run("click update_now", "click button1");
        assertTrue(host.printed("intent android.intent.action.VIEW " + server.origin + "/download/elvalia-1.1.apk"));
    }

    @Test
    public void neverRemindHidesThatVersionAtTheNextCheck() throws Exception {
        start("update.newest", "1.1");
        host.run("click never_toast", "click update_later", "sdk Brasaria_Entry.Brasaria_Init 2 1.0 1.0", "wait 1500");
        host.out.clear();
        host.run("screen");
        assertFalse(host.printed("update_now"));
    }

    @Test
    public void aForcedUpdateOnlyLetsTheGameExit() throws Exception {
        UnityPlayer.messages.clear();
        start("update.newest", "1.1", "update.minimum", "1.1");
        host.run("screen");
        assertFalse(host.printed("never_toast"));
        host.run("click update_later", "wait 100");
        assertEquals("IAPCNManager.quitGame ", UnityPlayer.messages.get(0));
    }
}
