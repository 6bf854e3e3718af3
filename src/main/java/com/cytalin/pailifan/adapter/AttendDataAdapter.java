/*
 * Binds ActivityDataBean entries to rows of the attend_item layout, showing name, rebate amount,
 * favourite icon and logo for each position. Each favourite icon carries its position as a tag and
 * shares one click listener. With a stored id_member that listener toggles is_favorite, calls
 * notifyDataSetChanged and then reports the position through Listener.updateCollect. Without one
 * it opens LoginActivity for a result with request code 10.
 */
package com.cytalin.pailifan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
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

public class AttendDataAdapter extends BaseAdapter {
	private Activity context;
	/**
	 * The caller's list itself, not a copy; changes made to it outside show up after the next
	 * notifyDataSetChanged.
	 */
	public List<ActivityDataBean> ActivityDataBeans;
	/**
	 * Shared field overwritten by each getView call; it points at whichever row was bound last.
	 */
	ViewHolder holder = null;
	private LayoutInflater flater;
	private BitmapUtils utils;
	private View.OnClickListener collect = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String id_member = SharedPreferencesUtils.getStringValue(context,"id_member");
			if(id_member != null && !"".equals(id_member)){
				// The tag holds the position from the most recent bind of this icon, which matters
				// because list rows are recycled.
				int position = (Integer) v.getTag();
				// "0" becomes "1" and everything else becomes "0", so a null value turns into "0"
				// on the first click.
				ActivityDataBeans.get(position).is_favorite = "0".equals(ActivityDataBeans.get(position).is_favorite)?"1":"0";
				notifyDataSetChanged();
				if (mListener != null) {
					// Runs after the redraw is requested, so the listener reads the already
					// toggled value.
					mListener.updateCollect(position);
				}
			}else{
				Intent ins = new Intent();
				ins.setClass(context, LoginActivity.class);
				context.startActivityForResult(ins, 10);
			}
		}

	};
	
	public AttendDataAdapter(Activity context,
			List<ActivityDataBean> ActivityDataBeans) {
		this.context = context;
		this.ActivityDataBeans = ActivityDataBeans;
	}

	@Override
	public int getCount() {
		// Same as the list size; a null list throws here.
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
			convertView = View.inflate(context, R.layout.attend_item,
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
			// Refreshed on every bind so a recycled icon reports its current position.
			holder.image_state.setTag(position);
			holder.image_state.setOnClickListener(collect);
			
			String active_name = ActivityDataBeans.get(position).active_name;
			if (active_name != null && !"".equals(active_name)) {
				holder.active_name.setText(active_name);
			}
			
			String is_favorite = ActivityDataBeans.get(position).is_favorite;
			// Only "1" and "0" change the icon; other values keep whatever background the reused
			// view had.
			if("1".equals(is_favorite)){
				Drawable drawable = AppTools.getDrawble(context, R.drawable.paihuodong_shoucang_station);
				holder.image_state.setBackgroundDrawable(drawable);
			}else if("0".equals(is_favorite)){
				Drawable drawables = AppTools.getDrawble(context, R.drawable.paihuodong_shoucang);
				holder.image_state.setBackgroundDrawable(drawables);
			}
			
			String rebate_type = ActivityDataBeans.get(position).rebate_type;
			if(rebate_type != null && !"".equals(rebate_type)){
				// Type "2" shows amount with both labels visible; any other non-empty type shows
				// rebate_amount with them gone. An empty field leaves the previous text in place.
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
				// Built once, on the first row with a non-empty logo, then shared by later rows.
				if(utils == null){
					utils = new BitmapUtils(context);
				}
				utils.display(holder.logo, logo);
			}else{
				// Removing the image ensures the placeholder background is not covered by a logo
				// left from an earlier row.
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
	 * Holds a single listener; calling again replaces it.
	 */
	public void registerListener(Listener listen) {
		mListener = listen;
	}

	public interface Listener {
		public void updateCollect(int position);
	}

	private Listener mListener = null;
}
