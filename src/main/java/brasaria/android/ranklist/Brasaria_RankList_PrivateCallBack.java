package brasaria.android.ranklist;

import org.json.JSONObject;

public interface Brasaria_RankList_PrivateCallBack {
	public void GetSuccess(JSONObject json);

	public void GetFail(JSONObject json);
}
