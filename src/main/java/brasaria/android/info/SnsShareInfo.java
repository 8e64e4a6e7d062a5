/*
 * Holds the string keys for the extra values passed with a share, and the integer tags that name
 * each share target.
 */
package brasaria.android.info;

/**
 * 第三方分享sns模块的参数信息
 */
public class SnsShareInfo {
	
	/**
	 * 分享时所附带的信息
	 */
	public interface Params {
		public String MESSAGE_CONTENT = "message_content";
		public String MESSAGE_TITLE = "message_title";
		public String LOCAL_IMG_PATH = "local_img_path";
		public String NET_URL = "net_url";
	}
	
	/**
	 * 第三方分享标记
	 */
	public interface ThirdPartyTag {
		public int FACEBOOK = 0;
		public int SINA = 1;
		public int WEIXIN = 2;
		public int SMS = 3;
	}
}
