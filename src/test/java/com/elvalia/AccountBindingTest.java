package com.elvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import brasaria.android.info.Brasaria_UserInfo;

/** register by phone, bind a phone, bind an e-mail, upgrade a guest */
public class AccountBindingTest extends AccountTestBase {

    @Test
    public void registeringByPhoneChecksNumberCodeAndPassword() throws Exception {
        play("register-phone");
        seen("toast: Please enter an 11-digit mobile number", "toast: Wrong code", "toast: Password: at least 6 characters",
                "\"userName\":\"13800138000\"");
        assertEquals("13800138000", account("13800138000").getString("mobile"));
        assertEquals("13800138000 abc123 1", saved().getUserName() + " " + saved().getUserPwd() + " " + saved().getUserLoginFlag());
    }

    @Test
    public void aBoundPhoneIsSavedAsThePhone() throws Exception {
        play("bind-phone");
        seen("toast: Code sent", "toast: The code has 6 digits", "\"userName\":\"demo01\"");
        assertEquals("13900139000", account("demo01").getString("mobile"));
        Brasaria_UserInfo u = saved();
        assertEquals("13900139000 ", u.getUserPhone() + " " + u.getUserEmail());
    }

    @Test
    public void aNumberRefusedForRegisteringCanBeCorrectedAndASentCodeLocksIt() throws Exception {
        play("bind-phone");
        host.run("sdk Brasaria_Authority.logout", "sdk Brasaria_Entry.Brasaria_Login", "wait", "click brasaria_regist_title",
                "type brasaria_regist_editText 13900139000", "click brasaria_get_verifynum", "wait");
        seen("toast: This mobile number is already bound");
        assertTrue(view("brasaria_regist_editText").isEnabled());
        host.run("wait 2500", "type brasaria_regist_editText 13800138000", "click brasaria_get_verifynum", "wait");
        assertFalse(view("brasaria_regist_editText").isEnabled());
    }

    @Test
    public void aBoundEmailIsCheckedAndSaved() throws Exception {
        play("bind-email");
        seen("toast: Invalid e-mail address", "\"userName\":\"demo01\"");
        assertEquals("demo01@example.com", account("demo01").getString("email"));
        assertEquals("demo01@example.com", saved().getUserEmail());
    }

    @Test
    public void aGuestUpgradedToAnAccountIsSavedAsMember() throws Exception {
        play("upgrade");
        seen("toast: Account: at least 6 characters", "\"userName\":\"player01\"");
        assertEquals(false, account("player01").getBoolean("guest"));
        Brasaria_UserInfo u = saved();
        assertEquals("player01 abc123 0 1", u.getUserName() + " " + u.getUserPwd() + " " + u.getUserType() + " " + u.getUserLoginFlag());
    }
}
