/*
 * Turns one JSON object into a PropInfo item with ID, name, price, image and pay fields, all kept
 * as strings.
 */
package brasaria.android.info;

import org.json.JSONException;
import org.json.JSONObject;

public class PropInfo {
	
	/**
	 * 类型
	 */
	public String props;
	
	/**
	 * 道具ID
	 */
	public String propId;
	
	/**
	 * 道具名称
	 */
	public String propName;
	
	/**
	 * 道具价格
	 */
	public String propPrice;
	
	/**
	 * 道具网络图片地址
	 */
	public String propFile;
	
	/**
	 * 对应支付Id
	 */
	public String packId;
	
	
	/**
	 * 将JOSNOBJECT 转化成商品实体类
	 * @param jObject  JOSNOBJECT ，字段需与描述对应
	 * @return PropInfo 商品
	 */
	public static PropInfo praseToPropInfo(JSONObject jObject) {
		// Returns null rather than a partly filled object when any of the five keys is missing.
		// The props field is never set here.
		PropInfo info = new PropInfo();
		try {
			info.propId = jObject.getString("propId");
			info.propName = jObject.getString("propName");
			info.propPrice = jObject.getString("propPrice");
			info.propFile = jObject.getString("propFile");
			info.packId = jObject.getString("packId");
		} catch (JSONException e) {
			info = null;
			e.printStackTrace();
		}
		return info;
	}
	
	

}
