/*
 * Renders each reply of a question thread as a list row. Every row layout holds both a user
 * section and a customer-service section, and replayType decides which one is visible. Row views
 * are found once and cached in a ViewHolder stored as the row's tag. Up to two attached images per
 * reply are loaded as thumbnails through a shared Brasaria_OpService_ImageLoader. Tapping a
 * thumbnail re-reads its URL from the item and opens DisplayLargeImage, which loads the same URL
 * again with a larger size argument.
 */
package brasaria.android.opservice;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_OpService_Question_Reply_Adapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * refreshData replaces this by reference, so later appends to the caller's list show up here.
     * getCount and getItem read it directly.
     */
    private List<JSONObject> mObjects = new ArrayList<JSONObject>();

    /**
     * Shared by every row and by DisplayLargeImage, which reaches it as an inner class. It is
     * built with the activity held in Brasaria_OpService_Activity, not the constructor's context.
     */
    public Brasaria_OpService_ImageLoader mImageLoader;

    public static interface IOnItemSelectListener {
        public void onItemClick(int pos);
    }

    public Brasaria_OpService_Question_Reply_Adapter(Context context) {
        init(context);
    }

    /**
     * Only swaps the backing list; it does not call notifyDataSetChanged. A list view already
     * attached to this adapter therefore needs a separate refresh. The selIndex clamping changes
     * only the local parameter.
     */
    public void refreshData(List<JSONObject> objects, int selIndex) {
        mObjects = objects;
        selIndex = selIndex < 0 ? 0 : selIndex;
        if (selIndex >= mObjects.size())
            selIndex = mObjects.size() - 1;

    }

    private void init(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImageLoader = new Brasaria_OpService_ImageLoader(
                Brasaria_OpService_Activity.mOpService_Activity);
    }

    public int getCount() {
        return mObjects.size();
    }

    public JSONObject getItem(int pos) {
        return mObjects.get(pos);
    }

    public long getItemId(int pos) {
        // The row position doubles as its id, so ids are not stable across data changes.
        return pos;
    }
    /**
     * A new row is inflated only when no recycled view is given. A recycled view already carries
     * its ViewHolder in its tag, which saves the findViewById lookups.
     */
    public View getView(final int pos, View layout, ViewGroup parent) {
        ViewHolder viewHolder;
        if (layout == null) {
            // Inflated with a null parent, so the item layout's root attributes are not resolved
            // against the list.
            layout = mInflater.inflate(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_spiner_item", "layout"), null);
            viewHolder = new ViewHolder();

            viewHolder.mUser_layout  =(LinearLayout)layout.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_user_layout", "id"));
            viewHolder.mGservice_layout  =(LinearLayout)layout.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_service_layout", "id"));
            
            viewHolder.mGservice_name = (TextView) layout.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_gservice_name", "id"));
            viewHolder.mGservice_content = (TextView) layout.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_gservice_content", "id"));
            viewHolder.mGservice_time = (TextView) layout.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_gservice_time", "id"));
            viewHolder.mGserviceImage1 = (ImageView) layout.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_gservice_image1", "id"));
            viewHolder.mGserviceImage2 = (ImageView) layout.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_gservice_image2", "id"));
            
            viewHolder.mUser_name = (TextView)layout.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_user_name", "id")); 
            viewHolder.mUser_content = (TextView)layout.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_user_content", "id")); 
            viewHolder.mUser_time = (TextView)layout.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_user_time", "id")); 
            viewHolder.mUserImage1 = (ImageView) layout.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_user_image1", "id"));
            viewHolder.mUserImage2 = (ImageView) layout.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_user_image2", "id"));
            layout.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) layout.getTag();
        }

        setReplyView(pos,viewHolder);
        
        return layout;
    }

    /**
     * Both sections sit in the same recycled row, so each branch sets visibility on both layouts
     * and both images. For a replayType other than 1 or 2, nothing is set and a recycled row keeps
     * its previous contents.
     */
    private void setReplyView(final int mPos, ViewHolder viewHolder) {
       
        JSONObject jItem = getItem(mPos);

        try {

            // getInt throws if replayType is missing. The catch below then only prints the stack
            // trace, and the row is left as it was.
            int replayType = jItem.getInt("replayType");

            // 1 = reply written by the user, 2 = reply from customer service
            if(replayType == 1){

                viewHolder.mGservice_layout.setVisibility(View.GONE);
                viewHolder.mUser_layout.setVisibility(View.VISIBLE);
                
                viewHolder.mUser_name.setText(jItem.getString("roleName"));
                // The detail is parsed as HTML, so markup and links from the server are rendered
                // rather than shown as text.
                viewHolder.mUser_content.setText(Html.fromHtml(jItem.getString("detail")));
                viewHolder.mUser_time.setText(jItem.getString("replayTime"));
                
                // getString throws on a missing key, which aborts the remaining steps for this
                // row, including the image visibility updates.
                String imageUrl1 = jItem.getString("url1");
                String imageUrl2 = jItem.getString("url2");
                
                // LinkMovementMethod makes the links produced by Html.fromHtml respond to taps.
                viewHolder.mUser_content.setMovementMethod(LinkMovementMethod.getInstance());
                
                // The thumbnail is shown and loaded only when Brasaria_Statics.IsNull returns
                // false for the URL. Otherwise it is hidden, so a recycled row does not keep
                // showing an old image.
                if(!Brasaria_Statics.IsNull(imageUrl1)){
                    viewHolder.mUserImage1.setVisibility(View.VISIBLE);
                    mImageLoader.DisplayImage(imageUrl1, viewHolder.mUserImage1, 128);
                   
                    // The listener captures the position, not the URL, and reads url1 again at
                    // click time through getDispalyImage.
                    viewHolder.mUserImage1.setOnClickListener(new View.OnClickListener(){

                        public void onClick(View v) {
                           
                            String imageUrl = getDispalyImage(1,mPos);

                            new DisplayLargeImage(Brasaria_OpService_Activity.mOpService_Activity, Brasaria_GetResId.GetId(Brasaria_OpService_Activity.mOpService_Activity, "brasaria_service_question_style", "style"),imageUrl).show();
                        }
                       
                    });
          
                }else{
                    viewHolder.mUserImage1.setVisibility(View.GONE);
                }
                
                // Same handling as the first image, but with url2 and image flag 2.
                if(!Brasaria_Statics.IsNull(imageUrl2)){
                    viewHolder.mUserImage2.setVisibility(View.VISIBLE);
                    mImageLoader.DisplayImage(imageUrl2, viewHolder.mUserImage2, 128);
                    viewHolder.mUserImage2.setOnClickListener(new View.OnClickListener(){

                        public void onClick(View v) {

                            String imageUrl = getDispalyImage(2,mPos);

                            new DisplayLargeImage(Brasaria_OpService_Activity.mOpService_Activity, Brasaria_GetResId.GetId(Brasaria_OpService_Activity.mOpService_Activity, "brasaria_service_question_style", "style"),imageUrl).show();
                        }
                       
                    });
                    
                }else{
                    viewHolder.mUserImage2.setVisibility(View.GONE);
                }
                
            }else if(replayType == 2){
               
                // The customer-service branch mirrors the user branch, using the service section's
                // views.
                viewHolder.mUser_layout.setVisibility(View.GONE);
                viewHolder.mGservice_layout.setVisibility(View.VISIBLE);
                
                viewHolder.mGservice_name.setText(jItem.getString("roleName"));
                viewHolder.mGservice_content.setText(Html.fromHtml(jItem.getString("detail")));
                viewHolder.mGservice_time.setText(jItem.getString("replayTime"));
                
                 String imageUrl1 = jItem.getString("url1");
                 String imageUrl2 = jItem.getString("url2");
                
                 viewHolder.mGservice_content.setMovementMethod(LinkMovementMethod.getInstance());
                 
                 if(!Brasaria_Statics.IsNull(imageUrl1)){
                     viewHolder.mGserviceImage1.setVisibility(View.VISIBLE);
                     mImageLoader.DisplayImage(imageUrl1, viewHolder.mGserviceImage1, 128);
                     viewHolder.mGserviceImage1.setOnClickListener(new View.OnClickListener(){

                         public void onClick(View v) {
                            
                             String imageUrl = getDispalyImage(1,mPos);

                             new DisplayLargeImage(Brasaria_OpService_Activity.mOpService_Activity, Brasaria_GetResId.GetId(Brasaria_OpService_Activity.mOpService_Activity, "brasaria_service_question_style", "style"),imageUrl).show();
                         }
                        
                     });
           
                 }else{
                     viewHolder.mGserviceImage1.setVisibility(View.GONE);
                 }
                 
                 if(!Brasaria_Statics.IsNull(imageUrl2)){
                     viewHolder.mGserviceImage2.setVisibility(View.VISIBLE);
                     mImageLoader.DisplayImage(imageUrl2, viewHolder.mGserviceImage2, 128);
                     viewHolder.mGserviceImage2.setOnClickListener(new View.OnClickListener(){

                         public void onClick(View v) {

                             String imageUrl = getDispalyImage(2,mPos);

                             new DisplayLargeImage(Brasaria_OpService_Activity.mOpService_Activity, Brasaria_GetResId.GetId(Brasaria_OpService_Activity.mOpService_Activity, "brasaria_service_question_style", "style"),imageUrl).show();
                         }
                        
                     });
                     
                 }else{
                     viewHolder.mGserviceImage2.setVisibility(View.GONE);
                 }
            }
            
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
   
    /**
     * Flag 1 selects url1 and any other flag selects url2. If the key is missing, the error is
     * printed and the empty string is returned.
     */
    private String getDispalyImage(int imageFlag,int pos){
        
        String imageUrl = "";
        JSONObject jItem = getItem(pos);
        try {
           
            if(imageFlag == 1){
                imageUrl = jItem.getString("url1");
            }else{
                imageUrl = jItem.getString("url2");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return imageUrl;
    }
    
    /**
     * Caches the row's lookups for both sections, so setReplyView can switch between them without
     * searching the view tree.
     */
    public static class ViewHolder {
        public LinearLayout mGservice_layout;
        public LinearLayout mUser_layout;
        public TextView mGservice_name;
        public TextView mGservice_content;
        public TextView mGservice_time;
        public ImageView mGserviceImage1;
        public ImageView mGserviceImage2;
        public TextView mUser_name;
        public TextView mUser_content;
        public TextView mUser_time;
        public ImageView mUserImage1;
        public ImageView mUserImage2;
    }
    
    
    /**
     * An inner non-static class so that it can use the adapter's mImageLoader. It shows one image
     * filling a dialog built in code, with no layout resource.
     */
    class DisplayLargeImage extends Dialog{

        String mImageUrl = "";
        
        public DisplayLargeImage(Context context, int theme,String imageUrl) {
            super(context, theme);
            mImageUrl = imageUrl;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Logs.i("info", "DisplayLargeImage onCreate" );
            
            // Both views use the activity held in Brasaria_OpService_Activity as their context,
            // not the dialog's own context.
            LinearLayout layout = new LinearLayout(Brasaria_OpService_Activity.mOpService_Activity);

            ImageView imageView = new ImageView(Brasaria_OpService_Activity.mOpService_Activity);
            
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            // Adds 10dp vertical margins. For example, at density 3.0 this is 10*3+0.5=30.5, so
            // 30px.
            int topMargin = dip2px(
                    Brasaria_OpService_Activity.mOpService_Activity, 10);
            int bottomMargin = dip2px(
                    Brasaria_OpService_Activity.mOpService_Activity, 10);

            params.setMargins(0, topMargin, 0, bottomMargin);
            layout.setGravity(Gravity.CENTER);
            layout.setLayoutParams(params);
            
            Logs.i("info", "mUserImage1 onCreate mImageUrl ="+ mImageUrl);
            // Loads the same URL as the thumbnail, passing 512 where the rows pass 128.
            mImageLoader.DisplayImage(mImageUrl,imageView, 512);
            
            // FIT_XY stretches the image to fill both dimensions, so its aspect ratio is not
            // preserved.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(params1);
            layout.addView(imageView);
            
            setContentView(layout);
        }
        
        /**
         * Applies the same dp-to-px rounding as the helper in Brasaria_OpService_Question_Reply:
         * dp times density plus 0.5, then truncated to an int.
         */
        private int dip2px(Context context, float dpValue) {
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dpValue * scale + 0.5f);
        }
    }

}
