/*
 * Shows a dialog that lists the user accounts returned by Brasaria_UserInfo.getUserInfoList and
 * reports the one the user taps. onCreate builds the layout, loads the list and gives it to the
 * inner adapter. The adapter draws each name with a marker drawable, and mIndex, which the dialog
 * and the adapter share, picks the row that gets the pressed marker. A row tap stores its position
 * in mIndex, refreshes the rows, dismisses the dialog, then passes the position, name and password
 * to the callback given at construction.
 */
package brasaria.android.account;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_GetResId;

public class Brasaria_Authority_Account_PullList extends Dialog implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Button mCancel;
	private ListView mListView;

	private ListAdapter mListAdapter;
	private List<Brasaria_UserInfo> mUserList;
	/**
	 * Holds the selected row position. It starts at 0, so the first account is marked before any
	 * tap, and getIndex returns 0 until a row is tapped.
	 */
	private int mIndex = 0;
	private Context mContext;
	private PullList_Touch_callback mTouch_callback;

	public interface PullList_Touch_callback {
		public void onTouch(int index, String name, String pwd);
	}

	/**
	 * Sets neither mContext nor mTouch_callback, which onCreate and onItemClick read. Only the
	 * three-argument constructor supplies them.
	 */
	public Brasaria_Authority_Account_PullList(Context context, int theme) {
		super(context, theme);

	}

	public Brasaria_Authority_Account_PullList(Context context,
			PullList_Touch_callback call_back, int theme) {
		super(context, theme);
		mContext = context;
		mTouch_callback = call_back;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Outside touches are ignored, so the cancel button, the back key or a row tap closes the
		// dialog.
		this.setCanceledOnTouchOutside(false);
		this.setContentView(Brasaria_GetResId.GetId(mContext,
				"brasaria_account_pulllist", "layout"));

		mCancel = (Button) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_pulllist_cancel", "id"));
		mCancel.setOnClickListener(this);

		mUserList = Brasaria_UserInfo.getUserInfoList(mContext, false, true);
		mListView = (ListView) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_pulllistview", "id"));
		mListAdapter = new ListAdapter(mContext, mUserList);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(Brasaria_Authority_Account_PullList.this);
	}

	public int getIndex() {
		return mIndex;
	}

	@Override
	public void onClick(View v) {
		if (mCancel == v) {
			dismiss();
		}
	}

	private class ListAdapter extends BaseAdapter {
		private Context mCon;
		private List<Brasaria_UserInfo> mUList;

		public ListAdapter(Context con, List<Brasaria_UserInfo> list) {
			mCon = con;
			mUList = list;
		}

		private class ViewHolder {
			private ImageView mImag;
			private TextView mText;
		}

		@Override
		public int getCount() {
			return mUList.size();
		}

		@Override
		public Object getItem(int position) {
			return mUList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// Rows are recycled. A new row is inflated and its two views are cached in a
			// ViewHolder tag, while a reused row takes them back from its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						Brasaria_GetResId.GetId(mCon,
								"brasaria_pulllist_adapter", "layout"), null);
				viewHolder = new ViewHolder();
				viewHolder.mImag = (ImageView) convertView
						.findViewById(Brasaria_GetResId.GetId(mCon,
								"brasaria_pulllist_select", "id"));

				viewHolder.mText = (TextView) convertView
						.findViewById(Brasaria_GetResId.GetId(mCon,
								"brasaria_pulllist_name", "id"));

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Brasaria_UserInfo userinfo = mUList.get(position);
			viewHolder.mText.setText(userinfo.getUserName());
			// Both branches set the marker because a recycled row keeps its old drawable. With
			// three accounts and mIndex 1, row 1 shows the pressed marker and rows 0 and 2 show
			// the normal one.
			if (mIndex == position) {
				viewHolder.mImag.setImageDrawable(mCon
						.getResources()
						.getDrawable(
								Brasaria_GetResId.GetId(mCon,
										"brasaria_pulllist_select_press",
										"drawable")));
			} else {
				viewHolder.mImag.setImageDrawable(mCon
						.getResources()
						.getDrawable(
								Brasaria_GetResId
										.GetId(mCon,
												"brasaria_pulllist_select_normal",
												"drawable")));
			}
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int position,
			long id) {
		mIndex = position;
		mListAdapter.notifyDataSetChanged();
		mListView.invalidateViews();
		// The dialog is dismissed before the callback runs.
		this.dismiss();
		Brasaria_UserInfo userinfo = mUserList.get(position);
		mTouch_callback.onTouch(position, userinfo.getUserName(),
				userinfo.getUserPwd());
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result;

		// Only the key code is checked, so both the down and the up event of a back press call
		// dismiss.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			this.dismiss();

			result = true;

		} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
				|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
			// Menu and search keys are consumed without any action, so they never reach the
			// default handling.
			result = true;
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

}
