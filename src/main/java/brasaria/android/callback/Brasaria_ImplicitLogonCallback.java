/*
 * Reports a logon result as a JSON object, or an integer failure code.
 */
package brasaria.android.callback;

import org.json.JSONObject;

public interface Brasaria_ImplicitLogonCallback {

	public void Brasaria_Success(JSONObject joInfo);
	
	public void Brasaria_Fail(int resultCode);
}
