/*
 * Holds the data for a single top-up order: the item being bought, order ID, callback address,
 * price and currency, charge type, the channel's payment payload, and values for the charge
 * screen. An instance is filled either field by field through the setters or in one step by the
 * static parser, which reads a server JSON object. Every value is kept as a string except the
 * channel payload, which stays a JSONObject.
 */
package brasaria.android.info;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.tools.android.logs.Logs;

/**
 * 充值信息对象
 */
public class ChargeInfo {

	// 充值所需的基本信息
	private String propId, propName, propCount, propDes;
	private String orderId, synAddr;
	private String currencyPrice;
	private String currencyType;
	
	private String chargeType;
	private JSONObject channelData;
	
	//充值界面所需信息
	private String combinePrice;
	private String virtualCoin;
	private String virtualCoinUnit;
	
	
	/**
	 * Leaves every field null until a setter or the parser fills it.
	 */
	public ChargeInfo()
	{
		
	}
	
	/**
	 * 获取唯一订单ID
	 */
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	
	/**
	 * 获取游戏回调地址
	 */
	public String getSynAddr() {
		return synAddr;
	}
	public void setSynAddr(String synAddr) {
		this.synAddr = synAddr;
	}
	
	/**
	 * 获取充值类型
	 */
	public String getChargeType() {
		return chargeType;
	}
	public void setChargeType(String chargeType) {
		this.chargeType = chargeType;
	}		
	
	/**
	 * 获取货币类型
	 */
	public String getCurrencyType() {
		return currencyType;
	}
	public void setCurrencyType(String currencytype) {
		this.currencyType = currencytype;
	}
	
	/**
	 * 获取充值金额
	 */
	public String getCurrencyPrice() {
		return currencyPrice;
	}
	public void setCurrencyPrice(String price) {
		this.currencyPrice = price;
	}
		
	/**
	 * 获取支付的数据
	 */
	public JSONObject getChannelData() {
		return channelData;
	}
	public void setChannelData(JSONObject channelData) {
		this.channelData = channelData;
	}
	
	public void setPropId(String propId) {
		this.propId = propId;
	}

	public String getPropId() {
		return this.propId;
	}
	
	public void setPropName(String name) {
		this.propName = name;
	}

	public String getPropName() {
		return this.propName;
	}
	
	public void setPropCount(String count) {
		this.propCount = count;
	}
	
	public String getPropCount() {
		return this.propCount;
	}
	
	public void setPropDes(String des) {
		this.propDes = des;
	}
	
	public String getPropDes() {
		return this.propDes;
	}
	
	public String getCombinePrice() {
		return combinePrice;
	}

	public void setCombinePrice(String combinePrice) {
		this.combinePrice = combinePrice;
	}

	public String getVirtualCoinUnit() {
		return virtualCoinUnit;
	}

	public void setVirtualCoinUnit(String virtualCoinUnit) {
		this.virtualCoinUnit = virtualCoinUnit;
	}
	
	public String getVirtualCoin() {
		return virtualCoin;
	}

	public void setVirtualCoin(String virtualCoin) {
		this.virtualCoin = virtualCoin;
	}

	//数据解析
	public static ChargeInfo praseToChargeInfo(String propId, String currencyType, JSONObject jObject)
	{
		// Only the order, price, charge type, combined price and data fields come from the JSON.
		// The item name, count and description, the virtual coin and the coin unit stay null here.
		ChargeInfo info = new ChargeInfo();
		try {
			info.propId = propId;
			info.currencyType = currencyType;
			// A missing required key makes getString or getJSONObject throw, so the whole object
			// is dropped instead of returned half filled.
			info.orderId = jObject.getString("orderId");
			// The callback address is never read from the JSON; it is always set to an empty
			// string here.
			info.synAddr = "";
			info.currencyPrice = jObject.getString("currencyPrice");
			
			info.chargeType = jObject.getString("chargeType");
			
			info.combinePrice = jObject.getString("combinePrice");
						
			info.channelData = jObject.getJSONObject("data");
			
		} catch (JSONException e) {
			e.printStackTrace();
			Logs.i("info", "praseToChargeInfo is error , e == " + e);
			// Callers get null on any parse failure and must check for it before use.
			info = null;
		}
		
		return info;
	}	
	
}
