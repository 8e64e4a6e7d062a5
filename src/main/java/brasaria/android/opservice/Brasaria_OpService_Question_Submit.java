/*
 * Collects a customer-service question in a dialog and sends it to the server. Question categories
 * are fetched from the server into a drop-down, and screenshots held by the shared image-upload
 * singleton are shown in at most two thumbnail slots. On submit, the description is Base64-encoded
 * and a contact is checked: a phone number when the locale id is "01", an email otherwise. The
 * question is then sent, and any images are uploaded with the ids the server returns. Every server
 * reply, like the back key and back button, hides the dialog, clears the image data and reloads
 * the page URL given to the constructor.
 */
package brasaria.android.opservice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import brasaria.android.callback.Brasaria_OpServiceCallBack;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import org.apache.commons.codec.binary.Base64;
import brasaria.tools.android.logs.Logs;

/**
 * Acts as the click listener for all of its own controls and as the popup's item listener, so
 * choosing a category goes through onItemClick to setQuestionType.
 */
public class Brasaria_OpService_Question_Submit extends Dialog implements View.OnClickListener,Brasaria_OpService_Question_Abstract_Adapter.IOnItemSelectListener{

	private static final String Log_Tag = "Quetion_Submit ==>";// 调试用的类名
	private RelativeLayout mBackDialog;// question返回按钮
	
	private Button mUpdate_Image_btn;//上传截图
	private Button mSubmit_Quetion_btn;// 提交问题按钮
	private RelativeLayout mQuestion_Type_Layout;// question选择下拉框
	
	private TextView mQuestionTypeView;// question类型
	private LinearLayout mUpImageLayout1;//上传图片布局
	private LinearLayout mUpImageLayout2;//上传图片布局
	private LinearLayout mScreenshotLayout;//上传截图布局
	private ImageView mUpImageIcon1;//上传图片1缩略图
	private ImageView mUpImageIcon2;//上传图片2缩略图
	private ImageView mDelImageView1;//删除图片1按钮
	private ImageView mDelImageView2;//删除图片2按钮
	private EditText mDescribeText;//描述文本
	private RelativeLayout mPhone_Layout;// question手机控件
	private RelativeLayout mEmail_Layout;// question邮箱布局
	private EditText mPhoneText;// question联系方式
	private EditText mEmailText;// question邮箱
	/**
	 * Display names of the categories, kept index-aligned with categoryIdList because both are
	 * appended together in showSpinWindow.
	 */
	private List<String> nameList = new ArrayList<String>();
	/**
	 * Category ids; the position picked in the popup indexes this list to get the value sent to
	 * the server.
	 */
	private List<String> categoryIdList = new ArrayList<String>();
	/**
	 * Created in onCreate and used to prefill and remember the contact value in shared
	 * preferences.
	 */
	private Brasaria_OpService_FgManager mFgManeger;
	
	/**
	 * Holds the category id of the selection, not the shown name.
	 */
	private String mQuestionType;// question的类型
	/**
	 * Base64 form of the description text, set in submitQuestionQuest before validation.
	 */
	private String mQuestionDescribe;// question的描述
	private String mPhone;// question的手机
	private String mEmail;// question的用户邮箱
	/**
	 * Page the web view reloads to whenever this dialog leaves.
	 */
	private String mReloadUrl;// 关闭后重新加载的网页地址
	/**
	 * Together with mChildId and mIndex, filled from the submit reply and passed to the image
	 * upload.
	 */
	private String mQId; 
	private String mChildId;
	private String mIndex;
	private TextView mQuestionContactView;
	/**
	 * Stays null until a non-empty category list arrives, so every use must be guarded.
	 */
	private Brasaria_OpService_Question_PopWindow mSpinerPopWindow;
	private Context mContext;

	/**
	 * The context is kept for resource lookups by name; reloadUrl is reused on each exit path.
	 */
	public Brasaria_OpService_Question_Submit(Context context, int theme, String reloadUrl) {
		super(context, theme);
		this.mContext = context;
		this.mReloadUrl = reloadUrl;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag+"onCreate");
		// Layout and view ids are resolved from resource names at runtime through
		// Brasaria_GetResId.
		setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_service_question","layout"));
		setCanceledOnTouchOutside(true);
		// 绑定控件变量
		mBackDialog = (RelativeLayout) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_question_back", "id"));
		// Most controls are looked up inside this container, while the describe, phone and email
		// fields are looked up on the whole dialog.
		View BaseView = findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_binding_question","id"));
		mQuestion_Type_Layout = (RelativeLayout) BaseView.findViewById(Brasaria_GetResId.GetId(mContext,"brasaria_question_type_layout", "id"));
		mUpdate_Image_btn = (Button) BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_question_up_screenshot_btn","id"));
		mSubmit_Quetion_btn = (Button) BaseView.findViewById(Brasaria_GetResId.GetId(mContext,"brasaria_question_submit_btn", "id"));
		mQuestionTypeView = (TextView) BaseView.findViewById(Brasaria_GetResId.GetId(mContext,"brasaria_question_type_text", "id"));
		mUpImageLayout1 = (LinearLayout) BaseView.findViewById(Brasaria_GetResId.GetId(mContext,"brasaria_question_upimage_layout1", "id"));
		mUpImageLayout2 = (LinearLayout) BaseView.findViewById(Brasaria_GetResId.GetId(mContext,"brasaria_question_upimage_layout2", "id"));
		mScreenshotLayout = (LinearLayout) BaseView.findViewById(Brasaria_GetResId.GetId(mContext,"brasaria_question_up_screenshot_layout", "id"));
		mUpImageIcon1 = (ImageView) BaseView.findViewById(Brasaria_GetResId.GetId(mContext,"brasaria_question_image1_icon", "id"));
		mUpImageIcon2 = (ImageView) BaseView.findViewById(Brasaria_GetResId.GetId(mContext,"brasaria_question_image2_icon", "id"));
		mDelImageView1 = (ImageView) BaseView.findViewById(Brasaria_GetResId.GetId(mContext,"brasaria_question_del_image1_title","id"));
	    mDelImageView2 = (ImageView) BaseView.findViewById(Brasaria_GetResId.GetId(mContext,"brasaria_question_del_image2_title","id"));
	    mDescribeText = (EditText) findViewById(Brasaria_GetResId.GetId(mContext,"brasaria_question_describe_edittext","id"));
	    mPhone_Layout = (RelativeLayout) BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_question_phone_relativelayout","id"));
	    mEmail_Layout = (RelativeLayout) BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_question_email_relativelayout","id"));
		mPhoneText = (EditText) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_question_phone_edittext","id"));
		mEmailText = (EditText) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_question_email_edittext","id"));
		mQuestionContactView = (TextView) BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_question_contact_title","id"));
	
		// Starts the asynchronous category request; the popup and the default type exist only
		// after its success callback.
		getQuestionList();
		// Drops any image data left in the shared uploader before this dialog starts adding
		// screenshots.
		Brasaria_OpService_Update_Image.getInstance().clearImageData();
		//【1】问题交互窗口返回按钮控制事件
		mBackDialog.setOnClickListener(this);
		
		mQuestion_Type_Layout.setOnClickListener(this);
		//【2】问题上传截图按钮
		mUpdate_Image_btn.setOnClickListener(this);
		
		//【3】问题提交按钮
		mSubmit_Quetion_btn.setOnClickListener(this);
		
		 //上传截图1的删除按钮
		mDelImageView1.setOnClickListener(this);
		
		 //上传截图2的删除按钮
		mDelImageView2.setOnClickListener(this);
		 
		mUpImageIcon1.setOnClickListener(this);
		
		mUpImageIcon2.setOnClickListener(this);
		// 隐藏网页窗口
		Brasaria_OpService_Entry.getInstance().hideWebview();
		
		mFgManeger = new Brasaria_OpService_FgManager();
		
		// Locale "01" uses the phone field; any other locale uses the email field and retitles the
		// contact label, and in both cases the field is prefilled from the stored value.
		if(Brasaria_Entry.getInstance(Brasaria_OpService_Activity.mOpService_Activity).getLocaleId().equals("01")){
			//显示手机布局
			mPhone_Layout.setVisibility(View.VISIBLE);
			//隐藏邮箱布局
			mEmail_Layout.setVisibility(View.GONE);
			
			String phone = mFgManeger.getUserPhone();
			if(!Brasaria_Statics.IsNull(phone)){
				mPhoneText.setText(phone);
			}
		}else{
			//隐藏手机布局
			mPhone_Layout.setVisibility(View.GONE);
			//显示邮箱布局
			mEmail_Layout.setVisibility(View.VISIBLE);
			
			mQuestionContactView.setText(Brasaria_GetResId.GetString(mContext,
					"brasaria_service_question_email"));
			
			String email = mFgManeger.getUserEmail();
			if(!Brasaria_Statics.IsNull(email)){
				mEmailText.setText(email);
			}
		}
	}
	
	/**
	 * Back on key-up leaves the same way as the back button. Search and menu are swallowed on both
	 * key-down and key-up, and back key-down is also swallowed, so the dialog's default cancel
	 * never runs. Other keys go to the default handling.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 键值：4-返回，84-搜索，82-菜单
		boolean returnflag = true;
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				Brasaria_OpService_Entry.getInstance().hideSubmitDialog();
				Brasaria_OpService_Update_Image.getInstance().clearImageData();
				Brasaria_OpService_Entry.getInstance().reloadWebView(mReloadUrl);
				return returnflag;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return returnflag;
			}
		}

		if (event.getAction() == KeyEvent.ACTION_DOWN
				|| event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH
					|| event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				returnflag = true;
			} else
				returnflag = super.dispatchKeyEvent(event);
		} else
			returnflag = super.dispatchKeyEvent(event);
		return returnflag;
	}


	@Override
	public void onClick(View v) {
		// Controls are told apart by object identity, since all of them share this listener.
		if (v == mBackDialog) {
			Brasaria_OpService_Entry.getInstance().hideSubmitDialog();
			Brasaria_OpService_Update_Image.getInstance().clearImageData();
			Brasaria_OpService_Entry.getInstance().reloadWebView(mReloadUrl);
		}else if (v == mQuestion_Type_Layout) {
			// The list size stands in for the popup's existence, because the popup is only built
			// when at least one category was parsed.
			if (nameList.size() > 0) {
				mSpinerPopWindow.showAsDropDown(mQuestion_Type_Layout);
			}
		}else if (v == mUpdate_Image_btn) {
			//更新上传截图
			Brasaria_OpService_Update_Image.getInstance().updateGameImage(new Brasaria_OpServiceCallBack(){

				@Override
				public void Brasaria_Success(JSONObject response) {
					// The count after the new upload picks the slot: 1 fills slot one from image
					// 0, and 2 fills slot two from image 1. Any other count changes no thumbnail.
					int count = Brasaria_OpService_Update_Image.getInstance().getUpdateImageCount();
					if(count > 0){
						mScreenshotLayout.setVisibility(View.VISIBLE);
					}
					if(count == 1){
						mUpImageLayout1.setVisibility(View.VISIBLE);
						Brasaria_OpService_Update_Image.getInstance().displayLargeImage(mUpImageIcon1, 0, 64);
					}else if(count == 2){
						mUpImageLayout2.setVisibility(View.VISIBLE);
						Brasaria_OpService_Update_Image.getInstance().displayLargeImage(mUpImageIcon2, 1, 64);
					}
				}

				@Override
				public void Brasaria_Fail(JSONObject response) {
					// Only a non-null failure reply shows the error toast.
					if(response != null){
						Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext,
								"brasaria_service_update_error_message"), Toast.LENGTH_SHORT);
					}
				}
				
			});
			
		}else if(v == mSubmit_Quetion_btn){
			//提交问题报单
			submitQuestionQuest();
		}else if(v == mDelImageView1){
			//删除上传图片1
			Brasaria_OpService_Update_Image.getInstance().delUpdateImgName(0);
			// After index 0 is removed, a count of 1 means a second image remained, so slot one
			// redisplays index 0 and slot two hides. For example, with images A and B, deleting A
			// leaves count 1 and slot one then shows B. Otherwise nothing is left, and both slots
			// and the screenshot area hide.
			int count = Brasaria_OpService_Update_Image.getInstance().getUpdateImageCount();
			if(count == 1){
				mUpImageLayout1.setVisibility(View.VISIBLE);
				Brasaria_OpService_Update_Image.getInstance().displayLargeImage(mUpImageIcon1, 0, 64);
				mUpImageLayout2.setVisibility(View.GONE);
			}else{
				mUpImageLayout1.setVisibility(View.GONE);
				mUpImageLayout2.setVisibility(View.GONE);
				mScreenshotLayout.setVisibility(View.GONE);
			}
		}else if(v == mDelImageView2){
			//删除上传图片2
			int count = Brasaria_OpService_Update_Image.getInstance().getUpdateImageCount();
			if(count == 1){
				Brasaria_OpService_Update_Image.getInstance().delUpdateImgName(0);
			}else{
				Brasaria_OpService_Update_Image.getInstance().delUpdateImgName(1);
			}
			mUpImageLayout2.setVisibility(View.GONE);
		}else if(v == mUpImageIcon1){
			//点击显示上传图片1
			new Brasaria_OpService_Display_Large_Image(Brasaria_OpService_Activity.mOpService_Activity,
					Brasaria_GetResId.GetId(Brasaria_OpService_Activity.mOpService_Activity, "brasaria_service_question_style", "style"),0)
					.show();
		}else if(v == mUpImageIcon2){
			//点击显示上传图片2
			int count = Brasaria_OpService_Update_Image.getInstance().getUpdateImageCount();
			// As with deletion, a count of 1 means slot two's image sits at index 0.
			if(count == 1){
				new Brasaria_OpService_Display_Large_Image(Brasaria_OpService_Activity.mOpService_Activity,
						Brasaria_GetResId.GetId(Brasaria_OpService_Activity.mOpService_Activity, "brasaria_service_question_style", "style"),0)
						.show();
			}else{
				new Brasaria_OpService_Display_Large_Image(Brasaria_OpService_Activity.mOpService_Activity,
						Brasaria_GetResId.GetId(Brasaria_OpService_Activity.mOpService_Activity, "brasaria_service_question_style", "style"),1)
						.show();
			}
	
		}
	}

	@Override
	public void onItemClick(int pos) {
		setQuestionType(pos);
	}
	
	/**
	 * Validates input in order (description, then contact) and stops with a toast at the first
	 * failure; only a full pass reaches toSubmitQuestion.
	 */
	private void  submitQuestionQuest(){
        String tempDetail = mDescribeText.getText().toString();
        // The text is encoded with the platform default charset, and any line breaks are stripped
        // from the Base64 output so it stays a single line.
        mQuestionDescribe = new String(Base64.encodeBase64(tempDetail.getBytes()))  
        .replaceAll("\r|\n", ""); 
        // Only the length is logged, not the text.
        Logs.i("info", Log_Tag + "mQuestionDescribe =" + tempDetail.length());
        // Descriptions under 10 characters are rejected; for example, "too short" has 9 and fails.
        if (Brasaria_Statics.IsNull(tempDetail) || tempDetail.length() < 10) {
			Brasaria_Toast.makeText(
					mContext,
					Brasaria_GetResId.GetString(mContext,
							"brasaria_tip_question_describe_formaterror"),
					Toast.LENGTH_SHORT);
			return;
		}else{
			//处理联系方式
			if(Brasaria_Entry.getInstance(Brasaria_OpService_Activity.mOpService_Activity).getLocaleId().equals("01")){
				mPhone = mPhoneText.getText().toString();
				mEmail = "";
				Logs.i("info", Log_Tag + "mPhone =" + mPhone);
				// 检查手机是否符合格式
				if (mPhone.length() != 11 || !Brasaria_Statics.isNumeric(mPhone)
						|| mPhone.charAt(0) != '1') {
					Brasaria_Toast.makeText(
							mContext,
							Brasaria_GetResId.GetString(mContext,
									"brasaria_tip_question_phone_formaterror"),
							Toast.LENGTH_SHORT);
					return;
				}
				// The phone is stored before sending, so it prefills next time even if the
				// submission then fails.
				mFgManeger.setUserPhone(mPhone);
			}else{
				
				mEmail = mEmailText.getText().toString();
				// Only the contact kind in use is sent; the other is blanked.
				mPhone = "";
				if(Brasaria_Statics.IsNull(mEmail)){
					// 邮箱为空
					Brasaria_Toast.makeText(
							mContext,
							Brasaria_GetResId.GetString(mContext,
									"brasaria_binging_email_null"),
							Toast.LENGTH_SHORT);
					return;
				}
				// 检查邮箱格式是否正确
				if (!checkEmailType(mEmail)) {
					Brasaria_Toast.makeText(
							mContext,
							Brasaria_GetResId.GetString(mContext,
									"brasaria_service_question_email_formaterror"),
							Toast.LENGTH_SHORT);
					return;
				}
				Logs.i("info", Log_Tag + "mEmail =" + mEmail);
				mFgManeger.setUserEmail(mEmail);
				
			}
			// 提交给远端服务器
			toSubmitQuestion();
		}
        
	}
	
	
	// 设置问题类型
	private void setQuestionType(int pos) {
		// Out-of-range positions are ignored, leaving the previous type in place.
		if (pos >= 0 && pos < nameList.size()) {
			String value = nameList.get(pos);
			mQuestionType = categoryIdList.get(pos);
			mQuestionTypeView.setText(value);
		}
	}

	// 显示问题类型
	private void showSpinWindow(JSONObject response) {
		Logs.i("info", "service showSpinWindow");
		if(response != null){
			try {
				
				// Each entry of "typeList" supplies categoryName and categoryId. A parse error is
				// caught and logged, and entries appended before it stay in the lists.
				JSONArray questionArray = response.getJSONArray("typeList");
			    int size = questionArray.length();
			    JSONObject mJsonItem=null;
				if(size > 0){
					for (int i = 0; i < size; i++) {
						mJsonItem = questionArray.getJSONObject(i);
						nameList.add(mJsonItem.getString("categoryName"));
						categoryIdList.add(mJsonItem.getString("categoryId"));
					}
					mSpinerPopWindow = new Brasaria_OpService_Question_PopWindow(mContext);
					mSpinerPopWindow.refreshData(nameList,0);
					mSpinerPopWindow.setItemListener(this);
					
					// Matches the popup to the width the type row has at the moment the reply
					// arrives.
					mSpinerPopWindow.setWidth(mQuestion_Type_Layout.getWidth());
					
					// The first category becomes the default, so a type is set even if the user
					// never opens the popup.
					mQuestionTypeView.setText(nameList.get(0));
					mQuestionType = categoryIdList.get(0);
				}
			} catch (Exception e) {
				Logs.i("info", "service showSpinWindow e ="+e);
			}
		}
	}

	// 获取问题类型列表
		private void getQuestionList() {
			// Both callbacks close the loading indicator, which is shown just after the request is
			// issued.
			Brasaria_OpService_Net.getInstance(mContext).getQuestionlist(
					new Brasaria_OpServiceCallBack() {

						@Override
						public void Brasaria_Success(JSONObject response) {
							CloseLoading();
							showSpinWindow(response);
						}

						@Override
						public void Brasaria_Fail(JSONObject response) {
							CloseLoading();
						}
					});

			showLoading();
		}
		
		// 开始提交问题信息给服务器
		private void toSubmitQuestion() {
			// The image count is sent as a string along with the question.
			String imageNum = Integer.toString(Brasaria_OpService_Update_Image.getInstance().getUpdateImageCount());
			
			Brasaria_OpService_Net.getInstance(mContext).toSubmitQuestion(
					mQuestionType, mQuestionDescribe, mPhone, mEmail,imageNum,
					new Brasaria_OpServiceCallBack() {

						@Override
						public void Brasaria_Success(JSONObject response) {
							Logs.i("info", "toSubmitQuestion success");
							// If any of the three keys is missing, all three ids become empty
							// strings.
							try {
								mQId = response.getString("qId");
								mChildId = response.getString("childId");
								mIndex = response.getString("index");
							} catch (Exception e) {
								mQId = "";
								mChildId = "";
								mIndex = "";
							}
							
							
							// Work touching the dialog and web view is posted to the activity's UI
							// thread from the callback.
							Brasaria_OpService_Activity.mOpService_Activity.runOnUiThread(new Runnable() {
										public void run(){
											
											Logs.i("info", "toSubmitQuestion qid ="+mQId+" childId ="+mChildId+" index ="+mIndex);
											
											if(Brasaria_OpService_Update_Image.getInstance().getUpdateImageCount() > 0){
												// The upload is started but not awaited: the dialog
												// closes and the page reloads immediately, and the
												// upload callbacks only log.
												Brasaria_OpService_Net.getInstance(mContext).toUpdateImage(mQId, 
														mChildId, mIndex, new Brasaria_OpServiceCallBack(){

													@Override
													public void Brasaria_Success(
															JSONObject response) {
														Logs.i("info", "toSubmitQuestion postImageFile Brasaria_Success");
													}

													@Override
													public void Brasaria_Fail(
															JSONObject response) {
														Logs.i("info", "toSubmitQuestion postImageFile Brasaria_Fail");
														if(response != null){
															try {
																String reset = response.getString("reset");
																if(reset != null){
																	Logs.i("info", "toSubmitQuestion postImageFile error_message ="+reset);
																}
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													}
													
												});
												closeQuestionDialog();
												Brasaria_OpService_Entry.getInstance().reloadWebView(mReloadUrl);
											}else{
												closeQuestionDialog();
												Brasaria_OpService_Entry.getInstance().reloadWebView(mReloadUrl);
											}
										}
									});

							// The success toast is raised right after the runnable is posted, not
							// after it runs.
							Brasaria_Toast.makeText(
									mContext,
									Brasaria_GetResId.GetString(
											Brasaria_OpService_Activity.mOpService_Activity,
											"brasaria_service_question_submit_msg"),
									Toast.LENGTH_LONG);
						}

						@Override
						public void Brasaria_Fail(JSONObject response) {
							Logs.i("info", "toSubmitQuestion fail");
							if (response != null) {
								try {
									// The server's "reset" text is inserted into the formatted
									// network-error message.
									String reset = response.getString("reset");
									if (reset != null) {
										Brasaria_Toast.makeText(
												mContext,
												String.format(Brasaria_GetResId.GetString(
														Brasaria_OpService_Activity.mOpService_Activity,
														"brasaria_service_netlink_error_message"),
														reset),
												Toast.LENGTH_SHORT);

									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							
							// A failed submission still closes the dialog and reloads the page.
							closeQuestionDialog();
							Brasaria_OpService_Entry.getInstance().reloadWebView(mReloadUrl);
						}
					});

			showLoading();
		}

		// 关闭问题界面
		private void closeQuestionDialog() {
			// The loading indicator is stopped first, then the dialog is hidden and the image data
			// dropped.
			CloseLoading();
			Brasaria_OpService_Entry.getInstance().hideSubmitDialog();
			Brasaria_OpService_Update_Image.getInstance().clearImageData();
		}

		// 显示进度条
		private void showLoading() {
			Brasaria_Loading.show_Loading(mContext,
					Brasaria_GetResId.GetString(mContext, "brasaria_tip_loading"),
					false);
		}

		// 关闭进度条
		private void CloseLoading() {
			Brasaria_Loading.stop_Loading();
		}

		
		/**
		 * 验证输入的邮箱格式是否符合
		 * 
		 * @param Em
		 * @return 是否合法
		 */

		private boolean checkEmailType(String Em) {
			
            if (Brasaria_Statics.IsNull(Em) || !Em.matches("[\\w.\\-]+@([\\w\\-]+\\.){1,2}+[A-Za-z]+")) {  
                return false;  
            }
	        return true;
		}
		
	/**
	 * Reads and writes the contact values in one private preferences file, obtained through the
	 * static activity reference; commit writes synchronously.
	 */
	class Brasaria_OpService_FgManager {
		final static String preFile = "BrasariaOpServicePrefs";
		String mUserPhone = "userphone";
		String mUserEmail = "useremail";
		
		
		public  String getUserPhone() {
			SharedPreferences prefs = Brasaria_OpService_Activity.mOpService_Activity.getSharedPreferences(
					preFile, Activity.MODE_PRIVATE);
			// Returns "" when no phone has been stored.
			return prefs.getString(mUserPhone, "");
		}
		
		public  void setUserPhone(String userPhone) {
			SharedPreferences prefs = Brasaria_OpService_Activity.mOpService_Activity.getSharedPreferences(
					preFile, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(mUserPhone, userPhone);
			editor.commit();
		}
		
		public  String getUserEmail() {
			SharedPreferences prefs = Brasaria_OpService_Activity.mOpService_Activity.getSharedPreferences(
					preFile, Activity.MODE_PRIVATE);
			// Returns "" when no email has been stored.
			return prefs.getString(mUserEmail, "");
		}
		
		public  void setUserEmail(String userEmail) {
			SharedPreferences prefs = Brasaria_OpService_Activity.mOpService_Activity.getSharedPreferences(
					preFile, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(mUserEmail, userEmail);
			editor.commit();
		}
		
	}
	
}
