/*
 * Receives the payment SDK's lifecycle and payment callbacks and passes them on. Payment results
 * go to the IAPInterface given to the constructor, and an exit request becomes a quitGame message
 * to the Unity object IAPCNManager. Init success and login failure only log, and the remaining
 * callbacks do nothing.
 */
package com.elvalia;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_PaymentCallBack;

public class BrasariaIAPListener extends Brasaria_PaymentCallBack implements Brasaria_CallBackListener {
    /**
     * Must be non-null before any payment callback arrives, because both payment handlers call it
     * without a check.
     */
    public IAPInterface context = null;


    public BrasariaIAPListener(IAPInterface  ct){
        context = ct;
    }
    
    @Override
    public void Brasaria_ExitGame() {
        // The Unity side receives this on the GameObject IAPCNManager; the empty string is sent
        // because quitGame needs no data.
        UnityPlayer.UnitySendMessage("IAPCNManager", "quitGame", "");
    }

    @Override
    public void Brasaria_InitFail(int arg0) {
    	
    }

    @Override
    public void Brasaria_InitSuccess() {
        Log.d("HSE", "掌趣SDK初始化成功");
    }

    @Override
    public void Brasaria_LoginFail(int arg0) {
        Log.d("HSE", "掌趣SDK初始化失败");
    }

    @Override
    public void Brasaria_LoginSuccess(String arg0, String arg1) {

    }

    @Override
    public void Brasaria_LogoutFail(int arg0) {

    }

    @Override
    public void Brasaria_LogoutSuccess() {

    }

    @Override
    public void Brasaria_SwitchingAccount(boolean arg0, String arg1, String arg2) {

    }

    @Override
    public void Brasaria_OrderSuccess(int arg0, String arg1, String arg2) {

    }

    @Override
    public void Brasaria_PaymentFail(int resultCode, String orderId, String extra) {
        // A null order ID is replaced with "000000" so the interface always gets a string, while
        // the log line below still prints the raw null.
        String transactionID = (orderId == null) ? "000000" : orderId;
        context.purchaseFailed(transactionID);
        Log.d("HSE", resultCode+"支付失败##"+orderId+"##"+extra);
    }

    @Override
    public void Brasaria_PaymentSuccess(int resultCode, String orderId, String extra) {
        String transactionID = (orderId == null) ? "000000" : orderId;
        context.purchaseSuccess(transactionID);
        Log.d("HSE", resultCode+"支付成功##"+orderId+"##"+extra);
    }
}
