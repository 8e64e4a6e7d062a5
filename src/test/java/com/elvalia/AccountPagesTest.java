package com.elvalia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import brasaria.android.info.Brasaria_UserInfo;

/** the forgotten-password, agreement and user-centre pages */
public class AccountPagesTest extends AccountTestBase {

    @Test
    public void theForgottenPasswordPageResetsItAndTheNewOneLogsIn() throws Exception {
        play("findpwd");
        seen("toast: Account and password must not contain Chinese characters",
                "page http://127.0.0.1:18765/sdk/forgetPwd.do?jsonStr={\"uname\":\"ZGVtbzAx\"}", "\"userName\":\"demo01\"");
        assertEquals(1, count("page http://127.0.0.1:18765/sdk/forgetPwd.do"));
        assertEquals("reset_demo01", account("demo01").getString("password"));
    }

    @Test
    public void theAgreementPageOpensAndClosesAndAnUntickedBoxSendsNothing() throws Exception {
        play("agreement");
        seen("toast: Please accept the user agreement", "page http://127.0.0.1:18765/sdk/toProtocol.do",
                "Button brasaria_regist_btn 'Register'");
        assertEquals(null, account("player02"));
    }

    @Test
    public void theUserCentreChangesThePasswordAndRegistersAGuest() throws Exception {
        play("usercentre");
        seen("page http://127.0.0.1:18765/sdk/index.do?jsonStr={}", "toast: Password changed. Please log in again.");
        assertEquals("new_demo01", account("demo01").getString("password"));
        assertEquals(false, account("user10000002").getBoolean("guest"));
        Brasaria_UserInfo u = saved(), guest = Brasaria_UserInfo.getUserInfo(host.activity(), "user10000002");
        assertEquals("demo01  0", u.getUserName() + " " + u.getUserPwd() + " " + u.getUserLoginFlag());
        assertEquals("0 0", guest.getUserType() + " " + guest.getUserLoginFlag());
    }
}
