/*
 * Fills a list with one row per QueryResultBean, each row showing a name, a rebate amount with two
 * label views, and a logo. getView inflates the row layout only when no recycled view is offered,
 * and keeps the looked-up children in a ViewHolder stored as the view's tag. It then binds the
 * bean at the given position. A single BitmapUtils loader is created on first need and shared by
 * all later rows.
 */
package com.cytalin.pailifan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.bean.QueryResultBean;
import com.cytalin.pailifan.view.CustomTextView;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class QueryResultAdapter extends BaseAdapter{

	/**
	 * Backing list, held by reference; getCount reads its size directly, so the list must not be
	 * null.
	 */
	private List<QueryResultBean> mContextDataBeans;
	/**
	 * Created lazily in getView the first time a row has a logo URL, then reused for every later
	 * row.
	 */
	private BitmapUtils utils ;
	private Context context;
	
	public QueryResultAdapter(Context context, List<QueryResultBean> contextDataBeans) {
	    mContextDataBeans = contextDataBeans;
	    this.context = context;
	}

	@Override
	public int getCount() {
		return mContextDataBeans.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// ViewHolder初始化
		   ViewHolder holder = null;
		// convertView是否存在并被复用，否为null, 绝对不能少，提高效率
		
		    if (convertView == null) {

		      holder = new ViewHolder();
		      convertView = View.inflate(context,
		    		  R.layout.queryresult_adapter, null);
		      holder.logo = (ImageView) convertView.findViewById(R.id.logo);
		      holder.rebate_amount = (CustomTextView) convertView.findViewById(R.id.rebate_amount);
		      holder.active_name = (CustomTextView) convertView.findViewById(R.id.active_name);
		      holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
		      holder.tv_rebate = (CustomTextView) convertView.findViewById(R.id.tv_rebate);
			  convertView.setTag(holder);
		    } else {
		      holder = (ViewHolder) convertView.getTag();
		    }

		    // Fields that are null or empty clear the row, so a recycled row keeps nothing of the
		    // previous row.
		    String active_name = mContextDataBeans.get(position).name;
			if (active_name != null && !"".equals(active_name)) {
				holder.active_name.setText(active_name);
			} else {
				holder.active_name.setText("");
			}
		    
			String rebate_amount = mContextDataBeans.get(position).rebate_amount;
			// An empty or null rebate also hides the two label views, so a row shows no labels
			// around a blank amount.
			if (rebate_amount != null && !"".equals(rebate_amount)) {
				holder.tv_rebate.setVisibility(View.VISIBLE);
				holder.tv_money.setVisibility(View.VISIBLE);
				holder.rebate_amount.setText(rebate_amount);
			} else {
				holder.tv_rebate.setVisibility(View.GONE);
				holder.tv_money.setVisibility(View.GONE);
				holder.rebate_amount.setText("");
			}
			
			String new_logo = mContextDataBeans.get(position).new_logo;
			
			// A row without a logo URL gets the bundled drawable, which also replaces any image
			// left from the row this view showed before.
			if (new_logo != null && !"".equals(new_logo)) {
				if (utils == null) {
					utils = new BitmapUtils(context);
				}
				utils.display(holder.logo, new_logo);
			} else {
				holder.logo.setImageResource(R.drawable.suermarket_logo);
			}
		    
		
		return convertView;
	}
	static class ViewHolder {
		public CustomTextView rebate_amount;
		public CustomTextView active_name;
		public ImageView logo;
		public TextView tv_money;
		public CustomTextView tv_rebate;
	}

}
