/*
 * Holds the settings returned by the init request: billing, statistics and user URLs, heartbeat
 * time and URL, email and mobile switches, login/register mode, log switch, exit-tip flag and
 * text, and an ad flag. praseToBaseInfo parses the raw response string and fills these fields
 * through the setters. Its boolean result tells whether the response was accepted. The Visit list
 * is filled only through its setter and is never touched by the parser.
 */
package brasaria.android.info;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.tools.android.logs.Logs;

public class NetInitData {
	// 登录注册模式
	private int initLoginAndRegistType = 0;
	private String Billing_Url;
	private String Statistics_url;
	private String User_url;
	private String Heartbeat_time;
	private String Heartbeat_url;
	private String EmailSwitch;
	private String MobileSwitch;
	private Vector<Visit> VisitVector;
	private String Res;
	/**
	 * Defaults to "0" until a response carries initLogOPen.
	 */
	private String LogSwitch="0";
	/**
	 * The parser only ever sets this to true and never clears it, so once set it lasts for the
	 * life of the object.
	 */
	private boolean TipExitGame=false;
	private String TipExitGameText;
	/**
	 * -1 means the response gave no initIosAdvertisment value.
	 */
	private int AdOpen = -1;

	public String getBilling_Url() {
		return Billing_Url;
	}

	public void setBilling_Url(String billing_Url) {
		Billing_Url = billing_Url;
	}

	public String getStatistics_url() {
		return Statistics_url;
	}

	public void setStatistics_url(String statistics_url) {
		Statistics_url = statistics_url;
	}

	public String getUser_url() {
		return User_url;
	}

	public void setUser_url(String user_url) {
		User_url = user_url;
	}

	public String getHeartbeat_time() {
		return Heartbeat_time;
	}

	public void setHeartbeat_time(String heartbeat_time) {
		Heartbeat_time = heartbeat_time;
	}

	public String getHeartbeat_url() {
		return Heartbeat_url;
	}

	public void setHeartbeat_url(String heartbeat_url) {
		Heartbeat_url = heartbeat_url;
	}

	public String getMobileSwitch() {
		return MobileSwitch;
	}

	public void setMobileSwitch(String mobileswitch) {
		this.MobileSwitch = mobileswitch;
	}

	public String getEmailSwitch() {
		return EmailSwitch;
	}

	public void setEmailSwitch(String emailswitch) {
		this.EmailSwitch = emailswitch;
	}

	public Vector<Visit> getVisitVector() {
		return VisitVector;
	}

	public void setVisitVector(Vector<Visit> visitVector) {
		VisitVector = visitVector;
	}
	
	public void setInitLoginAndRegistType(int type) {
		initLoginAndRegistType = type;
	}
	
	public int getInitLoginAndRegistType() {
		return initLoginAndRegistType;
	}
	
	public void setRes(String res) {
		this.Res = res;
	}
	
	public String getRes() {
		return Res;
	}

	public void setLogSwitch(String logswitch) {
		this.LogSwitch = logswitch;
	}
	
	public String getLogSwitch() {
		return LogSwitch;
	}
	
	public void setTipExitGame(boolean tipexitgame) {
		this.TipExitGame = tipexitgame;
	}
	
	public boolean getTipExitGame() {
		return TipExitGame;
	}
	
	public void setTipExitGameText(String tipexitgametext) {
		this.TipExitGameText = tipexitgametext;
	}
	
	public String getTipExitGameText() {
		return TipExitGameText;
	}
	public void setAdOpen(int adopen) {
		AdOpen = adopen;
		
	}
	public int getAdOpen()
	{
		return AdOpen;
		
	}

	public boolean praseToBaseInfo(String response) {
		
		try {
			JSONObject jObject = new JSONObject(response);
			// Both keys are required. If either is missing, the catch below runs and the method
			// returns false.
			String status=jObject.getString("status");
			String reset=jObject.getString("reset");
			// Status "1" with reset "1200" is the exit-tip case: the flag is raised and the text
			// is taken from desc, and the settings below are still parsed.
			if("1".equals(status)&&"1200".equals(reset)){
				setTipExitGame(true);
				setTipExitGameText(jObject.getString("desc"));
			}
			// && binds tighter than ||, so the response is accepted when status is "0" and reset
			// is "1000", or when TipExitGame is true. Because the flag persists, a tip seen in an
			// earlier call also accepts later responses with other codes.
			if ("0".equals(status)&&"1000".equals(reset)||TipExitGame) {
		
				// These blocks and keys are required. If a later one is missing, the setters that
				// already ran keep their new values even though false is returned.
				setBilling_Url(jObject.getJSONObject("initBilling").getString("url"));
		
				setStatistics_url(jObject.getJSONObject("initStatistics").getString(
						"url"));
				
				JSONObject Ucenter=jObject.getJSONObject("initUser");
				
				setUser_url(Ucenter.getString("url"));
				
				setHeartbeat_time(Ucenter.getString("initHeartbeat"));
				
				setHeartbeat_url(Ucenter.getString("heartbeatUrl"));
				
				setEmailSwitch(Ucenter.getString("emailSwitch"));
				
				setMobileSwitch(Ucenter.getString("mobileSwitch"));
				
				if(jObject.has("initLoginAndRegistType")) {
					// The type arrives as a string and goes through Integer.parseInt. A
					// non-numeric value throws NumberFormatException, which the JSONException
					// handler does not catch.
					setInitLoginAndRegistType(Integer.parseInt(jObject.getJSONObject("initLoginAndRegistType").getString("type")));
				}
				
				if (jObject.has("gameInfo")) {
					setRes(jObject.getString("gameInfo"));
				}else {
					// Without a gameInfo key, Res falls back to this fixed string.
					setRes("C77F3080820ED95B136FCE2DFE7EF088CCD80ECC2730B0A4F84FFA720E36184914F76CBD64338BA38AC5BF60840888CE8E19CAF00F132D43");
				}
				// The key must match the spelling initLogOPen exactly, or the log switch keeps its
				// previous value.
				if (jObject.has("initLogOPen")) {
					setLogSwitch(jObject.getJSONObject("initLogOPen").getString("logOpen"));
				}
				
				if (jObject.has("initIosAdvertisment")) {
					// getInt accepts a number or a numeric string. Anything else throws and leads
					// to a false result.
					setAdOpen(jObject.getJSONObject("initIosAdvertisment").getInt("adOpen"));
				}
				

				return true;
			}else {
				return false;
			}
		} catch (JSONException e) {
			// Any JSON error is logged under the tag "info" and reported as false.
			e.printStackTrace();
			Logs.i("info", "praseToBaseInfo is error, e == " + e);
			return false;
		}

	}
	
	/**
	 * A non-static inner class, so each Visit must be created through an enclosing NetInitData
	 * instance.
	 */
	public class Visit {
		public String url;
		public String tag;
	}
	

}
