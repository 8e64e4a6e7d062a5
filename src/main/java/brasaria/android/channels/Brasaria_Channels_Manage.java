/*
 * Picks a channel-specific charging implementation by reflection and forwards payment, login,
 * lifecycle and sharing calls to it. init must run first: it reads names and a version from a
 * fixed info class, sets the SDK version string, and then does one of three things. It reports
 * success with no channel loaded, or instantiates the named Brasaria_Base_Charging subclass and
 * calls its Init, or reports SDK_Error. Each forwarder checks the shared static channel field and
 * logs and returns a fixed fallback when it is null.
 */
package brasaria.android.channels;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_ErrorCode;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Channels_Manage {
    private static final String TAG = "Brasaria_Channels_Manage";
    private static Brasaria_Channels_Manage mInstance = null;
    /**
     * Stays null when the info class is missing, when it names the built-in package, or when a
     * name could not be read, so every forwarder then takes its fallback.
     */
    private static Brasaria_Base_Charging mCharging_Base = null;

    private Brasaria_Channels_Manage() {

    }

    public static Brasaria_Channels_Manage getInstance() {
        if (mInstance == null) {
            mInstance = new Brasaria_Channels_Manage();
        }
        return mInstance;
    }

    /**
     * Read by init's ClassNotFoundException handler: 1 while the info class is being looked up, 2
     * once it was found, 3 once the channel object exists.
     */
    private int step = 0;

    public void init() {
        // Clearing both first keeps a repeated init from reusing an earlier channel object or a
        // stale step.
        mCharging_Base = null;
        step = 0;

        try {
            Logs.i("info", "init_BaseClass  init+++++++++++++++++++++++++++++");
            int id = init_BaseClass();
            // Result 1 is the built-in package: success is reported with no channel object loaded.
            if (id == 1) {
                Brasaria_Statics.mCallBackListener.Brasaria_InitSuccess();
            } else {
                // On this path init reports nothing itself; the outcome is left to the channel's
                // Init.
                if (mCharging_Base != null) {
                    mCharging_Base.Init();
                } else {
                    Brasaria_Statics.mCallBackListener.Brasaria_InitFail(Brasaria_ErrorCode.SDK_Error);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Logs.i("info", "init_BaseClass  ClassNotFoundException, e = " + e);
            // Step 1 means the info class itself is absent, which counts as the built-in setup
            // with GW_VER as the channel version; step 2 means the channel class it named could
            // not be found, which fails.
            if (step == 1) {
                Brasaria_Statics.SDKVER = Brasaria_Statics.VER + "." + Brasaria_Statics.GW_VER;
                Brasaria_Statics.mCallBackListener.Brasaria_InitSuccess();
            } else {
                Brasaria_Statics.mCallBackListener.Brasaria_InitFail(Brasaria_ErrorCode.SDK_Error);
            }
        } catch (IllegalAccessException e) {
            // Thrown by newInstance on the info class or the channel class, so init fails either
            // way.
            e.printStackTrace();
            Logs.i("info", "init_BaseClass  IllegalAccessException, e = " + e);
            Brasaria_Statics.mCallBackListener.Brasaria_InitFail(Brasaria_ErrorCode.SDK_Error);
        } catch (InstantiationException e) {
            e.printStackTrace();
            Logs.i("info", "init_BaseClass  InstantiationException, e = " + e);
            Brasaria_Statics.mCallBackListener.Brasaria_InitFail(Brasaria_ErrorCode.SDK_Error);
        }

    }

    /**
     * Returns 1 for the built-in package and 0 otherwise; on 0 the caller checks mCharging_Base to
     * tell success from failure. The first three reflection errors propagate; the others are
     * logged and swallowed.
     */
    private int init_BaseClass() throws IllegalAccessException, InstantiationException,
            ClassNotFoundException {
        String str_Packag = null, str_Class_Name = null;
        step = 1;
        Class<?> infoClass = Class.forName("brasaria.android.channels.Info.Brasaria_Channels_Info");
        step = 2;
        try {
            Method mPackageName = infoClass.getDeclaredMethod("getPackageName");
            Method mClassName = infoClass.getDeclaredMethod("getClassName");
            Method mChannelVer = infoClass.getDeclaredMethod("getChannelsVer");
            // Each getter runs on its own new instance, so no state passes between the three
            // calls.
            str_Packag = (String) (mPackageName.invoke(infoClass.newInstance()));
            str_Class_Name = (String) (mClassName.invoke(infoClass.newInstance()));
            String str_ChannelsVer = (String) (mChannelVer.invoke(infoClass.newInstance()));

            // Set before the built-in check, so both paths get VER plus the channel version, e.g.
            // "2.1" and "5" give "2.1.5".
            Brasaria_Statics.SDKVER = Brasaria_Statics.VER + "." + str_ChannelsVer;
            Logs.i("info", "init_BaseClass  channels packageName = " + str_Packag
                    + " ,className = " + str_Class_Name
                    + " , Brasaria_Statics.SDKVER = " + Brasaria_Statics.SDKVER);

            if (str_Packag != null && "brasaria.android.channels.GW".equals(str_Packag)) {
                return 1;
            }

        } catch (SecurityException e) {
            e.printStackTrace();
            Logs.i("info", "init_BaseClass  SecurityException e = " + e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Logs.i("info", "init_BaseClass  NoSuchMethodException e = " + e);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Logs.i("info", "init_BaseClass  IllegalArgumentException e = " + e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Logs.i("info", "init_BaseClass  InvocationTargetException e = " + e);
        }

        // Also reached after a swallowed reflection error, where names still null stop the load.
        if (Brasaria_Statics.IsNull(str_Packag) == true ||
                Brasaria_Statics.IsNull(str_Class_Name) == true) {
            return 0;
        }

        // Joins package and class with a dot, e.g. "a.b" and "PayImpl" load "a.b.PayImpl" through
        // its no-argument constructor; a missing class reaches init with step 2.
        mCharging_Base = (Brasaria_Base_Charging) Class.forName(
                str_Packag + "." + str_Class_Name).newInstance();
        step = 3;
        return 0;
    }

    /**
     * Returns false when no channel is loaded, which includes the built-in package path.
     */
    public boolean Pay() {

        if (mCharging_Base == null) {
            Logs.i("info", "Brasaria_Channels_Manage--->Pay() mCharging_Base is NULL!!!");
            return false;
        } else
            return mCharging_Base.Pay();
    }

    public boolean Login() {

        if (mCharging_Base == null) {
            Logs.i("info", "Brasaria_Channels_Manage--->Login() mCharging_Base is NULL!!!");
            return false;
        } else
            return mCharging_Base.Login();
    }


    /**
     * Void forwarders like this one only log when no channel is loaded, so the call is dropped.
     */
    public void Destroyed() {
        if (mCharging_Base == null) {
            Logs.i("info", "Brasaria_Channels_Manage--->Destroyed() mCharging_Base is NULL!!!");
        } else {
            mCharging_Base.Destroyed();
        }
    }

    public void ConfigurationChanged(Configuration newConfig) {
        if (mCharging_Base == null) {
            Logs.i("info", "Brasaria_Channels_Manage--->ConfigurationChanged" +
                    "(Configuration newConfig) mCharging_Base is NULL!!!");
        } else {
            mCharging_Base.onConfigurationChanged(newConfig);
        }
    }

    public boolean Exit() {
        if (mCharging_Base == null) {
            Logs.i("info", "Brasaria_Channels_Manage--->Exit() mCharging_Base is NULL!!!");
            return false;
        } else
            return mCharging_Base.Exit();
    }

    /**
     * The result says which side handled the call: "brasaria" with no channel, "channel" after the
     * channel's SwitchAccount ran.
     */
    public String SwitchAccount() {
        if (mCharging_Base == null) {
            Logs.i("info", "Brasaria_Channels_Manage--->SwitchAccount() mCharging_Base is NULL!!!");
            return "brasaria";
        } else
            mCharging_Base.SwitchAccount();
        // Only the else branch gets here, because the null branch returns first.
        return "channel";
    }

    public void Goto_UserCenter() {
        if (mCharging_Base == null) {
            Logs.i("info", "Brasaria_Channels_Manage--->Goto_UserCenter() mCharging_Base is NULL!!!");
        } else {
            mCharging_Base.Goto_UserCenter();
        }
    }

    public boolean Analysis_ChargrInfo(JSONObject jsonObject) {
        if (mCharging_Base == null) {
            Logs.i("info", "Brasaria_Channels_Manage--->Analysis_ChargrInfo() mCharging_Base is NULL!!!");
            return false;
        } else
            return mCharging_Base.Analysis_ChargrInfo(jsonObject);
    }

    public void logout() {
        if (mCharging_Base == null) {
            Logs.i("info", "Brasaria_Channels_Manage--->logout() mCharging_Base is NULL!!!");
        } else
            mCharging_Base.logout();
    }

    public void onStart() {
        if (mCharging_Base == null) {
            Logs.i("info", "Brasaria_Channels_Manage--->onStart() mCharging_Base is NULL!!!");
        } else
            mCharging_Base.onStart();
    }

    public void onResume() {
        if (mCharging_Base == null) {
            Logs.i("info", "Brasaria_Channels_Manage--->onResume() mCharging_Base is NULL!!!");
        } else
            mCharging_Base.onResume();
    }

    public void onPause() {
        if (mCharging_Base == null) {
            Logs.i("info", "Brasaria_Channels_Manage--->onPause() mCharging_Base is NULL!!!");
        } else
            mCharging_Base.onPause();
    }

    public void onStop() {
        if (mCharging_Base == null) {
            Logs.i("info", "Brasaria_Channels_Manage--->onStop() mCharging_Base is NULL!!!");
        } else
            mCharging_Base.onStop();
    }

    public void onRestart() {
        if (mCharging_Base == null) {
            Logs.i("info", "Brasaria_Channels_Manage--->onRestart() mCharging_Base is NULL!!!");
        } else
            mCharging_Base.onRestart();
    }

    public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data) {
        if (mCharging_Base == null) {
            Logs.i("info", "Brasaria_Channels_Manage--->onActivityResultBrasariaPay() mCharging_Base is NULL!!!");
        } else
            mCharging_Base.onActivityResultBrasariaPay(requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        if (mCharging_Base == null) {
            Logs.i("info", "Brasaria_Channels_Manage--->onNewIntent() mCharging_Base is NULL!!!");
        } else
            mCharging_Base.onNewIntent(intent);
    }

    public void onSaveInstanceState(Bundle outState) {
        if (mCharging_Base == null) {
            Logs.i("info", "Brasaria_Channels_Manage--->onSaveInstanceState() " +
                    "mCharging_Base is NULL!!!");
        } else
            mCharging_Base.onSaveInstanceState(outState);
    }

    /**
     * Falls back to an empty string, while Channel_Spreads falls back to null.
     */
    public String GetEnableInterface() {
        if (mCharging_Base == null) {
            Logs.i("info", "Brasaria_Channels_Manage--->GetEnableInterface() mCharging_Base is NULL!!!");
            return "";
        } else
            return mCharging_Base.GetEnableInterface();
    }

    public void Action_Pause() {
        if (mCharging_Base == null) {
            Logs.i("info", "Brasaria_Channels_Manage--->Action_Pause() mCharging_Base is NULL!!!");
        } else
            mCharging_Base.Action_Pause();
    }

    public void ShowFloatFrame() {
        if (mCharging_Base == null) {
            Logs.i("info", "Brasaria_Channels_Manage--->ShowFloatFrame() mCharging_Base is NULL!!!");
        } else
            mCharging_Base.ShowFloatFrame();
    }

    public void CloseFloatFrame() {
        if (mCharging_Base == null) {
            Logs.i("info", "Brasaria_Channels_Manage--->CloseFloatFrame() mCharging_Base is NULL!!!");
        } else
            mCharging_Base.CloseFloatFrame();
    }

    public void SendRoleInfo(int type, String serverid, String rolename, String roleid) {
        if (mCharging_Base == null) {
            Logs.i("info", "Brasaria_Channels_Manage--->SendRoleInfo() mCharging_Base is NULL!!!");
        } else
            mCharging_Base.sendRoleInfo(type, serverid, rolename, roleid);
    }

    public void GoSnsShare(int thirdType, String shareTitle, String shareContent,
                           String shareLocalImgPath, String shareNetUrl) {
        if (mCharging_Base == null) {
            Logs.i("info", "Brasaria_Channels_Manage--->GoSnsShare() mCharging_Base is NULL!!!");
        } else
            mCharging_Base.GoSnsShare(thirdType, shareTitle, shareContent,
                    shareLocalImgPath, shareNetUrl);
    }

    /**
     * The varargs array is passed on as the channel's varargs, so the channel sees the same
     * arguments.
     */
    public String Channel_Spreads(String... arg) {
        if (mCharging_Base == null) {
            Logs.i("info", "Brasaria_Channels_Manage--->Channel_Spreads() mCharging_Base is NULL!!!");
            return null;
        } else
            return mCharging_Base.Channel_Spreads(arg);
    }

    public String Channel_Spreads(HashMap<String, Object> value, Object... data) {
        if (mCharging_Base == null) {
            Logs.i("info", "Brasaria_Channels_Manage--->Channel_Spreads() mCharging_Base is NULL!!!");
            return null;
        } else
            return mCharging_Base.Channel_Spreads(value, data);
    }

    public void Channel_ReplaceOrder() {
        if (mCharging_Base == null) {
            Logs.i("info", "Brasaria_Channels_Manage--->Channel_ReplaceOrder() mCharging_Base is NULL!!!");

        } else
            mCharging_Base.Channel_ReplaceOrder();
    }

    /**
     * Falls back to true, unlike the false fallback of Pay, Login and Exit.
     */
    public boolean Channel_EnableMusic() {
        if (mCharging_Base == null) {
            Logs.i("info", "Brasaria_Channels_Manage--->Channel_EnableMusic() mCharging_Base is NULL!!!");
            return true;
        } else
            return mCharging_Base.Channel_EnableMusic();

    }

}
