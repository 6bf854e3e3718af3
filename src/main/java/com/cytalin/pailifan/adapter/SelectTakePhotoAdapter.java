/*
 * Lists rebate activities with a toggle button per row, and keeps the ids of the toggled
 * activities in id_actives for the caller to read. Each row's button carries its position as its
 * tag. The shared collect listener reads that tag to find the item, adds or removes its id_active,
 * and swaps the button background between the two choose drawables. getView redraws the button
 * from id_actives, so the selection survives view recycling, and uses rebate_type to choose which
 * amount field to show.
 */
package com.cytalin.pailifan.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.bean.TakePhotoInfoVO;
import com.cytalin.pailifan.view.CustomButtonTextView;
import com.cytalin.pailifan.view.CustomTextView;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectTakePhotoAdapter extends BaseAdapter {
	
	private LayoutInflater flater;
	private Context context;
	SelectTakePhotoAdapter.ViewHolder myhoHolder;
	public List<TakePhotoInfoVO> list;
	
	/*已选中的活动ID*/
	public List<String> id_actives = new ArrayList<String>();	
	
	CustomButtonTextView take_ticket;
	
	public SelectTakePhotoAdapter(Context context,List<TakePhotoInfoVO> list,CustomButtonTextView take_ticket) {
		super();
		this.context = context;
		this.list = list;
		flater = LayoutInflater.from(context);
		this.take_ticket = take_ticket;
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
	private View.OnClickListener collect = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
		 
			// The tag is the row position set in getView, and parsing its string form turns it
			// back into an index into list. For example, a tap on the third row reads tag 2 and
			// toggles list.get(2).
			int c = Integer.parseInt(String.valueOf(v.getTag()));
			
			final TakePhotoInfoVO info = list.get(c);
			
			// contains and remove compare with equals, so items sharing the same id_active are
			// selected or cleared together.
			if(id_actives.contains(info.id_active)){//去除
				
				id_actives.remove(info.id_active);
				
				Drawable dr = context.getResources().getDrawable(R.drawable.choose);                                    
				v.setBackgroundDrawable(dr);
			
			}else{//增加
				id_actives.add(info.id_active);
				
				Drawable dr = context.getResources().getDrawable(R.drawable.choose_press);                                    
				v.setBackgroundDrawable(dr);
			}
			
			
		}
		
		
	};
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		if(convertView == null){
			holder = new ViewHolder();
			myhoHolder = holder;
			convertView = flater.inflate(R.layout.selecttakephoto_item_view, null);
			holder.new_logo = (ImageView) convertView.findViewById(R.id.new_logo);
			holder.amount = (CustomTextView) convertView.findViewById(R.id.rebate_amount);//返利总额
			holder.active_name = (TextView) convertView.findViewById(R.id.active_name);//返利名称
			holder.image_state = (Button) convertView.findViewById(R.id.image_state);//图标
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tv_rebate = (CustomTextView) convertView.findViewById(R.id.tv_rebate);
			convertView.setTag(holder);
			// The listener is attached only when a view is created, because it is shared and finds
			// its row from the tag, not from a captured position.
			holder.image_state.setOnClickListener(collect);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The tag is refreshed on every bind, so a recycled button points at its current row.
		holder.image_state.setTag(position);
		
		if(list != null){
			if(list.get(position).active_name != null && !list.get(position).active_name.equals("")){
				holder.active_name.setText(list.get(position).active_name);
			}
			
			String id_active = list.get(position).id_active;
			if(id_active != null && !"".equals(id_active)){
				
				// Redrawing from id_actives on each bind ties the button state to the item, not to
				// the recycled view.
				if(id_actives.contains(id_active)){
					Drawable dr= context.getResources().getDrawable(
							R.drawable.choose_press);
					holder.image_state.setBackgroundDrawable(dr);
				}else{                                 
					Drawable dr = context.getResources().getDrawable(R.drawable.choose);                                    
					holder.image_state.setBackgroundDrawable(dr);

				}
				
				
			}
			
			
			String type = list.get(position).rebate_type;
			if (type != null && !"".equals(type)) {
				// Type "2" shows amount with both label views visible; any other non-empty type
				// shows rebate_amount with the labels hidden. A null or empty type, or an empty
				// chosen amount, leaves the labels and text as the view last had them.
				if ("2".equals(type)) {
					
					String amount = list.get(position).amount;
					if (amount != null && !"".equals(amount)) {
						holder.tv_rebate.setVisibility(View.VISIBLE);
						holder.tv_money.setVisibility(View.VISIBLE);
						holder.amount.setText(amount);
					}
					
				} else {
					
					String rebate_amount = list.get(position).rebate_amount;
					if (rebate_amount != null && !"".equals(rebate_amount)) {
						holder.tv_rebate.setVisibility(View.GONE);
						holder.tv_money.setVisibility(View.GONE);
						holder.amount.setText(rebate_amount);
					}
					
				}
			}
			
			
			String photo = list.get(position).photo;
			if(photo != null && !photo.equals("")){
				BitmapUtils utils = new BitmapUtils(context);
				utils.display(holder.new_logo, photo);
			}
		}
		return convertView;
	}
	class ViewHolder {
		public ImageView new_logo;
		public CustomTextView amount;//满减少
		public TextView active_name;//返利名
		public Button image_state;
		public TextView tv_money;
		public CustomTextView tv_rebate;
	}
}
