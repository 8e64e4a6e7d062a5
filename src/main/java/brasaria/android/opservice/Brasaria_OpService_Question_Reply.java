/*
 * Shows the reply thread for one question in a dialog and lets the user react to it. onCreate only
 * starts the network request and shows a loading indicator. The layout is built inside the success
 * callback (initReplyList), so every view field stays null until a response arrives. Rows are
 * rendered by Brasaria_OpService_Question_Reply_Adapter. Leaving through the back icon or the Back
 * key calls hideReplyDialog, clearImageData and reloadWebView(mReloadUrl); a failed or unparseable
 * response does the same except for clearing image data.
 */
package brasaria.android.opservice;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import brasaria.android.callback.Brasaria_OpServiceCallBack;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

public class Brasaria_OpService_Question_Reply extends Dialog implements View.OnClickListener,AdapterView.OnItemClickListener {

    /**
     * Collects the reply objects from the response in server order. The adapter gets this same
     * list instance, and nothing here ever clears it.
     */
    private List<JSONObject> mReplyList = new ArrayList<JSONObject>();

    private Context mContext;
    private ListView mReplyListView;
    private Brasaria_OpService_Question_Reply_Adapter mMyAdapter;
    private ImageView mReply_back;
    private Button mReply_no_btn;
    private Button mReply_yes_btn;
    private LinearLayout mReply_btn_layout;

    /**
     * Sent as the question id to getReplyList and passed on to both follow-up dialogs opened from
     * the buttons.
     */
    private String mQid;
    /**
     * A value of 3 hides the divider, the description text and the yes/no button row.
     */
    private int qStatus;
    /**
     * Passed to reloadWebView on every exit path and forwarded to the follow-up dialogs.
     */
    private String mReloadUrl;

    public Brasaria_OpService_Question_Reply(Context context, int theme,String qid,int qstatus,String reloadUrl) {
        super(context,theme);
        mQid = qid;
        mContext = context;
        qStatus = qstatus;
        mReloadUrl = reloadUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        	setCanceledOnTouchOutside(true);
        
        // No content view exists yet at this point; initReplyList sets it only after a successful
        // reply.
        getReplyList();
    }

    /**
     * Back, Menu and Search are consumed on down and multiple events, so the dialog's default Back
     * cancel never runs. Only the up event of Back triggers the exit sequence, which matches the
     * back icon's sequence.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        if (ev.getAction() == KeyEvent.ACTION_UP) {
            if (ev.getKeyCode() == KeyEvent.KEYCODE_BACK) {
               
                Brasaria_OpService_Entry.getInstance().hideReplyDialog();
                Brasaria_OpService_Update_Image.getInstance().clearImageData();
                Brasaria_OpService_Entry.getInstance()
                        .reloadWebView(mReloadUrl);
                return true;
            }
            if(ev.getKeyCode() == KeyEvent.KEYCODE_MENU || ev.getKeyCode() == KeyEvent.KEYCODE_SEARCH){
                return true;
            }
        }

        if (ev.getAction() == KeyEvent.ACTION_DOWN
                || ev.getAction() == KeyEvent.ACTION_MULTIPLE) {
            if (ev.getKeyCode() == KeyEvent.KEYCODE_BACK
                    || ev.getKeyCode() == KeyEvent.KEYCODE_MENU
                    || ev.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                return true;
            }
        }

        return super.dispatchKeyEvent(ev);
    }

    /**
     * Compares by identity against views assigned in initReplyList, so clicks only reach here
     * after the layout has been built.
     */
    public void onClick(View v) {
        if (v == mReply_back) {
            Brasaria_OpService_Entry.getInstance().hideReplyDialog();
            Brasaria_OpService_Update_Image.getInstance().clearImageData();
            Brasaria_OpService_Entry.getInstance()
                    .reloadWebView(mReloadUrl);
        }else if(v == mReply_no_btn){
            
            // The "no" button opens the add-question flow for the same question id, while this
            // dialog stays open.
            Brasaria_OpService_Entry.getInstance().AddQuestion(
                    Brasaria_OpService_Activity.mOpService_Activity,mQid, mReloadUrl);
        }else if(v == mReply_yes_btn){
           
            // The "yes" button opens the evaluation dialog, styled with a theme looked up by
            // resource name.
            new Brasaria_OpService_Question_Reply_Evaluate(Brasaria_OpService_Activity.mOpService_Activity,Brasaria_GetResId.GetId(Brasaria_OpService_Activity.mOpService_Activity, "brasaria_service_question_style", "style"),mQid,mReloadUrl).show();
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        
    }

    /**
     * Must run before the list is filled: it sets the content view, wires the click listeners,
     * creates the adapter and hides the web view. The adapter is not attached here; the success
     * callback attaches it only when at least one reply exists.
     */
    private void initReplyList(){
        setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply", "layout"));

        mReply_back = (ImageView)findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_back", "id"));
        View BaseView = findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_binding_reply", "id"));
       
        // The buttons and the list are looked up inside the brasaria_service_binding_reply
        // container, not directly on the dialog.
        mReply_no_btn = (Button)BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_no_btn", "id"));
        mReply_yes_btn = (Button)BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_yes_btn", "id"));

        
        mReply_back.setOnClickListener(this);
        mReply_no_btn.setOnClickListener(this);
        mReply_yes_btn.setOnClickListener(this);
        
        mReply_btn_layout = (LinearLayout)findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_reply_btn_layout", "id"));

        if (Brasaria_Statics.IsLANDSCAPE()) {

            ViewGroup.MarginLayoutParams paramLayout = (ViewGroup.MarginLayoutParams) mReply_btn_layout
                    .getLayoutParams();
            // In landscape, the button row gets 60dp side margins. For example, at density 2.0
            // this is 60*2+0.5=120.5, which truncates to 120px.
            int leftMargin = dip2px(Brasaria_OpService_Activity.mOpService_Activity, 60);
            int rightMargin = dip2px(Brasaria_OpService_Activity.mOpService_Activity, 60);
            paramLayout.leftMargin = leftMargin;
            paramLayout.rightMargin = rightMargin;
            mReply_btn_layout.requestLayout();
        }
        
        if(qStatus == 3){

            ImageView spinerLine = (ImageView)BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_reply_spiner_line", "id"));
            TextView replyDescribe = (TextView)BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_reply_describe_text", "id"));
            LinearLayout btnLayout =(LinearLayout)BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_reply_btn_layout", "id"));
            spinerLine.setVisibility(View.GONE);
            replyDescribe.setVisibility(View.GONE);
            btnLayout.setVisibility(View.GONE);
        }
        
        
        mReplyListView = (ListView)BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_reply_spiner_listview", "id"));
        // ALWAYS_SCROLL keeps the list scrolled to the bottom whenever the adapter's data changes.
        mReplyListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        mReplyListView.setOnItemClickListener(this);
        mMyAdapter = new Brasaria_OpService_Question_Reply_Adapter(mContext);
        Brasaria_OpService_Entry.getInstance().hideWebview();
    }

    /**
     * Registers the callback first and then shows the loading indicator. Both outcomes close the
     * indicator before doing anything else.
     */
    private void getReplyList() {
        Brasaria_OpService_Net.getInstance(Brasaria_OpService_Activity.mOpService_Activity)
                .getReplyList(mQid, new Brasaria_OpServiceCallBack() {

                    @Override
                    public void Brasaria_Success(JSONObject response) {
                        CloseLoading();
                      
                        try {

                            // Layout setup sits inside the try, so an exception there also takes
                            // the catch's exit path.
                            initReplyList();
                           
                            // getJSONArray throws if the key is absent or not an array, which ends
                            // in the exit path. The key is read exactly as spelled here.
                            JSONArray questionArray = response
                                    .getJSONArray("repalyList");
                            int size = questionArray.length();
                            Logs.i("info","question reply size ="+ size);
                            // For an empty array, no adapter is set and the list stays blank, but
                            // the dialog remains open.
                            if (size > 0) {
                                JSONObject mJsonItem;
                                for (int i = 0; i < size; i++) {
                                    mJsonItem = questionArray.getJSONObject(i);
                                    mReplyList.add(mJsonItem);
                                }
                                // The reply count is passed as the adapter's selIndex argument.
                                mMyAdapter.refreshData(mReplyList,size);
                                mReplyListView.setAdapter(mMyAdapter);
                                mReplyListView.setSelection(130);
                            }
                        } catch (Exception e) {
                            Logs.e("info","question reply e =" + e);
                            Brasaria_OpService_Entry.getInstance()
                                    .hideReplyDialog();
                            Brasaria_OpService_Entry.getInstance()
                                    .reloadWebView(mReloadUrl);
                        }
                    }

                    @Override
                    public void Brasaria_Fail(JSONObject error) {
                        CloseLoading();
                        Brasaria_OpService_Entry.getInstance()
                                .hideReplyDialog();
                        Brasaria_OpService_Entry.getInstance()
                                .reloadWebView(mReloadUrl);
                    }

                });
        showLoading();
    }
    
    /**
     * The loading text is resolved by resource name through Brasaria_GetResId.
     */
    private void showLoading(){
        Brasaria_Loading.show_Loading(mContext , Brasaria_GetResId.GetString(mContext, "brasaria_tip_loading"), false);
    }
    
    private void CloseLoading(){
        Brasaria_Loading.stop_Loading();
    }
    
    /**
     * Converts dp to px by multiplying by the screen density and adding 0.5 before the int cast
     * truncates, which rounds positive values to the nearest pixel. For example, 60dp at density
     * 1.5 gives 90.5, so 90px.
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
