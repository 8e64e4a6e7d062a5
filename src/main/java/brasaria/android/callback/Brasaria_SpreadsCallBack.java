/*
 * Single-method callback taking a code and any number of strings.
 */
package brasaria.android.callback;

public interface Brasaria_SpreadsCallBack {

	public void Brasaria_Spreads(int code, String... info);
}
