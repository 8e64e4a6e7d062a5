/*
 * Feeds the rating grid with one cell per label, each drawn with a star image and the label text.
 * mSelectItem marks the chosen index: positions at or below it get the brasaria_fb_evaluate_star
 * drawable and positions above it get brasaria_fb_evaluate_star_p. Neither refreshData nor
 * setItemId redraws anything, so callers trigger the redraw themselves.
 */
package brasaria.android.opservice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brasaria.android.pay.Brasaria_GetResId;

public class Brasaria_OpService_Question_Reply_Evaluate_Adapter extends BaseAdapter {

	/**
	 * After refreshData this holds the caller's list itself, since the reference is assigned, not
	 * copied.
	 */
	private List<String> mObjects = new ArrayList<String>();

	private Context mContext; 
	
	/**
	 * Index of the chosen entry; it becomes -1 after refreshData with an empty list.
	 */
	private int mSelectItem = 0;
	
	private LayoutInflater mInflater;
	
	public static class ViewHolder{
		public TextView  mEvaluateTitle;
		public ImageView mEvaluateImage;		
	}
	
	public Brasaria_OpService_Question_Reply_Evaluate_Adapter(Context context)
	{
		init(context);
	}
	
	public void refreshData(List<String> objects,int selIndex)
	{
		mObjects = objects;	
		
		// Clamps into 0..size-1; e.g. on a five-item list 7 becomes 4 and -3 becomes 0.
		selIndex = (selIndex < 0 ? 0 : selIndex);
		
		mSelectItem = (selIndex >= mObjects.size() ? mObjects.size()-1 : selIndex);
	}
	
	/**
	 * Stored without a range check; the grid passes only positions of existing cells.
	 */
	public void setItemId(int pos){
		mSelectItem = pos;
	}
	
	private void init(Context context)
	{
		mContext = context;	
		
		mInflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public String getItem(int pos) {
		return mObjects.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Rows are recycled: a new row caches its two child views in a ViewHolder tag so a reused
		// row skips the id lookups.
		if (convertView == null)
		{
			convertView = mInflater.inflate(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_evaluate_spiner_item", "layout"), null);
			
			viewHolder = new ViewHolder();
			viewHolder.mEvaluateTitle=(TextView)convertView.findViewById(Brasaria_GetResId.GetId(mContext, "service_evaluate_title", "id"));
			viewHolder.mEvaluateImage=(ImageView)convertView.findViewById(Brasaria_GetResId.GetId(mContext, "service_evaluate_image", "id"));
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		setEvaluateView(pos, viewHolder);

		return convertView;
	}
	
	private void setEvaluateView(int pos,ViewHolder viewHolder){
		String evaluateItem=getItem(pos);
		// With mSelectItem 2, positions 0 to 2 get the first drawable and positions 3 and 4 the
		// second.
		if(pos<=mSelectItem)
		{
			viewHolder.mEvaluateImage.setImageResource(Brasaria_GetResId.GetId(Brasaria_OpService_Activity.mOpService_Activity, "brasaria_fb_evaluate_star", "drawable"));
		}
		else
		{
			viewHolder.mEvaluateImage.setImageResource(Brasaria_GetResId.GetId(Brasaria_OpService_Activity.mOpService_Activity, "brasaria_fb_evaluate_star_p", "drawable"));
		}
		viewHolder.mEvaluateTitle.setText(evaluateItem);
	}
	
	
	

}
