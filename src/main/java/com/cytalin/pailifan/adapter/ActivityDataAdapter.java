/*
 * Binds a list of ActivityDataBean entries to rows of the activitydata_item_view layout, filling
 * name, rebate amount, favourite icon and logo in getView. A click on a row's favourite icon
 * reaches the shared collect listener. That listener reads the row position from the icon's tag,
 * flips that bean's is_favorite between "0" and "1", redraws the list and then calls the
 * registered Listener. When no id_member is stored in shared preferences, the click instead starts
 * LoginActivity for a result with request code 10, so the hosting Activity receives that result.
 */
package com.cytalin.pailifan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.bean.ActivityDataBean;
import com.cytalin.pailifan.loginregister.LoginActivity;
import com.cytalin.pailifan.utils.AppTools;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;
import com.cytalin.pailifan.view.CustomTextView;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class ActivityDataAdapter extends BaseAdapter {
	private Activity context;
	/**
	 * Held by reference, not copied, so a caller that changes this list must call
	 * notifyDataSetChanged for the rows to follow.
	 */
	public List<ActivityDataBean> ActivityDataBeans;
	/**
	 * Reassigned on every getView call, so it only refers to the row bound most recently; the
	 * click listener does not use it.
	 */
	ViewHolder holder = null;
	private BitmapUtils utils;
	/**
	 * One listener instance serves every row; the position comes from the view tag set in getView,
	 * so a recycled icon reports the row it currently shows.
	 */
	private View.OnClickListener collect = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String id_member = SharedPreferencesUtils.getStringValue(context,"id_member");
			if(id_member != null && !"".equals(id_member)){
				int position = (Integer) v.getTag();
				// Any value other than "0", including null or "1", becomes "0"; for example null
				// turns into "0", and a second click turns it into "1".
				ActivityDataBeans.get(position).is_favorite = "0".equals(ActivityDataBeans.get(position).is_favorite)?"1":"0";
				notifyDataSetChanged();
				// The bean is changed and redrawn before the listener runs, so the listener
				// already sees the new is_favorite value.
				if (mListener != null) {
					mListener.updateCollectState(position);
				}
			}else{
				Intent ins = new Intent();
				ins.setClass(context, LoginActivity.class);
				context.startActivityForResult(ins, 10);
			}
		}

	};
	
	public ActivityDataAdapter(Activity context,
			List<ActivityDataBean> ActivityDataBeans) {
		this.context = context;
		this.ActivityDataBeans = ActivityDataBeans;
	}

	@Override
	public int getCount() {
		// Equals the list size; the list must not be null.
		return ActivityDataBeans.size() > 0 ? ActivityDataBeans.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return ActivityDataBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.activitydata_item_view,
					null);
			holder.logo = ((ImageView) convertView.findViewById(R.id.logo));
			holder.amount = ((CustomTextView) convertView.findViewById(R.id.rebate_amount));
			holder.active_name = (CustomTextView) convertView.findViewById(R.id.active_name);
			holder.image_state = (ImageView) convertView.findViewById(R.id.image_state);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tv_rebate = (CustomTextView) convertView.findViewById(R.id.tv_rebate);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		{
			// Set on each bind, not only at inflation, because a reused view may now show a
			// different position.
			holder.image_state.setTag(position);
			holder.image_state.setOnClickListener(collect);
			
			String active_name = ActivityDataBeans.get(position).active_name;
			if (active_name != null && !"".equals(active_name)) {
				holder.active_name.setText(active_name);
			}
			
			String is_favorite = ActivityDataBeans.get(position).is_favorite;
			// A value other than "0" or "1" leaves the background the reused view had before.
			if("1".equals(is_favorite)){
				Drawable drawable = AppTools.getDrawble(context, R.drawable.paihuodong_shoucang_station);
				holder.image_state.setBackgroundDrawable(drawable);
			}else if("0".equals(is_favorite)){
				Drawable drawables = AppTools.getDrawble(context, R.drawable.paihuodong_shoucang);
				holder.image_state.setBackgroundDrawable(drawables);
			}
			
			String rebate_type = ActivityDataBeans.get(position).rebate_type;
			if(rebate_type != null && !"".equals(rebate_type)){
				// With rebate_type "2" the amount field is shown along with the two extra labels;
				// any other non-empty type shows rebate_amount and hides them. An empty value
				// leaves the text the reused row last showed.
				if("2".equals(rebate_type)){
					String amount = ActivityDataBeans.get(position).amount;
					if (amount != null && !"".equals(amount)) {
						holder.tv_rebate.setVisibility(View.VISIBLE);
						holder.tv_money.setVisibility(View.VISIBLE);
						holder.amount.setText(amount);
					}
				}else{
					String rebate_amount = ActivityDataBeans.get(position).rebate_amount;
					if (rebate_amount != null && !"".equals(rebate_amount)) {
						holder.tv_rebate.setVisibility(View.GONE);
						holder.tv_money.setVisibility(View.GONE);
						holder.amount.setText(rebate_amount);
					}
				}
			}
			
			
			String logo = ActivityDataBeans.get(position).logo;
			if (logo != null && !"".equals(logo)) {
				// Created lazily on the first non-empty logo and then reused for every later row.
				if(utils == null){
					utils = new BitmapUtils(context);
				}
				utils.display(holder.logo, logo);
			}else{
				// Clearing the image first keeps a reused row from showing the previous row's logo
				// over the placeholder background.
				holder.logo.setImageDrawable(null);
				holder.logo.setBackgroundResource(R.drawable.suermarket_logo);
			}
		}
		return convertView;
	}

	static class ViewHolder {
		public CustomTextView active_name;
		public CustomTextView amount;
		public ImageView logo;
		public ImageView image_state;
		public TextView tv_money;
		public CustomTextView tv_rebate;
	}

	/**
	 * Only one listener is kept; a later call replaces the earlier one, and passing null stops the
	 * callbacks.
	 */
	public void registerListener(Listener listen) {
		mListener = listen;
	}

	public interface Listener {
		public void updateCollectState(int position);
	}

	private Listener mListener = null;
}
