/*
 * Shows rebate activities with a logo, name, amount and a favorite icon, and lets a signed-in
 * member toggle the favorite. The icon's tag holds the row position. The shared collect listener
 * checks the stored member id and opens LoginActivity when there is none. Otherwise it flips
 * is_favorite between "0" and "1", redraws the list and reports the position to the registered
 * Listener. getView chooses the icon from is_favorite.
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
import android.widget.LinearLayout;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.bean.TakePhotoInfoVO;
import com.cytalin.pailifan.loginregister.LoginActivity;
import com.cytalin.pailifan.utils.AppTools;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;
import com.cytalin.pailifan.view.CustomTextView;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class TakePhotoAdapters extends BaseAdapter{
	
	public List<TakePhotoInfoVO> TakePhotoInfoVOs;
	private LayoutInflater flater;
	private Activity context;
	ViewHolder holder = null;
	
	public TakePhotoAdapters(Activity context,List<TakePhotoInfoVO> TakePhotoInfoVOs) {
		super();
		this.context = context;
		this.TakePhotoInfoVOs = TakePhotoInfoVOs;
	}

	@Override
	public int getCount() {
		return TakePhotoInfoVOs.size()>0?TakePhotoInfoVOs.size():0;
	}

	@Override
	public Object getItem(int position) {
		return TakePhotoInfoVOs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	private View.OnClickListener collect = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// A missing or empty stored "id_member" counts as signed out.
			String id_member = SharedPreferencesUtils.getStringValue(context,  "id_member");    
			if(id_member == null || "".equals(id_member)){

				Intent ins = new Intent();
				ins.setClass(context,LoginActivity.class);
				// Started for a result with request code 10, so the hosting Activity's
				// onActivityResult receives the login outcome under that code.
				context.startActivityForResult(ins, 10);
				
			}else{
				int position = (Integer) v.getTag();
				// "0" becomes "1", and any other value, including null, becomes "0"; for example
				// "1" turns into "0".
				TakePhotoInfoVOs.get(position).is_favorite = "0".equals(TakePhotoInfoVOs.get(position).is_favorite)?"1":"0";
				// notifyDataSetChanged makes getView redraw the icon from the new value, and the
				// listener is told only after the list is updated.
				notifyDataSetChanged();
				if(mListener != null) {
					mListener.updateCollectState(position);
				}
			}
			
		}
	};
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			    
				   holder = new ViewHolder();
				   
				   convertView = View.inflate(context,
				    		  R.layout.activitydata_item_view, null);
					  holder.logo = (ImageView) convertView.findViewById(R.id.logo);
					  holder.rebate_amount = (CustomTextView) convertView.findViewById(R.id.rebate_amount);
					  holder.active_name = (CustomTextView) convertView.findViewById(R.id.active_name);
					  holder.image_state = (ImageView) convertView.findViewById(R.id.image_state);
					  holder.ll_show = (LinearLayout) convertView.findViewById(R.id.cc);
					
					  convertView.setTag(holder);
					  
			}else{
			holder = (ViewHolder) convertView.getTag();
			}
		
		// The tag and listener are set on every bind, so a recycled icon always refers to its
		// current row.
		holder.image_state.setTag(position);
		holder.image_state.setOnClickListener(collect);
		
		String active_name = TakePhotoInfoVOs.get(position).active_name;
		if(active_name != null && !"".equals(active_name)){
			holder.active_name.setText(active_name);
		}
		
		String is_favorite = TakePhotoInfoVOs.get(position).is_favorite;
		
		// Only "0" and "1" change the icon; any other value leaves the drawable the recycled view
		// last had.
		if("1".equals(is_favorite)){
				
			Drawable drawable = AppTools.getDrawble(context, R.drawable.paihuodong_shoucang_station);
			holder.image_state.setBackgroundDrawable(drawable);
				
		}else if("0".equals(is_favorite)){
			
			Drawable drawables = AppTools.getDrawble(context, R.drawable.paihuodong_shoucang);
			holder.image_state.setBackgroundDrawable(drawables);
			
		}
		
		String rebate_amount = TakePhotoInfoVOs.get(position).rebate_amount;
		
		if(rebate_amount != null && !"".equals(rebate_amount)){
			holder.rebate_amount.setText(rebate_amount);
		}
		
		String logo = TakePhotoInfoVOs.get(position).photo;
		
		if(logo != null && !"".equals(logo)){
			
			BitmapUtils utils = new BitmapUtils(context);
			utils.display(holder.logo, logo);
			
		}
	
		return convertView;
	}
	static class ViewHolder {
		public CustomTextView rebate_amount;
		public CustomTextView active_name;
		public ImageView image_state;
		public ImageView logo;
		public LinearLayout ll_show;
	}
	/**
	 * Callback for favorite toggles; it receives the row position after is_favorite has been
	 * flipped.
	 */
	public interface Listener {
		public void updateCollectState(int position);
		}
	
	private Listener mListener = null;
	/**
	 * Only one listener is kept: registering again replaces it, and passing null stops the
	 * callbacks.
	 */
	public void registerListener(Listener listener) {
		mListener = listener;
		}
}
