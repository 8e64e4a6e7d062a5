/*
 * Reports a gift exchange outcome: gift id and message, or failure code.
 */
package brasaria.android.callback;

public interface Brasaria_GiftExchangeCallBack {
	public void Brasaria_Success(String GiftId,String msg);
	public void Brasaria_Fail(int resultCode);
}
