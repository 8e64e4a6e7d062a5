/*
 * Lets the user rate a reply on a five-step scale shown in a grid, then sends the chosen level for
 * the question. The grid labels come from the five string names in imagesName, loaded into
 * mEvaluateList and handed to the adapter with index 4 preselected, which matches the default
 * level of 5. Tapping a cell moves the adapter's selection, updates the text label and sets the
 * level to position plus one; the button then submits it. Success and failure alike stop the
 * loading indicator, dismiss this dialog, hide the reply dialog and reload the web view.
 */
package brasaria.android.opservice;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.callback.Brasaria_OpServiceCallBack;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

public class Brasaria_OpService_Question_Reply_Evaluate extends Dialog implements
		View.OnClickListener {
	private static final String Log_Tag = "Reply_Evaluate ==>";
	private Context mContext;
	private String mReloadUrl;
	
	private GridView mGridView;
    private List<String> mEvaluateList= new ArrayList<String>();
    private Brasaria_OpService_Question_Reply_Evaluate_Adapter mEvaluteAdapter;
    private Button mClose_btn;
    private TextView mEvaluateContent;
    /**
     * Level sent to the server, 1 to 5; it starts at 5 to agree with the adapter's preselected
     * index 4.
     */
    private int mValuateStarsLevel=5;
    /**
     * Label resource names in ascending level order; a grid position indexes this array directly.
     */
    private String imagesName[]={"brasaria_service_evaluate_level_1","brasaria_service_evaluate_level_2",
			 "brasaria_service_evaluate_level_3","brasaria_service_evaluate_level_4",
			 "brasaria_service_evaluate_level_5"};    
    private String mQId;

	public Brasaria_OpService_Question_Reply_Evaluate(Context context, int theme,String qId,String reloadUrl) {
		super(context, theme);
		mQId=qId;
		mContext = context;
		mReloadUrl=reloadUrl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Logs.i("info", Log_Tag + "onCreate");
		
		setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_evaluate", "layout"));
		setCanceledOnTouchOutside(true);
		
		
		mEvaluateContent=(TextView)findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_evaluate_content_text", "id"));
		mClose_btn=(Button)findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_evaluate_submit_btn", "id"));
		mGridView = (GridView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_evaluate_gridview", "id"));
		mEvaluteAdapter=new Brasaria_OpService_Question_Reply_Evaluate_Adapter(mContext);
	    mGridView.setAdapter(mEvaluteAdapter);
	    
	    int size = imagesName.length;
	    if(size>0)
	    {
	    	for(int i=0;i<size;i++)
	    	{
	    		mEvaluateList.add(Brasaria_GetResId.GetString(mContext, imagesName[i]));
	    	}
	  
	    	// Index 4 preselects the last of the five entries, and the adapter clamps it to the
	    	// list size.
	    	mEvaluteAdapter.refreshData(mEvaluateList, 4);
	    }
	    
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				//根据用户点击的item刷新
				mEvaluteAdapter.setItemId(position);
				mEvaluteAdapter.notifyDataSetChanged();
				mEvaluateContent.setText(Brasaria_GetResId.GetString(mContext, imagesName[position]));
				// Position p maps to level p+1; e.g. tapping the third cell, position 2, sends
				// "3".
				mValuateStarsLevel=position+1;
				Logs.i("info", "in listener position="+position+" id="+id);
			}
		});
		
		mClose_btn.setOnClickListener(this);
		
		
	}
	
	/**
	 * Only the submit button is registered with this listener, so any click submits.
	 */
	@Override
	public void onClick(View v) {
		
		//提交回答评价
		submitQuestionEvaluate();
	}
	
	private void submitQuestionEvaluate()
	{
		// The level goes out as a string together with the question id from the constructor.
		Brasaria_OpService_Net.getInstance(Brasaria_OpService_Activity.mOpService_Activity).submitQuestionEvaluate(mQId,Integer.toString(mValuateStarsLevel),new Brasaria_OpServiceCallBack() {
					
					@Override
					public void Brasaria_Success(JSONObject result) {
						Logs.i("info", "submitQuestionEvaluate Success");
						closeQuestionDialog();
					}
					
					@Override
					public void Brasaria_Fail(JSONObject result) {
						Logs.i("info", "submitQuestionEvaluate fail");
						if(result!=null)
						{
							String error_message = null;
							try {
								error_message = result.getString("reset");
								if(error_message!=null)
								{
									Brasaria_Toast.makeText(mContext, String.format(Brasaria_GetResId.GetString(Brasaria_OpService_Activity.mOpService_Activity, "brasaria_service_netlink_error_message"), error_message), Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// A failed rating still closes everything and reloads the page, after a
						// toast built from the response's "reset" field when that field is
						// present.
						closeQuestionDialog();
					}
				});
		// Shown after the request is handed off; both callbacks stop it through
		// closeQuestionDialog.
		showLoading();
	}
	
	private void closeQuestionDialog()
	{
		CloseLoading();
		this.dismiss();
		Brasaria_OpService_Entry.getInstance().hideReplyDialog();
		Brasaria_OpService_Entry.getInstance().reloadWebView(mReloadUrl);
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
