package brasaria.android.gmaedata;

import brasaria.android.sdkjni.brasaria_android_SdkJni;

/**
 * Static wrappers over the native calls. The encoders are overloaded by value type, and one native
 * decoder serves the float, int and long forms.
 */
public class Brasaria_GameData_Processing {

	
	/**
	 * @param data 游戏数据
	 * @return string 返回游戏数据加密
	 * */
	public static  String  EncryptGameData(float data){
		return brasaria_android_SdkJni.EncryptGameData(data);
	}
	public static  String  EncryptGameData(int data){
		return brasaria_android_SdkJni.EncryptGameData(data);
	}
	public static  String  EncryptGameData(long data){
		return brasaria_android_SdkJni.EncryptGameData(data);
	}
	
	/**
	 * @param data 输入游戏数据加密字符串
	 * @return float 游戏数据数据
	 * */
	public static float DecryptGameData(String data){  //游戏数据解密
		return brasaria_android_SdkJni.DecryptGameData(data);
	}
	/**
	 * @param data 输入游戏数据加密字符串
	 * @return int 游戏数据数据
	 * */
	public static int DecryptGameData_toint(String data){  //游戏数据解密
		// The int form casts the shared decoder's result, so any fractional part is truncated
		// toward zero rather than rounded.
		return (int)brasaria_android_SdkJni.DecryptGameData(data);
	}
	/**
	 * @param data 输入游戏数据加密字符串
	 * @return long 游戏数据数据
	 * */
	public static long DecryptGameData_tolong(String data){  //游戏数据解密
		return (long)brasaria_android_SdkJni.DecryptGameData(data);
	}
}
