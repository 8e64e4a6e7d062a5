package com.elvalia;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManagerGlobal;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONObject;

import brasaria.android.account.Brasaria_Authority_Binding;
import brasaria.android.account.Brasaria_Authority_Regist_phone;
import brasaria.android.info.Brasaria_UserInfo;
import standin.AccountPart;

/** the account jobs: each plays its step file, steps/account-<job>.txt */
public abstract class AccountTestBase extends GameTestBase {

    protected void play(String job, String... settings) throws Exception {
        // the code countdowns are static: each test starts them as a new process would
        for (Class<?> c : new Class<?>[] { Brasaria_Authority_Regist_phone.class, Brasaria_Authority_Binding.class }) {
            Field time = c.getDeclaredField("time");
            time.setAccessible(true);
            time.setInt(null, 60);
        }
        start(settings);
        host.run(Files.readAllLines(Paths.get("steps/account-" + job + ".txt")).toArray(new String[0]));
    }

    protected void seen(String... texts) {
        for (String text : texts) {
            assertTrue("not printed: " + text, host.printed(text));
        }
    }

    /** the view of that id name on the window on top */
    protected View view(String name) {
        int id = host.activity().getResources().getIdentifier(name, "id", "com.elvalia");
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        return windows.get(windows.size() - 1).findViewById(id);
    }

    /** the newest account saved in brasaria_sdk.db */
    protected Brasaria_UserInfo saved() {
        List<Brasaria_UserInfo> users = Brasaria_UserInfo.getUserInfoList(host.activity(), false, false);
        return users.isEmpty() ? null : users.get(0);
    }

    /** what the stand-in keeps of that account */
    protected JSONObject account(String name) throws Exception {
        return AccountPart.last.account(name);
    }
}
