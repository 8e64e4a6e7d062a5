package com.elvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import brasaria.android.account.Brasaria_Account_Interface;
import brasaria.android.account.Brasaria_Bind_Game;
import brasaria.android.callback.Brasaria_ImplicitLogonCallback;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;

/** switch account, logout, channel token check, heartbeat, headless calls, game role */
public class AccountApiTest extends AccountTestBase {

    @Test
    public void switchingAccountCanBeCancelledOrEndInANewLogin() throws Exception {
        play("switch");
        seen("Brasaria_LoginFail(11)", "\"userName\":\"guest10000002\"");
        assertEquals(2, count("Brasaria_LoginSuccess("));
    }

    @Test
    public void logoutSavesTheLoginFlagOnlyWhenSomeoneIsLoggedIn() throws Exception {
        play("logout");
        assertEquals(2, count("Brasaria_LogoutSuccess()"));
        assertEquals("demo01 0", saved().getUserName() + " " + saved().getUserLoginFlag());
    }

    @Test
    public void channelTokensAreCheckedAndABlockedOneEndsInTheExitTip() throws Exception {
        play("channel");
        seen("{\"id\":\"10000002\",\"userName\":\"\"", "Brasaria_SwitchingAccount(true, ", "'This account is blocked.'",
                "Brasaria_LoginFail(1200)");
        Brasaria_Entry_Model.getInstance().netInitData.setUser_url("");
        host.run("sdk Brasaria_Statics.loginCheck tok789", "wait");
        seen("toast: No account server address", "Brasaria_LoginFail(-2)");
    }

    @Test
    public void theHeartbeatGoesOnThroughALogoutWithTheNextToken() throws Exception {
        play("heartbeat");
        assertTrue(account("demo01").getInt("beats") >= 2);
    }

    @Test
    public void everyHeadlessCallReachesItsCallback() throws Exception {
        play("headless");
        seen("Brasaria_LoginFail(12)", "Brasaria_Fail(1115)", "Brasaria_Fail(42)", "\"userName\":\"player03\"",
                "\"userName\":\"guest10000003\"");
        assertEquals(10, count("Brasaria_AuthorityCallBack.Brasaria_Success()"));
        JSONObject demo = account("demo01");
        assertEquals("abc456 demo01@example.com false", demo.getString("password") + " " + demo.getString("email") + " " + demo.has("mobile"));
        assertEquals(false, account("player01").getBoolean("guest"));
        final List<String> got = new ArrayList<String>();
        Brasaria_Statics.mImplicitLogon = Brasaria_Statics.mGetSystemUserName = new Brasaria_ImplicitLogonCallback() {
            public void Brasaria_Success(JSONObject info) {
                got.add(info.optString("userName") + " " + Brasaria_Entry_Model.getInstance().userInfo.getUserToken().charAt(0));
            }

            public void Brasaria_Fail(int code) {
                got.add("fail " + code);
            }
        };
        Brasaria_Account_Interface.Brasaria_login_Implicit("demo01", "abc456");
        host.run("wait");
        Brasaria_Account_Interface.Brasaria_Regist_Implicit("player04", "abc123");
        host.run("wait");
        Brasaria_Account_Interface.Brasaria_GetUserName();
        host.run("wait");
        assertEquals("[demo01 S, player04 S, user100001 S]", got.toString());
    }

    @Test
    public void theGameRoleIsBoundToTheAccount() throws Exception {
        play("bindgame");
        Brasaria_Entry_Model.getInstance().mGameInfo.setRoleId("r7");
        Brasaria_Entry_Model.getInstance().mGameInfo.setRoleName("Hero");
        new Brasaria_Bind_Game(host.activity()).bindGame();
        host.run("wait");
        assertEquals("Hero", account("demo01").getJSONObject("roles").getString("r7"));
    }
}
