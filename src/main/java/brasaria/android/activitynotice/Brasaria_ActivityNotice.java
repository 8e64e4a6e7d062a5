/*
 * Public entry point for activity notices: one process-wide instance asks the shared
 * Brasaria_ActivityNotice_Util to fetch notice data and turns the reply into listener outcomes.
 * Brasaria_isNotice compares the notice's latestTime with the one stored on the device under the
 * key activityNotice, stores a newer one and reports whether a new notice exists.
 * Brasaria_OpenNoticeWebView shows a loading indicator, fetches the same data and opens its
 * noticeUrl in a Brasaria_ActivityNotice_Webview dialog on the UI thread. getInstance must be
 * given a live Context, and the web view path casts it to Activity.
 */
package brasaria.android.activitynotice;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

/**
 * 客户端需要调用的接口
 */
public class Brasaria_ActivityNotice {

    /**
     * 单例
     */
    private static Brasaria_ActivityNotice activityNotice;
    /**
     * Replaced on every getInstance call, so both public methods use the Context from the most
     * recent call.
     */
    private Context mContext;

    private Brasaria_ActivityNotice(Context context) {
        mContext = context;
    }

    private Brasaria_ActivityNotice() {

    }

    public static synchronized Brasaria_ActivityNotice getInstance(
            Context context) {
        if (activityNotice == null) {
            synchronized (Brasaria_ActivityNotice.class) {
                if (activityNotice == null) {
                    activityNotice = new Brasaria_ActivityNotice(context);
                }
            }
        }
        // the caller's activity: the one given first may be gone
        activityNotice.mContext = context;
        return activityNotice;
    }

    /**
     * 检查是否有活动公告
     */
    public void Brasaria_isNotice(ActivityNoticeListener activityNoticeListener) {
        // Either check failing returns without calling the listener, so a caller waiting on a
        // result gets none.
        if (mContext == null) {
            Logs.i("info", "activityNotice mContext is null!");
            return;
        }
        if (activityNoticeListener == null) {
            Logs.i("info", "activityNoticeListener is null!");
            return;
        }
        // this check's listener: a later check must not take its answer
        final ActivityNoticeListener mActivityNoticeListener = activityNoticeListener;
        Brasaria_ActivityNotice_Util.getInstance().getData(
                new Brasaria_ActivityNotice_Util.Listener() {
                    @Override
                    public void ishave(JSONObject result) {
                        try {
                            // The notice field is itself a JSON string that is parsed again; a
                            // missing notice, noticeUrl or latestTime key throws JSONException and
                            // ends in Brasaria_NoNewNotice.
                            JSONObject jStr = new JSONObject(result
                                    .getString("notice"));
                            String noticeUrl = jStr.getString("noticeUrl");
                            String latestTime = jStr.getString("latestTime");
                            if (TextUtils.isEmpty(noticeUrl)
                                    || TextUtils.isEmpty(latestTime)) {
                                mActivityNoticeListener
                                        .Brasaria_NoNewNotice();
                                return;
                            }

                            // The stored value is the latestTime text saved by an earlier check;
                            // null means none was saved yet, which counts as a new notice.
                            byte[] b = Brasaria_Statics.GetDataFromPhone(
                                    mContext, "activityNotice");
                            if (b != null) {
                                String latestTime2 = new String(b);
                                Logs.i("info", "latestTime=" + latestTime);
                                Logs.i("info", "latestTime2=" + latestTime2);
                                // Times compare as numbers: a server value of 20 against a stored
                                // 15 saves 20 and reports a new notice, while an equal or older
                                // value reports none and leaves the stored value unchanged.
                                if (Long.valueOf(latestTime) > Long
                                        .valueOf(latestTime2)) {
                                    // The listener hears of the new notice whether or not the save
                                    // succeeded; flag is only logged.
                                    boolean flag = Brasaria_Statics
                                            .SaveDataToPhone(mContext, latestTime
                                                    .getBytes(), "activityNotice");
                                    Logs.i("info", "flag=" + flag);
                                    mActivityNoticeListener
                                            .Brasaria_ExistNewNotice();
                                } else {
                                    mActivityNoticeListener
                                            .Brasaria_NoNewNotice();
                                }
                            } else {
                                boolean flag = Brasaria_Statics
                                        .SaveDataToPhone(mContext, latestTime
                                                .getBytes(), "activityNotice");
                                Logs.i("info", "flag=" + flag);
                                mActivityNoticeListener
                                        .Brasaria_ExistNewNotice();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            mActivityNoticeListener.Brasaria_NoNewNotice();
                        }
                    }

                    @Override
                    public void isnothave(JSONObject result) {
                        // Reached for no-notice replies, failed requests and a missing initGscUrl
                        // in the util.
                        mActivityNoticeListener.Brasaria_NoNewNotice();
                    }
                }, mContext);
    }

    /**
     * 打开活动公告
     */
    public void Brasaria_OpenNoticeWebView() {
        if (mContext == null) {
            Logs.i("info", "activityNotice mContext is null!");
            return;
        }
        // Every failure path below stops this indicator; the success path leaves it running when
        // show_webview is called.
        Brasaria_Loading.show_Loading(mContext, mContext
                .getString(Brasaria_GetResId.GetId(mContext,
                        "brasaria_tip_loading", "string")), false);
        Brasaria_ActivityNotice_Util.getInstance().getData(
                new Brasaria_ActivityNotice_Util.Listener() {
                    @Override
                    public void ishave(JSONObject result) {
                        try {
                            // Only noticeUrl is read here, so latestTime is neither checked nor
                            // saved and opening the notice does not change what the next
                            // Brasaria_isNotice reports.
                            final String noticeUrl = new JSONObject(result
                                    .getString("notice")).getString("noticeUrl");
                            if (TextUtils.isEmpty(noticeUrl)) {
                                Brasaria_Loading.stop_Loading();
                                return;
                            }
                            // The dialog is built where the result arrives, which for the util's
                            // task is onPostExecute on the UI thread, and shown via runOnUiThread;
                            // the cast requires mContext to be an Activity.
                            final Brasaria_ActivityNotice_Webview mWebView = new Brasaria_ActivityNotice_Webview(mContext, Brasaria_GetResId.GetId(mContext, "brasaria_LoginDialog", "style"));
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        mWebView
                                                .show_webview(noticeUrl);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Brasaria_Loading.stop_Loading();
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Brasaria_Loading.stop_Loading();
                        }

                    }

                    @Override
                    public void isnothave(JSONObject result) {
                        // No notice or a failed request: only the loading indicator is cleared and
                        // nothing is opened.
                        Brasaria_Loading.stop_Loading();
                    }
                }, mContext);
    }

    /**
     * 活动公告监听
     */
    public static interface ActivityNoticeListener {
        /**
         * 存在最新的公告
         */
        public abstract void Brasaria_ExistNewNotice();

        /**
         * 没有最新的公告
         */
        public abstract void Brasaria_NoNewNotice();
    }
}
