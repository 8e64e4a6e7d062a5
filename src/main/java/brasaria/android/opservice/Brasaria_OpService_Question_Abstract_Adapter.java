package brasaria.android.opservice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brasaria.android.pay.Brasaria_GetResId;

public abstract class Brasaria_OpService_Question_Abstract_Adapter<T> extends BaseAdapter {

	public static interface IOnItemSelectListener {
		public void onItemClick(int pos);
	}

	private Context mContext;

	private LayoutInflater mInflater;

	private List<T> mObjects = new ArrayList<T>();

	private int mSelectItem = 0;

	public Brasaria_OpService_Question_Abstract_Adapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void refreshData(List<T> objects, int selIndex) {
		mObjects = objects;
		selIndex = (selIndex < 0 ? 0 : selIndex);
		mSelectItem = (selIndex >= mObjects.size() ? mObjects.size() - 1 : selIndex);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public T getItem(int pos) {
		return mObjects.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(Brasaria_GetResId.GetId(mContext, "brasaria_service_question_spiner_item", "layout"), null);
			convertView.setTag(convertView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_question_spiner_item_text", "id")));
		}
		((TextView) convertView.getTag()).setText(getItem(pos).toString());
		return convertView;
	}
}
