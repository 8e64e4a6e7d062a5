/*
 * Callback reporting success, or failure with an integer result code.
 */
package brasaria.android.callback;

public interface Brasaria_AuthorityCallBack {
    public void Brasaria_Success();

    public void Brasaria_Fail(int resultCode);
}
