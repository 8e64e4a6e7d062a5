/*
 * Integer result codes for the SDK's callbacks, grouped by range. Negative values are general
 * failures, 0 is init failure, the 10s cover login, the 20s registration, and the 30s password
 * changes and recovery. The 40s cover account binding and user data, the 100s charging and gift
 * exchange, 200 the exchange list and 300 web page loading.
 */
package brasaria.android.pay;

public class Brasaria_ErrorCode {
	
	/*************SDK错误代码*************/
	public final static int SDK_Error = -1;
	/**
	 * Equal to the reset value that Brasaria_Charge_GetChargeInfo passes when its billing URL is
	 * missing.
	 */
	public final static int SDK_Error_Url = -2;
	public final static int ACCOUNT_Error = -3;
	/**
	 * General charging failure, separate from the detailed charging codes starting at 100.
	 */
	public final static int Charging_Error = -4;
	public final static int NetWorkError = -5;
	
	public final static int Init_Fail = 0;							//SDK初始化失败
	public final static int Login_Error = 10;						//账号登陆失败
	public final static int Login_Cancel = 11;						//账号登陆取消
	public final static int Login_ErrorData = 12;					//账号数据有异常
	public final static int Login_Verify = 13;						//账号登陆-账号格式有误
	public final static int Login_Verify_Params_Error = 14;		//账号登陆-账号密码格式不符
	public final static int Login_GetSystemUserNameError = 15;		//获得系统账号失败
	public final static int Login_ImplicitLogonError = 16;		//快速注册失败
	public final static int Login_Error_Other_account = 17;
	public final static int Login_Error_StateFailure = 18;
	
	public final static int Regist_Error = 20;						//注册失败
	public final static int Regist_Verify = 21;						//注册-账号格式有误
	public final static int Regist_ErrorData = 22;					//注册-账号数据有异常
	
	public final static int ChangePwd_Error = 30;					//修改密码-修改失败
	public final static int ChangePwd_ErrorData = 31;				//修改密码-账号数据有异常
	public final static int ChangePwd_Verify = 32;					//修改密码-账号数据格式不对
	
	public final static int FindPwd_Verify = 33;					//找回密码-账号未激活
	
	public final static int BingUser_Error = 40;					//绑定账户-绑定失败
	public final static int BingUser_Verify = 41;					//绑定账户-账号格式不对
	public final static int BingUser_ErrorData = 42;				//绑定账户-账号绑定数据有异常
	
	public final static int User_ErrorData = 43;					//用户数据被异常修改了
	
	/**
	 * Kept apart from the 100-range charging codes, even though it is listed before them.
	 */
	public final static int PbList_Params_Error = 200;				//获取兑换列表：传入的参数异常
	
	public final static int Charging_Params_Error = 100;			//充值传入的数据异常
	public final static int Charging_Success = 101;					//充值-充值成功
	public final static int Charging_Fail = 102;					//充值-充值失败
	public final static int Charging_Cancel = 103;					//充值-充值取消（或者内部取消）
	public final static int Order_Success = 104;					//充值-订单生成成功
	public final static int Order_Fail = 105;						//充值-生成订单失败
	public final static int PraseData_Error = 106;					//充值-解析数据异常
	public final static int ChargType_Disable = 107;				//充值-充值方式不可用
	
	
	
	/**
	 * Gift exchange codes follow the charging codes, starting at 111.
	 */
	public final static int GiftExchange_GiftCode = 111;			//礼包兑换：礼包码为空
	public final static int GiftExchange_URL = 112;					//礼包兑换：游戏逻辑服地址为空
	public final static int GiftExchange_Data = 113;				//礼包兑换：传入数据异常
	
	
	public final static int Gw_Webview_Error = 300;					//网页加载失败
	
	
}
