/*
 * Abstract base for a channel adapter that subclasses fill in with init, login, pay, account,
 * floating-frame and activity lifecycle hooks. The other methods have defaults that only log their
 * arguments through Logs or return fixed values. Exit and Action_Pause return false, both
 * Channel_Spreads overloads return null, and Channel_EnableMusic returns true. No state is kept
 * here beyond the shared log tag, so any call order is left to subclasses and their callers.
 */
package brasaria.android.channels;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.HashMap;

import org.json.JSONObject;

import brasaria.tools.android.logs.Logs;

public abstract class Brasaria_Base_Charging {

    /**
     * Constant for subclasses; this class's own logging uses the "info" tag instead.
     */
    protected static final String Log_Tag = "Base_Charging";

    public abstract void Init();

    public abstract boolean Pay();

    public abstract boolean Login();

    public abstract void Destroyed();

    public abstract void onConfigurationChanged(Configuration newConfig);

    /**
     * Default does nothing and returns false; subclasses override it to act on exit.
     */
    public boolean Exit() {
        return false;
    }

    public boolean Action_Pause() {
        return false;
    }

    public abstract void SwitchAccount();

    public abstract void Goto_UserCenter();

    public abstract boolean Analysis_ChargrInfo(JSONObject jsonObject);

    public abstract void ShowFloatFrame();

    public abstract void CloseFloatFrame();

    public abstract void logout();

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onRestart();

    /**
     * Default only logs; unlike the lifecycle hooks, subclasses need not override it.
     */
    public void onSaveInstanceState(Bundle outState) {
        Logs.i("info", "onSaveInstanceState()");
    }

    public void onNewIntent(Intent intent) {
        Logs.i("info", "onNewIntent()");
    }

    public abstract String GetEnableInterface();


    public void GoSnsShare(int thirdType, String shareTitle, String shareContent,
                           String shareLocalImgPath, String shareNetUrl) {
        Logs.i("info", "GoSnsShare, thirdType == " + thirdType
                + ", shareTitle == " + shareTitle + ", shareContent == "
                + shareContent + ", shareLocalImgPath == " + shareLocalImgPath
                + ", shareNetUrl == " + shareNetUrl);
    }

    public void sendRoleInfo( int type, String serverid,
                             String rolename, String roleid) {
        Logs.i("info", "sendRoleInfo, type == " + type + ", " +
                "serverid == " + serverid + ", rolename == " + rolename +
                ", roleid == " + roleid);

    }

    public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data) {
        Logs.i("info", "Base_Charging onActivityResultBrasariaPay requestCode ="
                + requestCode + ",resultCode = " + resultCode + ",data = " + data);

    }

    /**
     * Default ignores its arguments apart from logging, so callers must handle the null result.
     */
    public String Channel_Spreads(String... arg) {
        Logs.i("info", "Base_Charging Channel_Spreads data =" + arg);
        return null;
    }

    /**
     * Same null default as the varargs overload; the map is not read.
     */
    public String Channel_Spreads(HashMap<String, Object> hm, Object... arg) {
        Logs.i("info", "Base_Charging Channel_Spreads data =" + arg);
        return null;
    }

    public void Channel_ReplaceOrder() {
        Logs.i("info", "Base_Charging do Channel_ReplaceOrder ");
    }

    /**
     * Default keeps music on; a subclass overrides it to return false for its channel.
     */
    public boolean Channel_EnableMusic() {
        return true;
    }
}
