/*
 * Routes the player into customer service through one lazily created instance.
 * EnterServiceQuestion shows a login dialog when there is no user ID, and otherwise starts the
 * service activity. The instance then creates the submit, reply and add dialogs and reloads or
 * hides the activity's web view on the UI thread. EnterServiceQuestion and GetNewReplyInfo first
 * rebuild initUrl from the stored gscUrl, so getInitUrl returns the value from the latest of those
 * calls.
 */
package brasaria.android.opservice;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONObject;

import brasaria.android.callback.Brasaria_OpServiceCallBack;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

public class Brasaria_OpService_Entry {
	private String initUrl;
	private static Brasaria_OpService_Entry mBrasaria_Service_Entry;
	private Brasaria_OpService_Question_Submit mSubmitQuestion = null;
	private Brasaria_OpService_Question_Reply mReplyQuestion = null;
	private Brasaria_OpService_Question_Reply_Add mAddQuestion = null;
	public Brasaria_OpService_Webview mWebView;

	public interface BrasariaOpServiceCallBack {
		public void Brasaria_OpServiceResult(int i);
	}

	private static BrasariaOpServiceCallBack mOpServiceCallBack;

	private Brasaria_OpService_Entry() {
	}

	/**
	 * The instance is created on first use without synchronization, and the dialog fields live on
	 * it between calls.
	 */
	public static Brasaria_OpService_Entry getInstance() {
		if (mBrasaria_Service_Entry == null) {
			mBrasaria_Service_Entry = new Brasaria_OpService_Entry();
		}
		return mBrasaria_Service_Entry;
	}

	public void EnterServiceQuestion() {
		// Clearing the dialog fields here lets SubmitQuestion and ReplayQuestion show new dialogs
		// even if a reference was left from an earlier visit.
		mSubmitQuestion = null;
		mReplyQuestion = null;
		mWebView = null;
		setInitUrl();
		if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID())) {
			new Brasaria_OpService_Login_Dialog(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetId(
					Brasaria_Entry_Model.mActivity, "brasaria_service_question_style", "style")).show();
		} else {
			Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
				public void run() {
					Intent intent = new Intent(Brasaria_Entry_Model.mActivity, Brasaria_OpService_Activity.class);
					Brasaria_Entry_Model.mActivity.startActivity(intent);
				}
			});
		}
	}

	/**
	 * Maps the server reply to a code: 0 when myStatus is "0", 1 for any other myStatus, and 2
	 * when myStatus is missing or the request fails. The listener is kept in a static field, so a
	 * later call replaces the earlier one.
	 */
	public void GetNewReplyInfo(final BrasariaOpServiceCallBack opServiceListener) {
		mOpServiceCallBack = opServiceListener;
		setInitUrl();
		Brasaria_OpService_Net.getInstance(Brasaria_OpService_Activity.mOpService_Activity)
				.getNewReplyInfo(new Brasaria_OpServiceCallBack() {

					@Override
					public void Brasaria_Success(JSONObject json) {
						try {
							if (json.getString("myStatus").equals("0")) {
								mOpServiceCallBack.Brasaria_OpServiceResult(0);
							} else {
								mOpServiceCallBack.Brasaria_OpServiceResult(1);
							}
						} catch (Exception e) {
							mOpServiceCallBack.Brasaria_OpServiceResult(2);
						}

					}

					@Override
					public void Brasaria_Fail(JSONObject json) {
						mOpServiceCallBack.Brasaria_OpServiceResult(2);

					}
				});
	}

	public void SubmitQuestion(Context context,final String reloadUrl) {
		// No second submit dialog is shown while the field holds one. The field is cleared by
		// hideSubmitDialog, but only if the dialog is still showing, or by EnterServiceQuestion.
		if (mSubmitQuestion == null) {
			mSubmitQuestion = new Brasaria_OpService_Question_Submit(context, Brasaria_GetResId.GetId(context,
					"brasaria_service_question_style", "style"),reloadUrl);
			mSubmitQuestion.show();
		}
	}

	public void ReplayQuestion(Context context, String qid, int qStatus,final String reloadUrl) {
		if (mReplyQuestion == null) {
			mReplyQuestion = new Brasaria_OpService_Question_Reply(context, Brasaria_GetResId.GetId(context,
					"brasaria_service_question_style", "style"), qid, qStatus, reloadUrl);
			mReplyQuestion.show();
		}
	}
	/**
	 * Unlike submit and reply, there is no guard here, so each call shows a new dialog and
	 * overwrites the stored reference.
	 */
	public void AddQuestion(Context context, String qid,final String reloadUrl) {
			mAddQuestion = new Brasaria_OpService_Question_Reply_Add(context, Brasaria_GetResId.GetId(context,
					"brasaria_service_question_style", "style"), qid, reloadUrl);
			mAddQuestion.show();
	}
	public void hideSubmitDialog() {
		if (mSubmitQuestion != null && mSubmitQuestion.isShowing()) {
			mSubmitQuestion.dismiss();
			mSubmitQuestion = null;
		}
	}

	public void hideReplyDialog() {
		if (mReplyQuestion != null && mReplyQuestion.isShowing()) {
			mReplyQuestion.dismiss();
			mReplyQuestion = null;
		}
	}
	public void hideAddDialog() {
		if (mAddQuestion != null && mAddQuestion.isShowing()) {
			mAddQuestion.dismiss();
			mAddQuestion = null;
		}
	}

	/**
	 * Runs on the service activity's UI thread. If show_webview throws, for example because
	 * EnterServiceQuestion set mWebView to null, the spinner is stopped and the activity is
	 * closed.
	 */
	public void reloadWebView(final String reloadUrl) {
		Brasaria_OpService_Activity.mOpService_Activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					Logs.i("info", "reloadWebView enter");
					mWebView.show_webview(reloadUrl);
				} catch (Exception e) {
					e.printStackTrace();
					Logs.e("info", "reloadWebView Exception=" + e);
					Brasaria_Loading.stop_Loading();
					if (Brasaria_OpService_Activity.mOpService_Activity != null) {
						Brasaria_OpService_Activity.mOpService_Activity.finish();
					}
				}
			}
		});
	}

	/**
	 * Uses the same recovery as reloadWebView when hiding the web view fails.
	 */
	public void hideWebview() {
		Brasaria_OpService_Activity.mOpService_Activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					Logs.i("info", "hideWebview enter");
					mWebView.hide();
				} catch (Exception e) {
					Logs.e("info", "hideWebview Exception=" + e);
					Brasaria_Loading.stop_Loading();
					if (Brasaria_OpService_Activity.mOpService_Activity != null) {
						Brasaria_OpService_Activity.mOpService_Activity.finish();
					}
				}
			}
		});
	}

	public void serviceActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public String getInitUrl() {
		return initUrl;
	}

	private void setInitUrl() {
		String gscUrl = Brasaria_Entry_Model.getInstance().localInitData.gscUrl;
		String tempInitUrl = "";
		if (TextUtils.isEmpty(gscUrl)) {
			initUrl = "";
		} else {
			String subGscUrl = gscUrl.substring("http://".length());
			// indexOf returns -1 when the remainder has no slash, and substring(0, -1) then
			// throws.
			tempInitUrl = subGscUrl.substring(0, subGscUrl.indexOf("/"));
			Logs.i("info", "service tempInitUrl =" + tempInitUrl);
			if (Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).getLocaleId().equals("01")) {
				initUrl = "http://" + tempInitUrl + "/cbfront/sdk/";
			} else {
				initUrl = "http://" + tempInitUrl + "/customerservice/sdk/";
			}
		}
	}
}
