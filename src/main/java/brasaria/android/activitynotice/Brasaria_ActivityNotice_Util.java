/*
 * Builds a notice request from the user token, the local init data and the device MAC, encrypts
 * it, sends it as jsonStr to the configured initGscUrl on an AsyncTask, then decrypts and parses
 * the reply. Results go to a Listener: ishave for a status 0 reply with reset 1000, isnothave for
 * everything else. One shared instance holds the latest listener and Context, and each task copies
 * the listener when it is created.
 */
package brasaria.android.activitynotice;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

/**
 * 内部使用
 */
public class Brasaria_ActivityNotice_Util {
    /**
     * Overwritten by each getData call; a running task keeps its own copy, so this field only
     * serves the callbacks made inside getData itself.
     */
    private Listener mListener;
    private static final Brasaria_ActivityNotice_Util INSTANCE = new Brasaria_ActivityNotice_Util();
    /**
     * Read by doInBackground to build the HTTP client, so a task started earlier uses whatever
     * Context the most recent getData stored.
     */
    private Context mContext;

    private Brasaria_ActivityNotice_Util() {
    }

    public static Brasaria_ActivityNotice_Util getInstance() {
        return INSTANCE;
    }

    public void getData(Listener listener, Context context) {
        if (listener == null) {
            Logs.i("info", " listener is null !!!");
            return;
        }
        mListener = listener;
        // When context is null the listener is stored but neither callback is made.
        if (context == null) {
            Logs.i("info", " context is null !!!");
            return;
        }
        mContext = context;

        String callbackUrl = Brasaria_Statics.get_cfg_value("initGscUrl");
        if (TextUtils.isEmpty(callbackUrl)) {
            Logs.i("info", " initGscUrl is null !!!");
            mListener.isnothave(null);
            return;
        }
        Logs.i("info", " initGscUrl==" + callbackUrl);
        try {
            JSONObject jStr = new JSONObject();
            jStr.put("interfaceId", "1001");
            // Each value goes through getNotNull before being put, and deviceUniqueId is always
            // sent empty.
            jStr
                    .put("tokenId", Brasaria_Statics
                            .getNotNull(Brasaria_Entry_Model.getInstance().userInfo
                                    .getUserToken()));
            jStr.put("serviceId", Brasaria_Statics
                    .getNotNull(Brasaria_Entry_Model.getInstance().localInitData.serviceId));
            jStr.put("channelId", Brasaria_Statics
                    .getNotNull(Brasaria_Entry_Model.getInstance().localInitData.channelId));
            jStr.put("localeId", Brasaria_Statics
                    .getNotNull(Brasaria_Entry_Model.getInstance().localInitData.localeId));
            jStr
                    .put("deviceGroupId", Brasaria_Statics
                            .getNotNull(Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId));
            jStr.put("deviceMac", Brasaria_Statics
                    .getNotNull(Brasaria_Statics.mMapPhoneInfo
                            .get("p_info_mac")));
            jStr.put("deviceUniqueId", "");

            // The JSON text is encrypted with Brasaria_Statics.SecretKey through the jni object of
            // the entry instance for Brasaria_Entry_Model.mActivity, and sent as jsonStr= followed
            // by the encrypted text.
            String data = Brasaria_Entry.getInstance(
                    Brasaria_Entry_Model.mActivity).brasaria_jni.EncryptToDESFromKey(jStr.toString(), Brasaria_Statics.SecretKey);
            // The two execute arguments arrive as urls[0] and urls[1] in doInBackground.
            ActivityTask rTask = new ActivityTask();
            rTask.execute(callbackUrl, "jsonStr=" + data);
        } catch (JSONException e) {
            e.printStackTrace();
            mListener.isnothave(null);
        }
    }

    private class ActivityTask extends AsyncTask<String, Void, String> {
        // this request's listener: a later request replaces the util's own
        private final Listener mListener = Brasaria_ActivityNotice_Util.this.mListener;

        public ActivityTask() {

        }

        @Override
        protected String doInBackground(String... urls) {
            // Any exception in the request is swallowed and this empty string is returned, so
            // onPostExecute still takes its non-null branch.
            String s = "";
            try {
                Brasaria_Go_Http http = new Brasaria_Go_Http(
                        mContext);
                s = http.Get_HttpString(urls[0], urls[1],
                        false, true, Brasaria_Statics.getHeader(), 0);
            } catch (Exception e) {
            }
            return s;
        }

        protected void onPostExecute(String s) {
            try {
                Logs.i("info", "result=" + s);
                if (s != null) {
                    String res = Brasaria_Entry.getInstance(
                            Brasaria_Entry_Model.mActivity).brasaria_jni.DecryptByDESFromKey(s);
                    Logs.i("info", "res=" + res);
                    JSONObject jStr = new JSONObject(res);
                    // ishave needs status "0" and reset "1000"; a status "0" reply lacking reset
                    // makes get throw, which the catch turns into isnothave(null), while any other
                    // parsed status gives isnothave with the parsed object.
                    if (jStr.get("status") != null
                            && jStr.get("status").equals("0")
                            && jStr.get("reset").equals("1000")) {// "您有新的活动公告！"
                        Logs.i("info", "ActivityNotice  data ="
                                + jStr.toString());
                        mListener.ishave(jStr);
                    } else if (jStr.get("status") != null
                            && jStr.get("status").equals("1")) {// 没有公告
                        Logs.i("info", "ActivityNotice data ="
                                + jStr.toString());
                        mListener.isnothave(jStr);
                    } else {
                        Logs.i("info", "ActivityNotice data ="
                                + jStr.toString());
                        mListener.isnothave(jStr);
                    }
                } else {
                    mListener.isnothave(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mListener.isnothave(null);
            }
        }
    }

    public static interface Listener {
        /**
         * 有活动公告
         */
        public void ishave(JSONObject jStr);

        /**
         * 没有活动公告
         */
        public void isnothave(JSONObject jStr);
    }
}
