/*
 * Binds a list of CollectListBean entries to rows of the takephoto_item_view layout, with name,
 * rebate amount, logo and an icon drawn with the same drawable for every row. Clicks on that icon
 * go through one shared listener, which reads the row position from the icon's tag and passes it
 * to the registered CollectListListener. The list and the icon stay unchanged here, so any removal
 * or refresh is left to that listener and a later notifyDataSetChanged.
 */
package com.cytalin.pailifan.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.bean.CollectListBean;
import com.cytalin.pailifan.utils.AppTools;
import com.cytalin.pailifan.utils.MyImageLoader;
import com.cytalin.pailifan.view.CustomTextView;

import java.util.List;

public class CollectListDataAdapter extends BaseAdapter {
	private Context context;
	public List<CollectListBean> CollectListBeans;

	public CollectListDataAdapter(Context context,
			List<CollectListBean> CollectListBeans) {
		this.context = context;
		this.CollectListBeans = CollectListBeans;
	}

	@Override
	public int getCount() {
		return CollectListBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return CollectListBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// This new holder is used only when a view is inflated; for a recycled view it is replaced
		// by the one stored in the tag.
		ViewHolder holder = new ViewHolder();

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.takephoto_item_view,
					null);

			holder.new_logo = ((ImageView) convertView
					.findViewById(R.id.new_logo));
			holder.amount = ((CustomTextView) convertView.findViewById(R.id.rebate_amount));
			holder.active_name = (TextView) convertView.findViewById(R.id.active_name);
			holder.image_state = (ImageView) convertView.findViewById(R.id.image_state);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tv_rebate = (CustomTextView) convertView.findViewById(R.id.tv_rebate);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		{
			// Reset on each bind so a recycled icon carries the position it shows now.
			holder.image_state.setTag(position);
			holder.image_state.setOnClickListener(collect);
			
			String active_name = CollectListBeans.get(position).active_name;
			if (active_name != null && !"".equals(active_name)) {
				holder.active_name.setText(active_name);
			}
			
			String rebate_type = CollectListBeans.get(position).rebate_type;
			if(rebate_type != null && !"".equals(rebate_type)){
				// Type "2" shows amount with both labels; any other non-empty type shows
				// rebate_amount with them hidden, and an empty value leaves the previous text.
				if("2".equals(rebate_type)){
					String amount = CollectListBeans.get(position).amount;
					if (amount != null && !"".equals(amount)) {
						holder.tv_rebate.setVisibility(View.VISIBLE);
						holder.tv_money.setVisibility(View.VISIBLE);
						holder.amount.setText(amount);
					}
				}else{
					String rebate_amount = CollectListBeans.get(position).rebate_amount;
					if (rebate_amount != null && !"".equals(rebate_amount)) {
						holder.tv_rebate.setVisibility(View.GONE);
						holder.tv_money.setVisibility(View.GONE);
						holder.amount.setText(rebate_amount);
					}
				}
			}
			
			// The drawable does not depend on the bean, so every row shows the same icon state.
			Drawable dr = AppTools.getDrawble(context, R.drawable.paihuodong_shoucang_station);
			holder.image_state.setBackgroundDrawable(dr);
			
			String new_logo = CollectListBeans.get(position).new_logo;
			
			// An empty new_logo loads nothing, so a recycled row keeps the image of the row it
			// showed before.
			if(new_logo != null && !"".equals(new_logo)){
				MyImageLoader.instance().listLoaderImages(new_logo, holder.new_logo,R.drawable.suermarket_logo); 
			}	
		}
		return convertView;
	}
	
	private View.OnClickListener collect = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the position set at the last bind; the listener looks up the bean itself,
			// for example in the public CollectListBeans list.
			int position = (Integer) v.getTag();
			if (mListener != null) {
				mListener.processOneCollectData(position);
			}
		}

	};

	static class ViewHolder {
		public ImageView new_logo;
		public TextView active_name;
		public CustomTextView amount;
		public ImageView image_state;
		public TextView tv_money;
		public CustomTextView tv_rebate;
	}

	public interface CollectListListener {
		public void processOneCollectData(int position);
	}

	private CollectListListener mListener = null;
	/**
	 * Only one listener is kept, and a later call replaces it.
	 */
	public void registerListener(CollectListListener listen) {
		mListener = listen;
	}
}
