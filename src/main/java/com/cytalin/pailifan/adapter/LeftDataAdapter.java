/*
 * Fills rows of the leftmenudata layout from a list of UserCenterDataBean entries: a name, an
 * unread marker, an icon, a description line and an optional separator. getItem returns null and
 * getItemId returns 0, so a click handler cannot get the bean back through the adapter. Each
 * getView call sets every visibility from the bean at that position, because rows are recycled.
 */
package com.cytalin.pailifan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.bean.UserCenterDataBean;
import com.cytalin.pailifan.utils.MyImageLoader;
import com.cytalin.pailifan.view.CustomTextView;

import java.util.ArrayList;
import java.util.List;

public class LeftDataAdapter extends BaseAdapter{
	
	/**
	 * The constructor always replaces this empty list with the caller's list, held by reference.
	 */
	private List<UserCenterDataBean> UserCenterDataBeans = new ArrayList<UserCenterDataBean>();
	private Context mContext;
	
	
	public LeftDataAdapter(List<UserCenterDataBean> UserCenterDataBeans,Context mContext){
		this.UserCenterDataBeans = UserCenterDataBeans;
		this.mContext = mContext;
	}
	
	@Override
	public int getCount() {
		return UserCenterDataBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		ViewHolder mHolder = null;
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.leftmenudata, null);
			mHolder = new ViewHolder();
			mHolder.collection_activity = (CustomTextView)convertView.findViewById(R.id.name);
			mHolder.count_circle = (ImageView)convertView.findViewById(R.id.message);
			mHolder.usercenter_icon = (ImageView)convertView.findViewById(R.id.logo);
			mHolder.desc = (CustomTextView)convertView.findViewById(R.id.desc);
			mHolder.desc_i = (CustomTextView)convertView.findViewById(R.id.desc_i);
			mHolder.ishide = (LinearLayout)convertView.findViewById(R.id.ishide);
			mHolder.under_line = convertView.findViewById(R.id.under_line);
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder)convertView.getTag();
		}


		mHolder.collection_activity.setText(UserCenterDataBeans.get(position).name);
		// unread_counts is parsed as an int; a count such as "3" shows the marker, while "0" or a
		// negative value hides it. A value that is not a number makes parseInt throw
		// NumberFormatException.
		if(Integer.parseInt(UserCenterDataBeans.get(position).unread_counts)>0){
			mHolder.count_circle.setVisibility(View.VISIBLE);
		}else{
			mHolder.count_circle.setVisibility(View.GONE);
		}

			String name = UserCenterDataBeans.get(position).name;
			if (name != null && !"".equals(name)) {
				mHolder.collection_activity.setText(name);
			}
			
			String logo = UserCenterDataBeans.get(position).logo;
			if (logo != null && !"".equals(logo)) {
				// The icon is loaded only for a non-empty logo; otherwise a reused row keeps its
				// earlier icon.
				MyImageLoader.instance().loaderImages(logo, mHolder.usercenter_icon, 0);
			}

		
		
			String profile = UserCenterDataBeans.get(position).profile;
			if (profile != null && !"".equals(profile)) {
				mHolder.desc.setVisibility(View.VISIBLE);
				
				// For example "Balance ¥12.50" splits into "Balance " and "12.50". The trimmed
				// first part goes to desc_i inside the shown ishide block and the second to desc
				// in red. Pieces after a second "¥" are ignored.
				if(profile.contains("¥")){
					String [] profiles = profile.split("¥");
					mHolder.ishide.setVisibility(View.VISIBLE);
					mHolder.desc_i.setText(profiles[0].trim());
					mHolder.desc.setTextColor(Color.rgb(240, 76, 66));
					mHolder.desc.setText(profiles[1].trim());
				}else{
					// Without the symbol, the whole profile shows in grey in desc and the ishide
					// block is hidden.
					mHolder.ishide.setVisibility(View.GONE);
					mHolder.desc.setTextColor(Color.rgb(153, 153, 153));
					mHolder.desc.setText(profile);
				}
			}else{
				// An empty or null profile hides both the description and the ishide block.
				mHolder.ishide.setVisibility(View.GONE);
				mHolder.desc.setVisibility(View.GONE);
			}
			
			String under_line = UserCenterDataBeans.get(position).under_line;
			// The separator shows only for exactly "1"; null or any other value hides it.
			if("1".equals(under_line)){
				mHolder.under_line.setVisibility(View.VISIBLE);
			}else{
				mHolder.under_line.setVisibility(View.GONE);
			}
		
		return convertView;
	}
	
class ViewHolder{
	public CustomTextView collection_activity;
	public ImageView count_circle;
	public ImageView usercenter_icon;
	public CustomTextView desc,desc_i;
	public LinearLayout ishide;
	public View under_line;
}



}
