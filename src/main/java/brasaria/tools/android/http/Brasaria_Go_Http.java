/*
 * Sends one HTTP request through Brasaria_ClientProxy and hands back the reply, either as trimmed
 * UTF-8 text or as raw bytes. Both public methods follow the same path: check the URL, then choose
 * GET when data is null or POST with a UTF-8 body and a Content-Type. They then copy the caller's
 * headers, add two headers describing the current network, apply the optional timeout and make the
 * call. Every failure is recorded in mErrorCode, which each call first resets to 0, and the method
 * returns null. mErrorCode and _strSubTypeName are instance fields, so after a call they hold the
 * values of the most recent request made on that instance.
 */
package brasaria.tools.android.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import brasaria.tools.android.logs.Logs;

public class Brasaria_Go_Http{
	public static final String TAG="brasaria_http";
	private Context mContext=null;
	/**
	 * Codes written to mErrorCode; 0 means the last request finished without an exception.
	 */
	private static final int mErrorUrl = 1,
		mErrorUnsupportedEncoding=2,
		mErrorUnknownHost=3,
		mErrorIO=4,
		mErrorTimeOut=5, 
		mErrorOther=1000;
	private int mErrorCode=0;
	/**
	 * Zero means SetTimeOut is never forwarded to the client, so the client's own default timeout
	 * applies.
	 */
	private int TimeOut=0;
	/**
	 * Written by getNetType as a side effect and sent as the networkSubType header; it keeps its
	 * previous value when no network is connected.
	 */
	private String _strSubTypeName="";
	
	public Brasaria_Go_Http(Context con) 
    {
		mContext=con;
    }
	
	/**
	 * 设置接收服务器返回的连接超时时间
	 * @param timeout
	 */
	public void SetTimeOut(int timeout){
		this.TimeOut=timeout;
	}
	
	/**
	 * Returns null when the URL is empty, when the body cannot be encoded, when the call throws,
	 * or when the client returns no bytes. Otherwise it returns the reply decoded as UTF-8 and
	 * trimmed.
	 */
	public String Get_HttpString(String serverUrl, String data, boolean isDes, boolean isPostParam, HashMap <String,String> mapheader, int actionid) 
	{
		String resultStr = null;
		mErrorCode = 0;
			
		if(serverUrl==null || serverUrl.equals(""))
		{
			mErrorCode = mErrorUrl;
			Logs.e(TAG, "Brasaria_Go_Http, mErrorCode == " + mErrorCode + ", url == " + serverUrl);
			return resultStr;
		}
		if(data != null)
		{
			Logs.i(TAG, "*********************Go_HttpConnect data********************");			
			Logs.i(TAG, data);
			Logs.i(TAG, "************************************************************");			
		}
		byte[] b = null;
		Brasaria_ClientProxy client = new Brasaria_ClientProxy();
		String Proxy=GetProxys();
		if(Proxy!=null){
			client.setProxy(Proxy, 80);
		}
		client.update(serverUrl);
		if(data==null){
			client.SetGet();
		}else{
			try 
			{
				client.setPostValue(data.getBytes("UTF-8"));
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				mErrorCode = mErrorUnsupportedEncoding;
				Logs.e(TAG, "Brasaria_Go_Http, mErrorCode == " + mErrorCode);
				return resultStr;
			}
			if(isPostParam)
			{
				client.setHeader("Content-Type", "application/x-www-form-urlencoded");
			}
			else
			{
				client.setHeader("Content-Type", "text/plain");
			}
		}
		// Caller headers are applied after Content-Type, in the HashMap's iteration order, so that
		// order is not predictable.
		if(mapheader!=null && mapheader.size()>0){
			Set<String> keys = mapheader.keySet();
			String key;
			Iterator<String> iter=keys.iterator();
			while(iter.hasNext()){
				key=iter.next();
				client.setHeader(key, mapheader.get(key));
			}
		}
		// getNetType must run before the next line because it refreshes _strSubTypeName; swapping
		// the two lines would send the subtype left over from the previous call.
		client.setHeader("workNetType", getNetType(mContext));
		client.setHeader("networkSubType", this._strSubTypeName);
		
		if(TimeOut!=0){
			Logs.i(TAG, "go_http, TimeOut == " + TimeOut);
			client.SetTimeOut(TimeOut);
		}
			
		// The catch order matters: UnknownHostException and SocketTimeoutException are subclasses
		// of IOException, so they must come first to get codes 3 and 5 instead of 4.
		try
		{
			b = client.call();
		}
		catch(UnknownHostException e)
		{
			e.printStackTrace();
			mErrorCode = mErrorUnknownHost;
			Logs.e("msg", "e == " + e);
			client.close();
		}catch(SocketTimeoutException e)
		{
			e.printStackTrace();
			mErrorCode = mErrorTimeOut;
			Logs.e("msg", "e == " + e);
			client.close();
		}
		catch(IOException e) 
		{
			e.printStackTrace();
			mErrorCode = mErrorIO;
			Logs.e("msg", "e == " + e);
			client.close();
		}catch (Exception e) 
		{
			e.printStackTrace();
			mErrorCode = mErrorOther;
			Logs.e("msg", "e == " + e);
			client.close();
		}
		// Any caught exception has left a nonzero code and already closed the client, so whatever
		// is in b is ignored.
		if(mErrorCode != 0)
		{
			resultStr = null;
			Logs.e(TAG, "Brasaria_Go_Http, mErrorCode == " + mErrorCode + ", url == " + serverUrl);
			return resultStr;
		}
		if(b != null)
		{
			try
			{
				resultStr = new String(b, "UTF-8");
				// Leading and trailing whitespace is removed, so a reply of "ok\r\n" comes back as
				// "ok".
				resultStr = resultStr.trim();
			}
			catch(UnsupportedEncodingException e)
			{
				e.printStackTrace();
				mErrorCode = mErrorUnsupportedEncoding;
				Logs.e(TAG, "Brasaria_Go_Http, mErrorCode == " + mErrorCode + ", url == " + serverUrl);
				return resultStr;
			}
		}
		if(resultStr != null)
		{
			Logs.i(TAG, "**************************Go_HttpConnect结果******************");			
			Logs.i(TAG, resultStr);
			Logs.i(TAG, "**************************************************************");			
		}
		return resultStr;
			
	}
	
	/**
	 * Builds and sends the request exactly as Get_HttpString does, but returns the reply bytes
	 * without decoding or trimming. Errors are not logged per exception type here, only the final
	 * code.
	 */
	public byte[] Get_HttpBytes(String serverUrl, String data, boolean isDes, boolean isPostParam, HashMap <String,String> mapheader, int actionid)
	{
		
		byte[] result = null;
		mErrorCode = 0;
			
		if(serverUrl==null || serverUrl.equals(""))
		{
			mErrorCode = mErrorUrl;
			Logs.e(TAG, "Brasaria_Go_Http, mErrorCode == " + mErrorCode);
			return result;
		}
		if(data != null)
		{
			Logs.i(TAG, "*********************Go_HttpConnect data********************");			
			Logs.i(TAG, data);
			Logs.i(TAG, "************************************************************");			
		}
		
		byte[] b = null;
		Brasaria_ClientProxy client = new Brasaria_ClientProxy();
		String Proxy=GetProxys();
		if(Proxy!=null){
			client.setProxy(Proxy, 80);
		}
		client.update(serverUrl);
		if(data==null){
			client.SetGet();
		}else{
			try 
			{
				client.setPostValue(data.getBytes("UTF-8"));
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				mErrorCode = mErrorUnsupportedEncoding;
				Logs.e(TAG, "Brasaria_Go_Http, mErrorCode == " + mErrorCode);
				return result;
			}
			if(isPostParam)
			{
				client.setHeader("Content-Type", "application/x-www-form-urlencoded");
			}
			else
			{
				client.setHeader("Content-Type", "text/plain");
			}
		}
		if(mapheader!=null && mapheader.size()>0){
			Set<String> keys = mapheader.keySet();
			String key;
			Iterator<String> iter=keys.iterator();
			while(iter.hasNext()){
				key=iter.next();
				client.setHeader(key, mapheader.get(key));
			}
		}
		client.setHeader("workNetType", getNetType(mContext));
		client.setHeader("networkSubType", this._strSubTypeName);
		
		if(TimeOut!=0){
			Logs.i(TAG, "go_http, TimeOut == " + TimeOut);
			client.SetTimeOut(TimeOut);
		}
		
		try
		{
			b = client.call();
		}
		catch(UnknownHostException e)
		{
			e.printStackTrace();
			mErrorCode = mErrorUnknownHost;
			client.close();
		}catch(SocketTimeoutException e)
		{
			e.printStackTrace();
			mErrorCode = mErrorTimeOut;
			client.close();
		}
		catch(IOException e) 
		{
			e.printStackTrace();
			mErrorCode = mErrorIO;
			client.close();
		}catch (Exception e) 
		{
			e.printStackTrace();
			mErrorCode = mErrorOther;
			client.close();
		}
		if(mErrorCode != 0)
		{
			result = null;
			Logs.e(TAG, "Brasaria_Go_Http, mErrorCode == " + mErrorCode);
			return result;
		}
		if(b != null)
		{
			result = b;
		}
		return result;
			
	}
	
	private String GetProxys()
    {
    	return null;
    }
	
	/**
	 * Maps the active network to a header value: "1" for Wi-Fi and "2" for mobile. It returns "0"
	 * when the context is null, when no network is connected, or when the network is of any other
	 * type. As a side effect it stores the subtype name in _strSubTypeName.
	 */
	private String getNetType(Context context)
    {
		String netType = "0";
		if(context!=null){
			ConnectivityManager mCM=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info=mCM.getActiveNetworkInfo();
			if(info!=null && info.isConnected()){
				_strSubTypeName=info.getSubtypeName();
				Logs.i("msg", "_strSubTypeName == " + _strSubTypeName);
				if(info.getType()==ConnectivityManager.TYPE_WIFI){
					netType="1";
				}
				else if(info.getType()==ConnectivityManager.TYPE_MOBILE)  
				{  
					netType="2";
				} 
			}
		}
		return netType;
    }
}
