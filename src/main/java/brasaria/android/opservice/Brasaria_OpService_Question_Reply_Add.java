/*
 * Collects a reply to an existing question, made of a text description and up to two shown
 * screenshots, and submits it in two steps. The screenshot list lives in the shared
 * Brasaria_OpService_Update_Image singleton. This dialog clears it on creation, on the back key,
 * on the close icon and after submitting. The first step sends the Base64-encoded text with the
 * question id and image count, and the server's reply supplies qId, childId and index for the
 * image upload that follows. After that first step, whether it succeeded or failed, the add and
 * reply dialogs are hidden through Brasaria_OpService_Entry and the web view is reloaded with the
 * stored URL.
 */
package brasaria.android.opservice;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.json.JSONObject;

import brasaria.android.callback.Brasaria_OpServiceCallBack;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import org.apache.commons.codec.binary.Base64;
import brasaria.tools.android.logs.Logs;

public class Brasaria_OpService_Question_Reply_Add extends Dialog implements
		View.OnClickListener {

	private static final String Log_Tag = "Question_Add ==>";
	private Context mContext;
	/**
	 * URL handed to reloadWebView once a submission finishes, whether it succeeded or failed.
	 */
	private String mReloadUrl;
	private EditText mDescribeText;
	/**
	 * Set by submitAddQuestion and read by doSubmitAddQuestion, so it must be built before the
	 * request is sent.
	 */
	private String mQuestionDescribe;
	private ImageView mCloseDialog;
	private Button mSubmit_Quetion_btn;
	private ImageView mUpImageIcon1,mUpImageIcon2;
	private ImageView mDelImageView1,mDelImageView2;
	private LinearLayout mUpImageLayout1,mUpImageLayout2;
	private Button mUpdate_Image_btn;
	private LinearLayout mScreenshotLayout;
	private String mQId;
	/**
	 * Ids returned by a successful text submission and passed on to the image upload; all three
	 * become empty strings if any key is missing from the response.
	 */
	private String mQId1,mChildId,mIndex;

	/**
	 * qid names the question the reply belongs to and reloadUrl is the page reloaded after
	 * submitting; the views themselves are only found later in onCreate.
	 */
	public Brasaria_OpService_Question_Reply_Add(Context context, int theme,String qid, String reloadUrl) {
		super(context, theme);
		mContext = context;
		mQId=qid;
		mReloadUrl=reloadUrl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logs.i("info", Log_Tag + "onCreate");

		setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_add_question", "layout"));
		
		setCanceledOnTouchOutside(true);	

		mCloseDialog = (ImageView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_add_question_close", "id"));
		
		mUpdate_Image_btn=(Button)findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_add_question_up_screenshot_btn", "id"));
		mSubmit_Quetion_btn = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_add_question_submit_btn", "id"));
		mDescribeText=(EditText)findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_add_question_edittext", "id"));
		
		mUpImageLayout1=(LinearLayout)findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_reply_upimage_layout1", "id"));
		mUpImageLayout2=(LinearLayout)findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_reply_upimage_layout2", "id"));
		mScreenshotLayout=(LinearLayout)findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_add_question_up_screenshot_layout", "id"));
		mDelImageView1=(ImageView)findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_reply_del_image1_title", "id"));	
		mDelImageView2=(ImageView)findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_reply_del_image2_title", "id"));
		mUpImageIcon1=(ImageView)findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_reply_image1_icon", "id"));	
		mUpImageIcon2=(ImageView)findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_reply_image2_icon", "id"));
		mCloseDialog.setOnClickListener(this);
		mUpdate_Image_btn.setOnClickListener(this);
		mSubmit_Quetion_btn.setOnClickListener(this);
		mDelImageView1.setOnClickListener(this);
		mDelImageView2.setOnClickListener(this);
		mUpImageIcon1.setOnClickListener(this);
		mUpImageIcon2.setOnClickListener(this);
		// Starts from an empty shared image list so screenshots left by an earlier dialog are
		// neither shown nor counted in this reply.
		Brasaria_OpService_Update_Image.getInstance().clearImageData();		
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Closing happens on key release: the back key hides the dialog through the entry point
		// and drops the pending screenshots, while search and menu releases are swallowed.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			// 点击返回键关闭对话框
	          if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	        	  Brasaria_OpService_Entry.getInstance().hideAddDialog();   
	        	  Brasaria_OpService_Update_Image.getInstance().clearImageData();
	        	  return true;
	          }
	          else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH
	                    || event.getKeyCode() == KeyEvent.KEYCODE_MENU)
		           {
		                return true;
		           }
	    }
	    // Presses and repeats of the same three keys are consumed too, so Dialog's default key
	    // handling never sees them and the back key only takes the custom close path above.
	    if ((event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_MULTIPLE)
           && (event.getKeyCode() == KeyEvent.KEYCODE_BACK
               || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH
               || event.getKeyCode() == KeyEvent.KEYCODE_MENU))
		{
		        return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onClick(View v) {
		if (v == mCloseDialog) {
			// 关闭对话框
			Brasaria_OpService_Entry.getInstance().hideAddDialog();
			Brasaria_OpService_Update_Image.getInstance().clearImageData();
		} else if (v == mUpdate_Image_btn) {
			// The picker reports through a callback; on success the new total decides which slot
			// is filled.
			Brasaria_OpService_Update_Image.getInstance().updateGameImage(new Brasaria_OpServiceCallBack() {
							
							@Override
							public void Brasaria_Success(JSONObject result) {	
								// Only a total of exactly 1 or 2 fills a slot: 1 draws image index
								// 0 in the first slot, 2 draws index 1 in the second, and a larger
								// total only reveals the screenshot area.
								int count=Brasaria_OpService_Update_Image.getInstance().getUpdateImageCount();
								if(count>0)
								{
									mScreenshotLayout.setVisibility(View.VISIBLE);
								}
								if(count==1)
								{
									mUpImageLayout1.setVisibility(View.VISIBLE);
									Brasaria_OpService_Update_Image.getInstance().displayLargeImage(mUpImageIcon1, 0, 32);
								}
								else if(count==2)
								{
									mUpImageLayout2.setVisibility(View.VISIBLE);
									Brasaria_OpService_Update_Image.getInstance().displayLargeImage(mUpImageIcon2, 1, 32);
								}
							}
							
							@Override
							public void Brasaria_Fail(JSONObject result) {
								// A null failure result shows no toast.
								if(result!=null)
								{
									Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_service_update_error_message"), Toast.LENGTH_SHORT);
								}
							}
						});
		} else if (v == mSubmit_Quetion_btn) {
			// 提交问题
			submitAddQuestion();

		}else if (v == mDelImageView1) {
			//删除第一张图片
			
			Brasaria_OpService_Update_Image.getInstance().delUpdateImgName(0);
			// After index 0 is removed, a remaining image is treated as being at index 0 and
			// redrawn in the first slot with the second hidden; with none left, every screenshot
			// view is hidden.
			int count=Brasaria_OpService_Update_Image.getInstance().getUpdateImageCount();
			if(count==1)
			{
				mUpImageLayout1.setVisibility(View.VISIBLE);
				Brasaria_OpService_Update_Image.getInstance().displayLargeImage(mUpImageIcon1, 0, 64);
				mUpImageLayout2.setVisibility(View.GONE);
			}
			else
			{
				mUpImageLayout1.setVisibility(View.GONE);
				mUpImageLayout2.setVisibility(View.GONE);
				mScreenshotLayout.setVisibility(View.GONE);
			}
		} else if (v == mDelImageView2) {
			// With one image counted it sits at index 0, so that index is removed; otherwise index
			// 1 is. Only the second slot is hidden in both cases.
			int count=Brasaria_OpService_Update_Image.getInstance().getUpdateImageCount();
			if(count==1)
			{
				Brasaria_OpService_Update_Image.getInstance().delUpdateImgName(0);
			}
			else 
			{
				Brasaria_OpService_Update_Image.getInstance().delUpdateImgName(1);
			}
			mUpImageLayout2.setVisibility(View.GONE);
		}else if (v == mUpImageIcon1) {
            //点击图片显示
			new Brasaria_OpService_Display_Large_Image(Brasaria_OpService_Activity.mOpService_Activity, 
					Brasaria_GetResId.GetId(Brasaria_OpService_Activity.mOpService_Activity, "brasaria_service_question_style", "style"), 
					0).show();
	    }
		else if (v == mUpImageIcon2) {
            //点击图片显示
			int count=Brasaria_OpService_Update_Image.getInstance().getUpdateImageCount();
			// With a single image the second slot's tap opens index 0, matching the delete logic
			// above; otherwise index 1 opens. The viewer is built on the activity held in
			// Brasaria_OpService_Activity.mOpService_Activity.
			if(count==1)
			{
				new Brasaria_OpService_Display_Large_Image(Brasaria_OpService_Activity.mOpService_Activity, 
						Brasaria_GetResId.GetId(Brasaria_OpService_Activity.mOpService_Activity, "brasaria_service_question_style", "style"), 
						0).show();
			}
			else
			{
				new Brasaria_OpService_Display_Large_Image(Brasaria_OpService_Activity.mOpService_Activity, 
						Brasaria_GetResId.GetId(Brasaria_OpService_Activity.mOpService_Activity, "brasaria_service_question_style", "style"), 
						1).show();
			}
	    }
	}

	/**
	 * Refuses to send only when IsNull accepts the encoded text and no screenshot is pending, so
	 * text alone or screenshots alone are enough.
	 */
	private void submitAddQuestion() {
		String describeDetail=mDescribeText.getText().toString();
		// getBytes() uses the platform default charset, and the emptiness test below runs on this
		// encoded string rather than the raw text.
		String describeBase64= new String(Base64.encodeBase64(describeDetail.getBytes()));
		// Line breaks are stripped so the encoded text goes out as a single line.
		mQuestionDescribe=describeBase64.replaceAll("\r|\n", "");
		if (Brasaria_Statics.IsNull(mQuestionDescribe)&&Brasaria_OpService_Update_Image.getInstance().getUpdateImageCount()==0) {
			Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_service_add_formaterror"), Toast.LENGTH_SHORT);
		} else {			
			doSubmitAddQuestion();
		}
	}

	/**
	 * The text goes first because the images can only be uploaded once the server returns the ids
	 * they attach to.
	 */
	private void doSubmitAddQuestion() {
		// Sent as a decimal string, e.g. "2" with two pending screenshots.
		String imageNum=Integer.toString(Brasaria_OpService_Update_Image.getInstance().getUpdateImageCount());
		Brasaria_OpService_Net.getInstance(mContext).toSubmitAddQuestion(mQId,mQuestionDescribe,imageNum,
				new Brasaria_OpServiceCallBack() {
					
					@Override
					public void Brasaria_Success(JSONObject result) {
						Logs.i("info", "toSubmitQuestion success");
						// A missing key leaves all three ids empty rather than partly set, and the
						// upload is still started with those empty ids if images are pending.
						try {
							mQId1 = result.getString("qId");
							mChildId=result.getString("childId");
							mIndex=result.getString("index");
						} catch (Exception e) {
							mQId1="";
							mChildId="";
							mIndex="";
						}
						// The follow-up work is posted to the activity's UI thread because it
						// hides dialogs and reloads the web view.
						Brasaria_OpService_Activity.mOpService_Activity.runOnUiThread(new Runnable()
						{
							public void run()
							{

								Logs.i("info", "doSubmitAddQuestion qid ="+mQId1+" childId ="+mChildId+" index ="+mIndex);
								if(Brasaria_OpService_Update_Image.getInstance().getUpdateImageCount()>0)
								{							
									
									// Started with the server-issued ids; its callbacks only log,
									// and the close and reload below run right after it starts,
									// not after it finishes.
									Brasaria_OpService_Net.getInstance(mContext).toUpdateImage(mQId1, mChildId, mIndex, new Brasaria_OpServiceCallBack() {							
															
										@Override
										public void Brasaria_Success(JSONObject result) {
											Logs.i("info", "doSubmitAddQuestion postImageFile Brasaria_Success");
										}

										@Override
										public void Brasaria_Fail(JSONObject result) {
											Logs.i("info", "doSubmitAddQuestion postImageFile Brasaria_Fail");
											if(result!=null)
											{
												String error_message = null;
												try {
													error_message = result.getString("reset");
													if(error_message!=null)
													{
														Logs.i("info", "doSubmitAddQuestion postImageFile error_message ="+error_message);
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}
									});	
									closeAddQuestionDialog();
									Brasaria_OpService_Entry.getInstance().reloadWebView(mReloadUrl);
								}
								else
								{
									closeAddQuestionDialog();
									Brasaria_OpService_Entry.getInstance().reloadWebView(mReloadUrl);
								}					
								
							}
						});
				        
						// This toast appears as soon as the runnable is posted, not after it has
						// run.
						Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(Brasaria_OpService_Activity.mOpService_Activity, "brasaria_service_question_submit_msg"), Toast.LENGTH_LONG);						
					}
					
					@Override
					public void Brasaria_Fail(JSONObject result) {
						Logs.i("info", "toSubmitQuestion fail");
						if(result!=null)
						{
							String error_message = null;
							try {
								// When present, the server's "reset" field is formatted into the
								// network error message; if the field is missing, the catch only
								// prints the stack trace.
								error_message = result.getString("reset");
								if(error_message!=null)
								{
									Brasaria_Toast.makeText(mContext, String.format(Brasaria_GetResId.GetString(Brasaria_OpService_Activity.mOpService_Activity, "brasaria_service_netlink_error_message"), error_message), Toast.LENGTH_SHORT);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// A failed submission still closes both dialogs, clears the screenshots
						// and reloads the page.
						closeAddQuestionDialog();						
						Brasaria_OpService_Entry.getInstance().reloadWebView(mReloadUrl);
					}
				});
		
		// Shown after the request is handed off; each callback path above stops it through
		// closeAddQuestionDialog.
		showLoading();
	}
	
	/**
	 * Shared cleanup for both outcomes: stops the loading indicator, empties the image list and
	 * hides both the add and reply dialogs through the entry point.
	 */
	private void closeAddQuestionDialog() {
		CloseLoading();
		Brasaria_OpService_Update_Image.getInstance().clearImageData();
		Brasaria_OpService_Entry.getInstance().hideAddDialog();
		Brasaria_OpService_Entry.getInstance().hideReplyDialog();
	}
	
	private void showLoading()
	{
		Brasaria_Loading.show_Loading(mContext,Brasaria_GetResId.GetString(mContext, "brasaria_tip_loading"), false);
	}
	
	private void CloseLoading()
	{
		Brasaria_Loading.stop_Loading(); 
	}

}
