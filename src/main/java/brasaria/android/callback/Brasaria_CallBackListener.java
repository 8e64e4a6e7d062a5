/*
 * Listener for init, login, logout, account switching and exit outcomes; failures carry integer
 * codes.
 */
package brasaria.android.callback;

public interface Brasaria_CallBackListener {
	public void Brasaria_InitSuccess();

	public void Brasaria_InitFail(int resultid);

	public void Brasaria_LoginSuccess(String uid, String SessionId);

	public void Brasaria_LoginFail(int resultCode);
	public void Brasaria_LogoutSuccess();

	public void Brasaria_LogoutFail(int resultCode);

	/**
	 * A single call covers both outcomes, with the success flag and the new uid and session id.
	 */
	public void Brasaria_SwitchingAccount(boolean issuccess, String uid,
										 String sessionid);

	public void Brasaria_ExitGame();
}
