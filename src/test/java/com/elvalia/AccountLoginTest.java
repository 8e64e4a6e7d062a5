package com.elvalia;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;

import brasaria.android.info.Brasaria_UserInfo;

/** the login dialogs, guest login, automatic re-login, saved accounts, welcome frame */
public class AccountLoginTest extends AccountTestBase {

    @Test
    public void loginDialogChecksTheAccountThenLogsInSavesAndWelcomes() throws Exception {
        play("login");
        seen("toast: Please enter the account", "toast: Wrong password", "Button brasaria_binding_btn 'Bind now'",
                "Brasaria_LoginSuccess(", "{\"id\":\"10000001\",\"userName\":\"demo01\"", "TextView  'Welcome, demo01'");
        Brasaria_UserInfo u = saved();
        assertEquals("demo01 abc123 0 1", u.getUserName() + " " + u.getUserPwd() + " " + u.getUserType() + " " + u.getUserLoginFlag());
    }

    @Test
    public void exDialogLogsInAMemberAndOpensTheUpgradeDialogForAGuest() throws Exception {
        play("login-ex", "loginUiType", "1");
        seen("Brasaria_LoginFail(11)", "\"userName\":\"demo01\"", "TextView brasaria_login_title_textView 'Register your account'",
                "Button brasaria_regist_btn 'Register now'", "\"userName\":\"guest10000002\"");
        assertEquals(1, saved().getUserType());
    }

    @Test
    public void guestLoginSavesTheGuestEvenWhenTheUpgradeIsLeftWithBack() throws Exception {
        play("guest");
        seen("Button brasaria_regist_individual_btn", "'Welcome, Guest'");
        assertEquals(2, count("\"userName\":\"guest10000002\""));
        Brasaria_UserInfo u = saved();
        assertEquals("guest10000002 1 1", u.getUserName() + " " + u.getUserType() + " " + u.getUserLoginFlag());
    }

    @Test
    public void aSavedMemberIsLoggedInAgainAndAStalePasswordOpensTheDialog() throws Exception {
        play("relogin");
        seen("TextView  'Switch account'", "toast: Logged in", "toast: Login failed",
                "EditText brasaria_login_editText 'demo01'");
        assertEquals(2, count("Brasaria_LoginSuccess("));
    }

    @Test
    public void aSavedGuestIsLoggedInAgainUnlessTheBannerIsTapped() throws Exception {
        play("relogin-guest");
        assertEquals(2, count("\"userName\":\"guest10000002\""));
        host.run("sdk Brasaria_Entry.Brasaria_Login");
        for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
            ViewGroup g = w instanceof ViewGroup ? (ViewGroup) w : null;
            if (g != null && g.getChildCount() == 2 && g.getChildAt(1) instanceof TextView
                    && ((TextView) g.getChildAt(1)).getText().toString().equals("Switch account")) {
                g.performClick();
            }
        }
        host.run("wait 3500", "screen");
        seen("Button brasaria_login_quick_btn");
        assertEquals(2, count("\"userName\":\"guest10000002\""));
    }

    @Test
    public void theDropDownFillsTheSavedPasswordAndCancelLeavesTheFields() throws Exception {
        play("pulllist");
        seen("EditText brasaria_login_pwd_editText ''",
                "EditText brasaria_login_pwd_editText 'abc123'");
        assertEquals(2, count("Brasaria_LoginSuccess("));
    }
}
