/*
 * Hosts the Unity game as its Android activity and offers public methods that the game's scripts
 * call for purchases, gift codes, native dialogs, analytics and the Brasaria platform screens.
 * onCreate runs init, which sets up FlurryHelper, the carrier check, an IAPIdentifier catalog and
 * the Brasaria entry with one shared BrasariaIAPListener, then starts Umeng and ShareSDK. A
 * purchase goes from doPay, which takes the pay code, price in cents, name and description from
 * the catalog, to Brasaria_Pay_Console on the UI thread. purchaseSuccess, purchaseFailed and the
 * gift callback report to the Unity object IAPCNManager, and dialog presses report to
 * FGOLNativeReceiver. Each lifecycle callback is passed on to the Brasaria entry.
 */
package com.elvalia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.unity3d.ShareSDKUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Statics;

public class IAPInterface extends UnityPlayerActivity {

    /**
     * Pay code of the latest doPay request; it is written on the calling thread and read later
     * inside the Runnable that runs on the UI thread.
     */
    private String mPaycode;
    /**
     * Product catalog built in init; doPay and the getPrice, getPriceCent, getName and getDes
     * helpers all look items up here, so calling them before onCreate has run hits a null
     * reference.
     */
    public IAPIdentifier mIAPIdentifier = null;
    private static final String TAG = "HSE";
    
    /**
     * Carrier class from the latest getMobileType call: 1, 2 or 3 for the listed operator codes, 0
     * otherwise; it holds 1 until init overwrites it.
     */
    public static int       mobileType = 1;
    /**
     * Set to this activity in onCreate; dialogs, toasts and the analytics calls all use it.
     */
    private Context         mContext;
    private ProgressDialog  mProgressDialog;
    /**
     * One listener instance is passed both to Brasaria_Init and to every Brasaria_Pay_Console
     * call.
     */
    private BrasariaIAPListener mListener;

    /**
     * Checked by purchaseSuccess, purchaseFailed and the gift callback before they message Unity;
     * init sets it to true.
     */
    private boolean canBuy = false;

    public boolean isCanBuy() {
        return canBuy;
    }

    public void setCanBuy(boolean canBuy) {
        this.canBuy = canBuy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: init passes mContext to FlurryHelper and getMobileType, so mContext must
        // be assigned before init runs.
        super.onCreate(savedInstanceState);
        mContext = this;
        init();
        UMGameAgent.setDebugMode(true);        
        UMGameAgent.init(mContext);
        ShareSDKUtils.prepare(getApplicationContext());
    }
    
    public void init() {
        Log.d(TAG, "内购接口初始化");
        FlurryHelper.init(mContext);
        // Called for its side effect on the static mobileType; the returned value is dropped.
        getMobileType(mContext);
        Log.d(TAG, mContext.getPackageName() + "++" + mContext.toString());
        mIAPIdentifier = new IAPIdentifier();
        mListener = new BrasariaIAPListener(this);
        // Registers mListener with the Brasaria entry; doPay later passes the same listener, so
        // setup and payment results arrive at one object.
        Brasaria_Entry.getInstance(this).Brasaria_Init("2", "1.0", "1.0", mListener);
        this.setCanBuy(true);
    }

    /**
     * Reads the SIM operator code (MCC followed by MNC, as TelephonyManager returns it) and maps
     * it to a class that is stored in mobileType and returned. Example: "46001" falls in the
     * second group and gives 2; a non-empty code outside all three groups gives 0, and an empty
     * string, as when no SIM is present, also gives 0.
     */
    public static int getMobileType(Context context){
        int type = 0;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager.getSimOperator();
        if (operator.length() > 0)
        {
            if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
                type = 1;
                Log.d(TAG, "中国移动");
            } else {
                if (operator.equals("46001") || operator.equals("46006")) {
                    type = 2;
                    Log.d(TAG, "中国联通");
                } else {
                    if (operator.equals("46003") || operator.equals("46005")) {
                        type = 3;
                        Log.d(TAG, "中国电信");
                    } else {
                        Log.d(TAG, "中国未知");
                    }
                }
            }
        } else {
            Log.d(TAG, "未找到sim卡");
        }
        // The empty and the unmatched paths both leave type at 0, so the static field is
        // overwritten even when nothing matched.
        mobileType = type;
        return type;
    }
    
    /**
     * Looks up the pay code now, then posts the SDK purchase call to the UI thread; price in
     * cents, name and description are looked up inside the Runnable, so they are read on the UI
     * thread when it runs.
     */
    public void doPay(final String productId) {
        Log.e(TAG, "支付 测试:"+productId);
        // mPaycode is a field, so the Runnable reads whatever value it holds when run executes,
        // not a value captured here.
        mPaycode = mIAPIdentifier.getItemPayCode(productId);
        Log.d(TAG, "g+:"+mPaycode);
        // This catch covers only building and posting the Runnable; an exception thrown inside run
        // happens later on the UI thread and is not caught here.
        try{   
            Runnable runnable = new Runnable(){
                public void run(){
                   Brasaria_Entry.getInstance(IAPInterface.this).Brasaria_Pay_Console(mPaycode, getPriceCent(productId), "1", getName(productId), "1", getDes(productId), "", mListener);
                }  
            }; 
            runOnUiThread(runnable);  
        }  
        catch (Exception e){
            Log.d(TAG, e.toString());
        }
    }

    /**
     * Posts a gift code redemption to the Brasaria entry on the UI thread; the outcome goes to a
     * new Brasaria_GiftExchangeCallBack, which reports to IAPCNManager under the same method names
     * as purchases.
     */
    public void doNewPlayerGift(final String GiftCode,final String Gifturl) {
        Log.e("unity", "支付代码:"+GiftCode);
        try{
            Runnable runnable = new Runnable(){
                public void run(){
                  Brasaria_Entry.getInstance(IAPInterface.this).Brasaria_GiftExchange(GiftCode, Gifturl,"",new Brasaria_GiftExchangeCallBack());
               }
            };
            runOnUiThread(runnable);
        }  
        catch (Exception e){
            Log.d("unity", e.toString());
        }
    }
    
    public String getPrice(String productCn) {
        return mIAPIdentifier.getItemPrice(productCn);
    }

    /**
     * Returns the catalog price in cents as a string, the form doPay passes to
     * Brasaria_Pay_Console.
     */
    public String getPriceCent(String productCn) {
        return mIAPIdentifier.getItemPriceCent(productCn);
    }
    
    public String getName(String productCn) {
        return mIAPIdentifier.getItemName(productCn);
    }
    
    public String getDes(String productCn) {
        return mIAPIdentifier.getItemDes(productCn);
    }

    /**
     * Reads the channelName entry from the Brasaria configuration.
     */
    public String getChannelName() {
        return Brasaria_Statics.get_cfg_value("channelName");
    }
    
    /**
     * Passes transactionID unchanged as the message argument to purchaseSucceeded on the Unity
     * object IAPCNManager; purchaseFailed below mirrors it with the purchaseFailed method.
     */
    public void purchaseSuccess(String transactionID) {
        Log.d(TAG, "unity购买成功" + transactionID);
        if(! isCanBuy())
            UnityPlayer.UnitySendMessage("IAPCNManager", "purchaseSucceeded", transactionID);
    }
    
    public void purchaseFailed(String transactionID) {
        Log.d(TAG, "unity购买失败" + transactionID);
        if(! isCanBuy())
            UnityPlayer.UnitySendMessage("IAPCNManager", "purchaseFailed", transactionID);
    }
    
    /**
     * Creates the indeterminate dialog once and reuses it after that; show is skipped while it is
     * already visible, so repeated calls never open a second dialog.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage("请稍后...");
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
    
    public void showDebugToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a one-button dialog on the UI thread; when msg_id is not -1 the press reports "id:OK"
     * to FGOLNativeReceiver.MessageBoxClick, so msg_id 7 sends "7:OK", while -1 shows the box
     * without telling Unity.
     */
    public void ShowMessageBox(final String title, final String message, final int msg_id) {        
        try {
            Runnable runnable = new Runnable() {
                public void run() {        
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(IAPInterface.this);//make the BUILDER      
                        builder.setTitle(title); //set the title
                        builder.setMessage(message); //set the MESSAGE
                        //set the OK FUNCTIONALITY
                        builder.setCancelable(false)
                               .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                   // setCancelable(false) keeps the back key from closing the box,
                                   // so this button is the only way to close it and the only
                                   // source of the report.
                                   public void onClick(DialogInterface dialog,int id) {
                                      if(msg_id != -1)
                                      {
                                         UnityPlayer.UnitySendMessage("FGOLNativeReceiver", "MessageBoxClick", msg_id+":OK");
                                      }
                                      dialog.cancel(); //cancel the dialog
                                   }
                               });//END POSITIVE BUTTON

                        /**
                         * Create the alert and return back the AlertDialog class...
                         * remember the alert only POP's the menu, doesn't create it
                         * so keep in mind that its just creating a POP-UP menu for the user
                         * use alert.show to show the pop-up created
                         * so make sure you call show() other-wise you don't see anything :)
                         */
                        AlertDialog alertdialog = builder.create();
                        alertdialog.show(); //<-------------- SHOW THE DIALOG HERE

                    }
                    catch(Exception e) {
                        System.out.println("ShowMessageBox.run: " +e.toString());
                    }
                }//end run
            }; //end runnable
            runOnUiThread(runnable); //run it on the UI thread            
            // Runs right after posting, before the dialog is actually on screen.
            System.out.println("ShowMessageBox: "+title +" msg="+message);
        }
        catch(Exception e){
           System.out.println("ShowMessageBoxWithButtons: "+e.toString());
        }
    }
    
    //更多游戏
    public void viewMoreGame() {
        // Opens the Brasaria center screen; brasariaMoreGame makes the same call.
        Brasaria_Entry.getInstance(this).Brasaria_GoCenter();
    }

    /**
     * Parses the SDK's enable-interface JSON and returns true only when its UserCenter value is
     * exactly "Enabled"; a parse error or a missing UserCenter key raises JSONException, which is
     * caught and leaves false. Example: {"UserCenter":"Enabled"} gives true,
     * {"UserCenter":"enabled"} gives false.
     */
    public boolean ShowMoreGame() {
        boolean isshow = false;
        String enable = Brasaria_Entry.getInstance(this).Brasaria_GetEnableInterface();
        Log.d("info", "enable == " + enable);
        try {
            JSONObject json = new JSONObject(enable);
            String userCenter = json.getString("UserCenter");
            
            if("Enabled".equals(userCenter))
                isshow = true;
            else
                isshow = false;
        }
        catch(JSONException e){
            e.printStackTrace();
        }
        return isshow;
    }
    
    public void UStart(String level) {
        UMGameAgent.startLevel(level);
    }
    
    public void UEnd(String level) {
        UMGameAgent.finishLevel(level);
    }
    
    /**
     * Turns a flat JSON object of attributes into a string map and sends a valued event through
     * MobclickAgent. getString turns non-string values into text, so {"lvl":3} becomes lvl mapped
     * to "3"; malformed JSON drops the whole event and only logs the error.
     */
    public void UEvent(String eventId, String attributes, int eventValue) {
        try {
            JSONObject json = new JSONObject(attributes);
            Map<String, String> map = new HashMap<String, String>();
            Iterator<String> keyIter = json.keys();
            String key;
            String value;
            while (keyIter.hasNext()) {
                key = keyIter.next();
                value = json.getString(key);
                map.put(key, value);
            }
            MobclickAgent.onEventValue(mContext, eventId, map, eventValue);    
        }
        catch(JSONException e){
            Log.e(TAG, e.toString());
        }
    }
    
    public void UUserLevel(int level) {
        UMGameAgent.setPlayerLevel(level);
    }
    
    /**
     * Same conversion as the valued overload, but the event goes through UMGameAgent.onEvent and
     * carries no number.
     */
    public void UEvent(String eventId, String attributes) {
        try {
            JSONObject json = new JSONObject(attributes);
            Map<String, String> map = new HashMap<String, String>();
            Iterator<String> keyIter = json.keys();
            String key;
            String value;
            while (keyIter.hasNext()) {
                key = keyIter.next();
                value = json.getString(key);
                map.put(key, value);
            }
            UMGameAgent.onEvent(mContext, eventId, map);
        }
        catch(JSONException e){
            Log.e(TAG, e.toString());
        }
    }

    public void UUse(String item, int amount, double price) {
        UMGameAgent.use(item, amount, price);
    }
    
    public void UPay(double money, double coin) {
        UMGameAgent.pay(money, coin, 2);
    }
    
    public void UBuy(String item, int amount, double price) {
        UMGameAgent.buy(item, amount, price);
    }
    
    public void UUEvent(String eventId) {
        UMGameAgent.onEvent(mContext, eventId);
    }

    public void brasariaQuit() {
        Brasaria_Entry.getInstance(this).Brasaria_ExitGame(true);
    }

    public boolean brasariaEnableMusic() {
        return Brasaria_Entry.getInstance(this).Brasaria_EnableMusic();
    }

    /**
     * Returns the raw enable-interface string; ShowMoreGame parses the same string and checks only
     * UserCenter.
     */
    public String brasariaEnableInterfaces() {
        String interfaces = Brasaria_Entry.getInstance(this).Brasaria_GetEnableInterface();
        Log.d(TAG, "brasaria need interface: " + interfaces);
        return interfaces;
    }

    public void brasariaMoreGame() {
        Brasaria_Entry.getInstance(this).Brasaria_GoCenter();
    } 
    
    
    /**
     * Each lifecycle override calls super first and then passes the same event to the Brasaria
     * entry; onPause and onResume also notify UMGameAgent, one call for each.
     */
    @Override
    protected void onPause() {
        super.onPause();
        UMGameAgent.onPause(mContext);        
        Brasaria_Entry.getInstance(this).Brasaria_onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Brasaria_Entry.getInstance(this).Brasaria_onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMGameAgent.onResume(mContext);
        Brasaria_Entry.getInstance(this).Brasaria_onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Brasaria_Entry.getInstance(this).Brasaria_onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Brasaria_Entry.getInstance(this).Brasaria_onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Brasaria_Entry.getInstance(this).Brasaria_onDestroy();
    }

    /**
     * Results of activities the SDK started come back here and are passed on with the same codes
     * and data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Brasaria_Entry.getInstance(this).Brasaria_onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Brasaria_Entry.getInstance(this).Brasaria_onConfigurationChanged(newConfig);
    }
    
    // Builds a timestamped PNG path on external storage
    public String GetImageName(){
        try{
           // yyyyMMddHHmmss gives 14 digits at one-second resolution, so two calls in the same
           // second return the same path.
           SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
           Date curDate = new Date(System.currentTimeMillis());
           String str = formatter.format(curDate);  
           Log.d(TAG, "str  "+str); 
           return  Environment.getExternalStorageDirectory().getPath()+"/HSE_"+str+".png";
        }
        catch (Exception e) {
            System.out.println("GetImageName() ERROR:"+e.toString());
        }
        // Reached only when formatting or reading the storage path threw; callers must handle
        // null.
        return null;
    }

    /**
     * Two-button dialog: the positive button reports "id:OK" and the negative one "id:CANCEL" to
     * FGOLNativeReceiver.MessageBoxClick, and msg_id -1 silences both; ok_button and cancel_button
     * are the captions. Example: msg_id 4 and a press on cancel send "4:CANCEL".
     */
    public void ShowMessageBoxWithButtons(final String title,final String message,final String ok_button,final String cancel_button,final int msg_id) {
        Log.d(TAG, "ShowMessageBoxWithButtons " );
        try {
            System.out.println("ShowMessageBoxWithButtons: "+title +" msg="+message);

           Runnable runnable = new Runnable() {
                  public void run() {        
                     try {
                         // mContext is this activity once onCreate has run; before that the
                         // builder would get null.
                         AlertDialog.Builder builder = new AlertDialog.Builder(mContext);//make the BUILDER      
                         builder.setTitle(title); //set the title
                         builder.setMessage(message); //set the MESSAGE

                        //set the OK/CANCEL FUNCTIONALITY
                        builder.setCancelable(false).setPositiveButton(ok_button ,new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog,int id) 
                                  {
                                            if(msg_id != -1)
                                            {
                                         UnityPlayer.UnitySendMessage("FGOLNativeReceiver", "MessageBoxClick", msg_id+":OK");
                                            }
                                      dialog.cancel(); //cancel the dialog
                                  }
                              }).setNegativeButton(cancel_button ,new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) 
                                {
                                            if(msg_id != -1)
                                            {
                                         UnityPlayer.UnitySendMessage("FGOLNativeReceiver", "MessageBoxClick", msg_id+":CANCEL");
                                            }
                                      dialog.cancel(); //cancel the dialog
                                  }
                              });//END POSITIVE/NEGATIVE BUTTONS
                         /**
                         * Create the alert and return back the AlertDialog class...
                         * remember the alert only POP's the menu, doesn't create it
                         * so keep in mind that its just creating a POP-UP menu for the user
                         * use alert.show to show the pop-up created
                         * so make sure you call show() other-wise you don't see anything :)
                         */
                        AlertDialog alertdialog = builder.create();
                        alertdialog.show();      
                     }
                     catch(Exception e) {
                           System.out.println("ShowMessageBoxWithButtons.run: " +e.toString());
                     }
                     }//end run
                     }; //end runnable
                    
                     runOnUiThread(runnable); //run it on the UI thread
                    }
                catch(Exception e) {
                  System.out.println("ShowMessageBoxWithButtons: "+e.toString());
                     }
                    
    }

    /**
     * Single-button dialog whose one button, captioned ok_button, reports "id:CANCEL" rather than
     * "id:OK" when msg_id is not -1.
     */
    public void ShowMessageBoxWithButtons_MI(final String title,final String message,final String ok_button,final String cancel_button,final int msg_id) {
        Log.d(TAG, "ShowMessageBoxWithButtons " );
        try {
            System.out.println("ShowMessageBoxWithButtons: "+title +" msg="+message);

           Runnable runnable = new Runnable() {
                  public void run() {        
                     try {
                         AlertDialog.Builder builder = new AlertDialog.Builder(mContext);//make the BUILDER      
                         builder.setTitle(title); //set the title
                         builder.setMessage(message); //set the MESSAGE

                        //only the positive button, which reports CANCEL
                        builder.setCancelable(false).setPositiveButton(ok_button ,new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog,int id) 
                                  {
                                      if( msg_id != -1)
                                            {
                                         UnityPlayer.UnitySendMessage("FGOLNativeReceiver", "MessageBoxClick", msg_id+":CANCEL");
                                            }
                                      dialog.cancel(); //cancel the dialog
                                  }
                              });

                        AlertDialog alertdialog = builder.create();
                        alertdialog.show();
                     }
                     catch(Exception e) {
                           System.out.println("ShowMessageBoxWithButtons.run: " +e.toString());
                     }
                     }//end run
                     }; //end runnable
                     runOnUiThread(runnable); //run it on the UI thread
                    }
                catch(Exception e) {
                  System.out.println("ShowMessageBoxWithButtons: "+e.toString());
                     }
                    
    }

    /**
     * Inner, non-static class so its methods can call isCanBuy on the enclosing activity;
     * doNewPlayerGift passes a new instance each time.
     */
    class Brasaria_GiftExchangeCallBack implements brasaria.android.callback.Brasaria_GiftExchangeCallBack{

    @Override
    public void Brasaria_Fail(int resultCode) {
        Log.d(TAG, "unity购买失败" + resultCode);
        if(! isCanBuy())
            UnityPlayer.UnitySendMessage("IAPCNManager", "purchaseFailed", resultCode + "");
        
    }

    @Override
    public void Brasaria_Success(String giftId, String msg) {
        Log.d(TAG, "unity购买成功" + giftId+"..."+msg);
        if(! isCanBuy())
            UnityPlayer.UnitySendMessage("IAPCNManager", "purchaseSucceeded", giftId);
        
    }

    }

}
