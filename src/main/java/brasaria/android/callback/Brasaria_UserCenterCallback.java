/*
 * Abstract listener for user center entry and exit, each with flag and memo.
 */
package brasaria.android.callback;

public abstract class Brasaria_UserCenterCallback {

	public abstract void Brasaria_UserCenterIn(boolean isFavorable, String memo);

	public abstract void Brasaria_UserCenterOut(boolean isFavorable, String memo);
}
