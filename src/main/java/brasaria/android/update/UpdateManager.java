/*
 * Asks a server whether a newer app version exists and, if so, shows an update dialog. checkUpdate
 * fetches and DES-decrypts a JSON reply on a new thread, maps its code to a forced or optional
 * update, and posts the result to the UI through a Handler. For an optional update, a version name
 * saved in default shared preferences as "never notify" suppresses the dialog. The dialog's
 * buttons open the download URL in a viewer, call the callback's exit for forced updates, or
 * dismiss and resume login when a shared static flag asks for it. An optional download off Wi-Fi
 * needs a second confirmation.
 */
package brasaria.android.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.phoneinfo.DK_GetPhoneInfo;
import brasaria.tools.android.secret.DK_CreateSecret;

public class UpdateManager {

    private UpdateDialog mUpdateDialog;
    private Context mContext;
    /**
     * Created with the manager, so it binds to the constructing thread's Looper, and posted work
     * runs there; that thread must have a Looper.
     */
    private Handler mHandler = new Handler();
    private UpdateCallback mUpdateCallback;
    /**
     * Preference key holding the version name the user asked never to be told about again.
     */
    private final String PREF_NOT_TOAST_VERSION = "brasaria_not_toast_version";


    /**
     * The context serves preferences, resource lookups, dialogs and startActivity; the callback
     * may be null, and it is checked before exit is called.
     */
    public UpdateManager(Context context, UpdateCallback callback) {

        mContext = context;
        this.mUpdateCallback = callback;
    }

    /**
     * Each call starts a new network thread; calls are not merged or deduplicated.
     */
    public void checkUpdate(String url) {
        final String uri = url;
        new Thread() {
            @Override
            public void run() {
                String reqParam = Brasaria_Entry_Model.getInstance().getRequestParams(Brasaria_Entry_Model.METHODS.UPDATE, null);
                String strRet = new Brasaria_Go_Http(mContext).Get_HttpString(uri, reqParam, false, true, Brasaria_Statics.getHeader(), 0);
                // The raw response is decrypted with the shared static key before any JSON
                // parsing.
                String desStrRet = DK_CreateSecret.DecryptByDESFromStringKey(strRet, Brasaria_Statics.SecretKey);

                try {
                    Logs.i("info", "checkUpdate desResponse:" + desStrRet);
                    // Bad JSON or a missing key throws into the catch below, which only prints it,
                    // so no dialog appears.
                    JSONObject jObject = new JSONObject(desStrRet);
                    String status = jObject.getString("status");
                    // Only status "0" counts as success; any other value is only logged.
                    boolean isOk = "0".equals(status);
                    if (isOk) {
                        // 1：强制更新，2：普通更新，其他：不更新
                        String code = jObject.getString("code");
                        String updateUrl = jObject.getString("url");
                        String htmlData = jObject.getString("description");
                        String newVersionName = jObject.getString("version");
                        String fileSize = jObject.getString("fileSize");

                        // Code "2" gives an optional update and "1" a forced one; any other value,
                        // such as "3", clears Brasaria_IsUpdate and returns with no dialog.
                        boolean forceUpdate = true;
                        if ("2".equals(code)) {
                            forceUpdate = false;
                        } else if ("1".equals(code)) {
                            forceUpdate = true;
                        } else {
                            Brasaria_Statics.Brasaria_IsUpdate = false;
                            return;
                        }
                        Logs.i("info", "check update,forceUpdate:" + forceUpdate);

                        // Fields are filled on this worker thread and only read after the post, on
                        // the Handler's thread.
                        final UpdateInfo info = new UpdateInfo();
                        info.forceUpdate = forceUpdate;
                        info.updateUrl = updateUrl;
                        info.htmlData = htmlData;
                        info.newVersionName = newVersionName;
                        info.fileSize = fileSize;

                        // The dialog is built on the Handler's thread, not on this worker thread.
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                showUpdateDialog(info);
                            }
                        });

                    } else {
                        Logs.e("info", "check update error,status:" + status);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * Forced updates are always shown. With saved version "1.2.0", an optional "1.2.0" returns
     * silently, while an optional "1.2.1" is shown.
     */
    private void showUpdateDialog(UpdateInfo updateInfo) {
        Logs.d("info", "start showUpdateDialog");
        if (!updateInfo.forceUpdate) {
            String lastNotToastVersion = getNotToastVersion();
            if (lastNotToastVersion != null && lastNotToastVersion.equals(updateInfo.newVersionName)) {
                Logs.e("info", "lastNotToastVersion:" + lastNotToastVersion + " newversion:" + updateInfo.newVersionName);
                return;
            }
        }

        Brasaria_Statics.Brasaria_IsUpdate = true;

        // The reference is kept so onDestroy can dismiss the dialog.
        mUpdateDialog = new UpdateDialog(mContext);
        mUpdateDialog.setUpdateInfo(updateInfo).show();
    }

    private class UpdateInfo {
        public boolean forceUpdate;
        public String updateUrl;
        public String htmlData;
        public String newVersionName;
        public String fileSize;
    }

    private boolean isUsingWifi() {
        // Wi-Fi state is read through the shared activity, not through mContext.
        return DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).WifiNetIsEnable();
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW, usually a browser, which performs the
     * download.
     */
    private void startDownload(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        mContext.startActivity(intent);
    }

    private void setNotToastVersion(String versionName) {
        // commit writes synchronously on the calling thread.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString(PREF_NOT_TOAST_VERSION, versionName).commit();
    }

    private String getNotToastVersion() {
        // Returns null when nothing was saved, so the first optional update is never suppressed.
        return PreferenceManager.getDefaultSharedPreferences(mContext).getString(PREF_NOT_TOAST_VERSION, null);
    }

    /**
     * All views, styles and strings are resolved by resource name at runtime through
     * Brasaria_GetResId.
     */
    private class UpdateDialog extends Dialog implements View.OnClickListener {

        private UpdateInfo mUpdateInfo;
        private CheckBox mNeverToastCheckBox;

        public UpdateDialog(Context context) {
            super(context, Brasaria_GetResId.GetId(context, "brasaria_dialog_style_notitle", "style"));
        }

        /**
         * Reads mUpdateInfo, so setUpdateInfo must be called before show triggers this method.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_update_dialog", "layout"));
            mNeverToastCheckBox = (CheckBox) findViewById(Brasaria_GetResId.GetId(mContext, "never_toast", "id"));
            TextView toastText = (TextView) findViewById(Brasaria_GetResId.GetId(mContext, "toast_text", "id"));
            toastText.setText(Html.fromHtml(mUpdateInfo.htmlData));

            findViewById(Brasaria_GetResId.GetId(mContext, "update_now", "id")).setOnClickListener(this);
            Button cancelButton = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "update_later", "id"));
            cancelButton.setOnClickListener(this);

            // For a forced update, the later button becomes an exit button and the never-notify
            // box is hidden, since a forced update cannot be skipped.
            if (mUpdateInfo.forceUpdate) {
                cancelButton.setText(Brasaria_GetResId.GetId(mContext, "brasaria_update_exit", "string"));
                cancelButton.setBackgroundResource(Brasaria_GetResId.GetId(mContext, "brasaria_button_black_background", "drawable"));
                mNeverToastCheckBox.setVisibility(View.GONE);
            }

            //set new version and size
            TextView versionSizeText = (TextView) findViewById(Brasaria_GetResId.GetId(mContext, "version_size", "id"));
            // The format string takes the version name and then the file size.
            versionSizeText.setText(mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_update_version_size", "string"), mUpdateInfo.newVersionName, mUpdateInfo.fileSize));

            // Back cannot dismiss the dialog, so the user must press one of its buttons.
            setCancelable(false);

        }

        /**
         * Returns the dialog so show can be chained.
         */
        public Dialog setUpdateInfo(UpdateInfo updateInfo) {
            mUpdateInfo = updateInfo;
            return this;
        }

        public boolean isSelectedNotToast() {
            return mNeverToastCheckBox.isChecked();
        }

        public void confirmUpdate() {
            // A forced update opens the download and calls exit without dismissing this dialog.
            if (mUpdateInfo.forceUpdate) {
                startDownload(mUpdateInfo.updateUrl);
                if (mUpdateCallback != null) {
                    mUpdateCallback.exit();
                }
            } else {
                if (!isUsingWifi()) {
                    // The checkbox state is captured now and acted on only if the user confirms
                    // the mobile-data download.
                    showConfirmNetworkDialog(mUpdateInfo, isSelectedNotToast());

                } else {
                    if (isSelectedNotToast()) {
                        setNotToastVersion(mUpdateInfo.newVersionName);
                    }
                    startDownload(mUpdateInfo.updateUrl);
                    dismiss();
                    // The flag is cleared before login runs, so login resumes only once after the
                    // dialog.
                    if (Brasaria_Statics.Brasaria_IsUpdate_Login) {
                        Brasaria_Statics.Brasaria_IsUpdate_Login = false;
                        Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Login();
                    }
                }
            }
        }

        /**
         * The key listener swallows menu, search and back; with cancelable false, only the two
         * buttons close this alert.
         */
        private void showConfirmNetworkDialog(final UpdateInfo updateInfo, final boolean isSelectedNotToast) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(Brasaria_GetResId.GetString(mContext, "brasaria_dialog_update_title"));
            builder.setMessage(Brasaria_GetResId.GetString(mContext, "brasaria_update_tip_newworktype"));
            builder.setPositiveButton(Brasaria_GetResId.GetString(mContext, "brasaria_dialog_confirm"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (isSelectedNotToast) {
                        setNotToastVersion(mUpdateInfo.newVersionName);
                    }
                    startDownload(mUpdateInfo.updateUrl);
                    dismiss();
                    if (Brasaria_Statics.Brasaria_IsUpdate_Login) {
                        Brasaria_Statics.Brasaria_IsUpdate_Login = false;
                        Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Login();
                    }

                }
            });
            builder.setNegativeButton(Brasaria_GetResId.GetString(mContext, "brasaria_dialog_cancel"), new DialogInterface.OnClickListener() {

                // Cancel only closes the alert, leaving the update dialog open for another choice.
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            });
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK);
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        /*
         *cancel update method, if force update exit game,else check if select "Never notice".
         */
        public void cancelUpdate() {
            // As with confirm, a forced cancel does not dismiss the dialog here.
            if (mUpdateInfo.forceUpdate) {
                if (mUpdateCallback != null) {
                    mUpdateCallback.exit();
                }
            } else {
                if (isSelectedNotToast()) {
                    setNotToastVersion(mUpdateInfo.newVersionName);
                }
                dismiss();
                if (Brasaria_Statics.Brasaria_IsUpdate_Login) {
                    Brasaria_Statics.Brasaria_IsUpdate_Login = false;
                    Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Login();
                }
            }
        }

        /**
         * Brasaria_IsUpdate is cleared on either button before the view id is matched against the
         * ids resolved by name.
         */
        @Override
        public void onClick(View v) {

            // The title view is looked up only to log its width.
            final View updateTitle = findViewById(Brasaria_GetResId.GetId(mContext, "update_title", "id"));
            Logs.i("info", "update dialog width:" + updateTitle.getWidth());
            Brasaria_Statics.Brasaria_IsUpdate = false;

            if (v.getId() == Brasaria_GetResId.GetId(mContext, "update_later", "id")) {
                cancelUpdate();
            } else if (v.getId() == Brasaria_GetResId.GetId(mContext, "update_now", "id")) {
                confirmUpdate();
            }
        }
    }

    /**
     * Called when the user confirms or cancels a forced update.
     */
    public interface UpdateCallback {
        public void exit();
    }

    /**
     * Dismisses the dialog if one was shown; it does nothing otherwise.
     */
    public void onDestroy() {
        if (mUpdateDialog != null) {
            mUpdateDialog.dismiss();
            mUpdateDialog = null;
        }
    }
}
