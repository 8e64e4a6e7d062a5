package brasaria.android.opservice;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

import brasaria.android.pay.Brasaria_GetResId;

// 问题类型下拉框
public class Brasaria_OpService_Question_PopWindow extends PopupWindow implements AdapterView.OnItemClickListener {
	private Brasaria_OpService_Questionl_Norma_Adapter mAdapter;
	private Brasaria_OpService_Question_Abstract_Adapter.IOnItemSelectListener mItemSelectListener;

	public Brasaria_OpService_Question_PopWindow(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(
				Brasaria_GetResId.GetId(context, "brasaria_service_question_spiner_window", "layout"), null);
		ListView listView = (ListView) view.findViewById(
				Brasaria_GetResId.GetId(context, "brasaria_question_spiner_listview", "id"));
		mAdapter = new Brasaria_OpService_Questionl_Norma_Adapter(context);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		setContentView(view);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void refreshData(List<String> list, int selIndex) {
		mAdapter.refreshData(list, selIndex);
	}

	public void setItemListener(Brasaria_OpService_Question_Abstract_Adapter.IOnItemSelectListener listener) {
		mItemSelectListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		dismiss();
		if (mItemSelectListener != null) {
			mItemSelectListener.onItemClick(pos);
		}
	}

	@Override
	public void showAsDropDown(View anchor) {
		if (getWidth() == 0) {
			setWidth(anchor.getWidth() > 0 ? anchor.getWidth() : LayoutParams.WRAP_CONTENT);
		}
		super.showAsDropDown(anchor);
	}
}
