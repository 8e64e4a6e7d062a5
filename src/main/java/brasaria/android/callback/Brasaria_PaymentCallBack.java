/*
 * Abstract payment listener: subclasses implement all three methods, each given result code, order
 * serial and message.
 */
package brasaria.android.callback;

public abstract class Brasaria_PaymentCallBack {
	
	public abstract void Brasaria_PaymentSuccess(int resultCode, String orderSerial, String msg );

	public abstract void Brasaria_PaymentFail(int resultCode, String orderSerial, String msg );

	public abstract void Brasaria_OrderSuccess(int resultCode, String orderSerial, String msg );

}
