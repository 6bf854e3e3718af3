/*
 * Shows a list of bank entries with a time, a bank name and an amount, recycling rows through a
 * ViewHolder kept in the view tag. The amount's text color depends on the entry's type.
 */
package com.cytalin.pailifan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.bean.TakeBrankVO;
import com.cytalin.pailifan.view.CustomTextView;

import java.util.List;

/**
 * 银行卡列表
 */
public class TakeBrankAdapter extends BaseAdapter {

	private LayoutInflater flater;
	private Context context;
	public List<TakeBrankVO> list;
	
	public TakeBrankAdapter(Context context,List<TakeBrankVO> list) {
		super();
		this.context = context;
		this.list = list;
		flater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
        // When a recycled view is passed in, this holder is replaced by the one stored in that
        // view's tag before any field is used.
        ViewHolder holder = new ViewHolder();
		
		if(convertView == null){
			convertView = flater.inflate(R.layout.takemoney_item_view, null);
			holder.create_time = (CustomTextView) convertView.findViewById(R.id.take_day);//时间
			holder.brankname = (CustomTextView) convertView.findViewById(R.id.takeitem);//银行名
			holder.amount = (CustomTextView) convertView.findViewById(R.id.take_amount);//返利金额
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(list != null){
			TakeBrankVO vo = list.get(position);
			// A null or empty name or time leaves the recycled view's text unchanged.
			if(vo.getName() != null && !vo.getName().equals("")){
				holder.brankname.setText(vo.getName());//银行名
			}
			
			if(vo.getCreate_time() != null && !vo.getCreate_time().equals("")){
				holder.create_time.setText(vo.getCreate_time());//时间
			}
			
			// The amount is written only when a type is present. Type "1" gets #8ac45f, and any
			// other non-empty type gets #464646. A null or empty type leaves both the text and the
			// color as the view last had them.
			if(vo.getType() != null && !vo.getType().equals("")){
				holder.amount.setText(vo.getAmount());//返利金额
				if(vo.getType().equals("1")){
					holder.amount.setTextColor(Color.parseColor("#8ac45f"));
				}else{
					holder.amount.setTextColor(Color.parseColor("#464646"));
				}
			}

		}
		return convertView;
	}
	
	static class ViewHolder {
		public CustomTextView create_time;
		public CustomTextView brankname;
		public CustomTextView amount;
	}
}
