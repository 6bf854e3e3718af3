/*
 * Fills a grid of ticket cells, each showing the ticket's times text and an upload-review state
 * taken from its status string. getView recycles cells through a holder kept in the view tag and
 * picks one of four looks. Status "0" means under review, "1" approved, any other non-empty value
 * rejected, and a null or empty status shows the upload prompt. Binding any cell that has a status
 * sets the public flag to true, and nothing in this class sets it back.
 */
package com.cytalin.pailifan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.bean.TicketVO;
import com.cytalin.pailifan.view.CustomButtonTextView;
import com.cytalin.pailifan.view.CustomTextView;

import java.util.List;

public class MyGridViewAdapter extends BaseAdapter {
	public List<TicketVO> mLists;
	private LayoutInflater mInflater;
	private Context mContext;
	public static final int PAGE_SIZE = 6;
	public boolean flag = false;
	
	public MyGridViewAdapter(Context pContext, List<TicketVO> list) {
		mContext = pContext;
		mInflater = LayoutInflater.from(mContext);
		this.mLists = list;
	}

	@Override
	public int getCount() {
		return mLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.grid_item, null);
			holder.btn_gv_item = (CustomButtonTextView) convertView
					.findViewById(R.id.itemimage);
			// Made non-focusable so the button inside the cell does not take focus and clicks away
			// from the grid's own item handling.
			holder.btn_gv_item.setFocusable(false);
			holder.gv_bg = (RelativeLayout) convertView
					.findViewById(R.id.gridview_item_layout);
			holder.upload = (CustomButtonTextView) convertView
					.findViewById(R.id.upload_activity);
			holder.upload_click = (CustomTextView) convertView
					.findViewById(R.id.upload_click);
			holder.upload_time = (CustomTextView) convertView
					.findViewById(R.id.upload_time);
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();
		TicketVO temp = mLists.get(position);
		holder.btn_gv_item.setText(temp.getTitck_times());
		// A null or empty status means not uploaded; only the upload prompt is shown.
		if(temp.getStatus()!=null&&!temp.getStatus().equals("")){
			// Review pending: grey text on a grey badge, a red cell background, and the creation
			// time shown below.
			if (temp.getStatus().equals("0")) {
				holder.upload_click.setVisibility(View.GONE);
				holder.upload.setVisibility(View.VISIBLE);
				holder.upload.setText("正在审核");
				holder.btn_gv_item.setBackgroundResource(R.drawable.today_upload_red);
				holder.upload.setTextColor(Color.parseColor("#999999"));
				holder.upload_time.setVisibility(View.VISIBLE);
				holder.upload_time.setText(temp.getCreate_time());
				flag = true;
				holder.upload.setBackgroundResource(R.drawable.today_paihui);
			}else if (temp.getStatus().equals("1")) {
					holder.upload_click.setVisibility(View.GONE);
					holder.upload.setVisibility(View.VISIBLE);
					holder.upload_time.setVisibility(View.VISIBLE);
					holder.upload.setText("审核成功");
		 		holder.upload.setBackgroundResource(R.drawable.today_paiblue);
					holder.btn_gv_item.setBackgroundResource(R.drawable.today_upload_d);
					holder.upload.setTextColor(Color.parseColor("#ffffff"));
					holder.upload_time.setText(temp.getCreate_time());
					flag = true;
			}else {
				holder.upload_click.setVisibility(View.GONE);
				holder.upload.setVisibility(View.VISIBLE);
				holder.upload_time.setVisibility(View.VISIBLE);
				holder.upload.setText("审核失败");
				holder.upload.setBackgroundResource(R.drawable.today_paishape);
				holder.btn_gv_item.setBackgroundResource(R.drawable.today_upload_red);
				holder.upload.setTextColor(Color.parseColor("#ffffff"));
				holder.upload_time.setText(temp.getCreate_time());
				flag = true;
		}
		}else {
			// Every branch sets the visibility of all three status views, so a recycled cell does
			// not keep badges from the ticket it showed before.
			holder.upload_click.setVisibility(View.VISIBLE);
			holder.upload.setVisibility(View.GONE);
			holder.upload_time.setVisibility(View.GONE);
			holder.btn_gv_item.setBackgroundResource(R.drawable.today_upload_d);
		}
		return convertView;
	}

	static class Holder {
		CustomButtonTextView btn_gv_item;
		CustomButtonTextView upload;
		CustomTextView upload_time;
		CustomTextView upload_click;
		RelativeLayout gv_bg;
	}
	
	/**
	 * Makes a rounded badge: a fill parsed from the colour string, a 5-pixel opaque white stroke
	 * and one radius of 15 for all corners. A colour string Color.parseColor cannot parse makes it
	 * throw.
	 */
	public void chageview(String color,CustomButtonTextView view)
	{
		int strokeWidth=5;
		int roundRadius=15;
		int strokeColor = Color.parseColor("#ffffffff");
		int fillColor = Color.parseColor(color);
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(fillColor);
		gd.setCornerRadius(roundRadius);
		gd.setStroke(strokeWidth, strokeColor);
		view.setBackgroundDrawable(gd);
	}
}
