/*
 * Backs a list that mixes String section headings with TaskInfoVO task rows, giving each its own
 * recycled layout through two view types. getItemViewType picks the type from the element's class,
 * and getView inflates or reuses the matching holder, then binds either the heading text or a
 * task's name, logo, status texts, colours and rebate button. The rebate button's tag carries the
 * row position. Its click handler writes a flag through SpUtil and passes the task id to the
 * Listener set by registerListener, if one is set.
 */
package com.cytalin.pailifan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.bean.TaskInfoVO;
import com.cytalin.pailifan.utils.MyImageLoader;
import com.cytalin.pailifan.utils.SpUtil;
import com.cytalin.pailifan.view.CustomTextView;
import com.cytalin.pailifan.view.SelectCarmarsPopupWindow;

import java.util.List;

import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class TaskContentAdapter extends BaseAdapter {
	private LayoutInflater flater;
	/**
	 * Raw list holding both String headings and TaskInfoVO rows in display order; getView and the
	 * click handler both index into it by position.
	 */
	public List list = null;
	public int height;
	/**
	 * View type ids must stay below the count of 2 returned by getViewTypeCount, or ListView
	 * recycling fails.
	 */
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	Context context;
	SpUtil sp;
	public JSONObject task;
	List<TaskInfoVO> tag;
	String goldcount;
	SelectCarmarsPopupWindow pop;

	/**
	 * This constructor leaves list null, so getCount reports 0 until list is assigned.
	 */
	public TaskContentAdapter(Context context) {
		this.context = context;
		sp = new SpUtil(context);
		flater = LayoutInflater.from(context);
	}

	public TaskContentAdapter(List list, Context context, JSONObject obj,
			List<TaskInfoVO> tag) {
		this.list = list;
		this.context = context;
		sp = new SpUtil(context);
		this.task = obj;
		this.tag = tag;
		flater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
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
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// An empty or null list falls through to TYPE_2.
		if (list != null && list.size() > 0) {
			if (list.get(position) instanceof String) {
				return TYPE_1;
			} else {
				return TYPE_2;
			}
		}
		return TYPE_2;
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler1 viewHolders = null;
		TabViewHolder tabholder = null;
		int type = getItemViewType(position);
		// ListView only recycles a view into a position of the same view type, so the tag cast
		// below matches the holder built here.
		if (convertView == null) {
			if (type == TYPE_1) {
				tabholder = new TabViewHolder();
				convertView = flater.inflate(R.layout.task_time_view, null);
				tabholder.setting_time = (CustomTextView) convertView
						.findViewById(R.id.task_time);
				tabholder.container = (LinearLayout) convertView
						.findViewById(R.id.b);
				convertView.setTag(tabholder);
			} else {
				viewHolders = new ViewHodler1();
				convertView = flater.inflate(R.layout.task_item, null);
				viewHolders.task_name = (CustomTextView) convertView
						.findViewById(R.id.task_name);
				viewHolders.task_take = (CustomTextView) convertView
						.findViewById(R.id.task_take);
				viewHolders.finshcount = (CustomTextView) convertView
						.findViewById(R.id.finshcount);
				viewHolders.noticecount = (CustomTextView) convertView
						.findViewById(R.id.wannotice);
				viewHolders.wanccount = (CustomTextView) convertView
						.findViewById(R.id.wancount);
				viewHolders.iv_corn = (ImageView) convertView
						.findViewById(R.id.iv_corn);
				viewHolders.iv_corn_yuan = (ImageView) convertView
						.findViewById(R.id.iv_corn_yuan);
				viewHolders.yuan_image = (RelativeLayout) convertView
						.findViewById(R.id.yuan_image);
				viewHolders.rate_ruturn = (LinearLayout) convertView
						.findViewById(R.id.fanli);
				viewHolders.tiket = (LinearLayout) convertView
						.findViewById(R.id.titck);
				// The listener is attached once per inflated row; the position it needs comes from
				// the tag reset on every bind.
				viewHolders.rate_ruturn.setOnClickListener(rate);
				viewHolders.tv_money = (TextView) convertView
						.findViewById(R.id.tv_money);
				viewHolders.tv_rebate = (CustomTextView) convertView
						.findViewById(R.id.tv_rebate);
				viewHolders.line_shap = convertView
						.findViewById(R.id.line_shap);
				convertView.setTag(viewHolders);
			}
		} else {
			if (type == TYPE_1) {
				tabholder = (TabViewHolder) convertView.getTag();
			} else {
				viewHolders = (ViewHodler1) convertView.getTag();
			}
		}

		if (type == TYPE_1) {

			if (list.get(position) instanceof String) {
				/** 设置时间 **/
				tabholder.setting_time.setText(list.get(position).toString());
			} else {
				tabholder.container.setVisibility(View.GONE);
			}
		} else {
			// A task row directly followed by a heading hides its divider. On the final position
			// the check is skipped and the divider keeps its current visibility.
			if (position + 1 < list.size()) {
				if (list.get(position + 1) instanceof String) {
					viewHolders.line_shap.setVisibility(View.GONE);
				} else {
					viewHolders.line_shap.setVisibility(View.VISIBLE);

				}
			}

			if (list != null) {
				/** 返利 **/
				viewHolders.rate_ruturn.setTag(position);
				if (!(list.get(position) instanceof String)) {
					TaskInfoVO info = (TaskInfoVO) list.get(position);
					if (info.getTask_name() != null
							&& !info.getTask_name().equals("")) {
						viewHolders.task_name.setText(info.getTask_name());
					}
					String photos = info.getBrand_logo();

					if (photos != null && !photos.equals("")) {

						// Logos whose path contains this marker go into iv_corn_yuan, all others
						// into iv_corn; exactly one of the two views is shown.
						if (photos
								.contains("Public/baoku_images/task_uncooperate.png")) {
							viewHolders.iv_corn_yuan.setVisibility(View.VISIBLE);
							viewHolders.iv_corn.setVisibility(View.GONE);
							MyImageLoader.instance().loaderImages(photos,
									viewHolders.iv_corn_yuan, 0);
						} else {
							viewHolders.iv_corn_yuan.setVisibility(View.GONE);
							viewHolders.iv_corn.setVisibility(View.VISIBLE);
							MyImageLoader.instance().loaderImages(photos,
									viewHolders.iv_corn, 0);
						}

					} else {
						// With no logo path the image is cleared and the default drawable is set
						// as background.
						viewHolders.iv_corn_yuan.setVisibility(View.VISIBLE);
						viewHolders.iv_corn.setVisibility(View.GONE);
						viewHolders.iv_corn_yuan.setImageDrawable(null);
						viewHolders.iv_corn_yuan
								.setBackgroundResource(R.drawable.suermarket_logo_default_my);
					}
					if (info.getFlag_name() != null
							&& !info.getFlag_name().equals("")) {
						// Status "6" and "4" show the money and rebate labels with different
						// wording, and the amount with the yen sign stripped, e.g. "¥12.50"
						// becomes "12.50 >>". Any other status shows the flag name and hides both
						// labels.
						if ("6".equals(info.getStatus())) {
							viewHolders.tv_money.setVisibility(View.VISIBLE);
							viewHolders.tv_rebate.setVisibility(View.VISIBLE);
							viewHolders.tv_rebate.setText("您已成功返利");
							viewHolders.task_take.setText(info.amount.replace(
									"\u00a5", "") + " >>");
						} else if ("4".equals(info.getStatus())) {
							viewHolders.tv_money.setVisibility(View.VISIBLE);
							viewHolders.tv_rebate.setVisibility(View.VISIBLE);
							viewHolders.tv_rebate.setText("您将成功返利");
							viewHolders.task_take.setText(info.amount.replace(
									"\u00a5", "") + " >>");
						} else {
							viewHolders.tv_money.setVisibility(View.GONE);
							viewHolders.tv_rebate.setVisibility(View.GONE);
							viewHolders.task_take.setText(info.getFlag_name());
						}
					} else {
						viewHolders.tv_money.setVisibility(View.GONE);
						viewHolders.tv_rebate.setVisibility(View.GONE);
						viewHolders.task_take.setText("");
					}
					if (info.getStatus_name() != null
							&& !info.getStatus_name().equals("")) {
						// Status "1", "4" or "5" colours all three count texts with color_33; any
						// other status uses color_99.
						if (info.getStatus().equals("1")
								|| info.getStatus().equals("4")
								|| info.getStatus().equals("5")) {
							viewHolders.noticecount.setTextColor(context
									.getResources()
									.getColor(R.color.color_33));
							viewHolders.finshcount.setTextColor(context
									.getResources()
									.getColor(R.color.color_33));
							viewHolders.wanccount.setTextColor(context
									.getResources()
									.getColor(R.color.color_33));
						} else {
							viewHolders.noticecount.setTextColor(context
									.getResources()
									.getColor(R.color.color_99));
							viewHolders.finshcount.setTextColor(context
									.getResources()
									.getColor(R.color.color_99));
							viewHolders.wanccount.setTextColor(context
									.getResources()
									.getColor(R.color.color_99));
						}
						viewHolders.noticecount.setText(info.getStatus_name());
					}
					if (info.getTicket_times() != null
							&& !info.getTicket_times().equals("")) {
						// Prefixes a slash, so ticket times "3" displays as "/3".
						viewHolders.wanccount.setText("/"
								+ info.getTicket_times());
					}

					if (info.getStatus() != null
							&& !info.getStatus().equals("")) {
						// Status "4" makes the rebate button visible and clickable. Status "3"
						// with active type "1" and store type "2" shows it unclickable with a
						// different background. Every other status hides it and shows the ticket
						// area instead.
						if (info.getStatus().equals("4")) {
							viewHolders.rate_ruturn.setClickable(true);
							viewHolders.rate_ruturn
									.setBackgroundResource(R.drawable.bt_select_fanli);
							viewHolders.rate_ruturn.setVisibility(View.VISIBLE);
							viewHolders.tiket.setVisibility(View.GONE);
						} else if (info.getStatus().equals("3")
								&& info.getActive_type().equals("1")
								&& info.getStore_type().equals("2")) {
							viewHolders.rate_ruturn.setClickable(false);
							viewHolders.tiket.setVisibility(View.GONE);
							viewHolders.rate_ruturn.setVisibility(View.VISIBLE);
							viewHolders.rate_ruturn
									.setBackgroundResource(R.drawable.fan_corn_d);
						} else {
							viewHolders.rate_ruturn.setVisibility(View.GONE);
							viewHolders.tiket.setVisibility(View.VISIBLE);
						}

						viewHolders.finshcount.setText(info.getFinish_count());
					}
				}
			}
		}

		return convertView;
	}

	private View.OnClickListener rate = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag holds the Integer position set in getView; it is turned back into an index
			// for list.
			int c = Integer.parseInt(String.valueOf(v.getTag()));
			TaskInfoVO info = (TaskInfoVO) list.get(c);
			// The "fan" value is written and committed before the listener is called, and is
			// written even if no listener is registered.
			sp.putVal("fan", "2");
			sp.commit();
			if (info != null) {
				String id_rate_task = info.getId_task();
				if (mListener != null) {
					mListener.showshare(id_rate_task);
				}
			}
		}
	};

	/**
	 * Holder for heading rows built from task_time_view.
	 */
	class TabViewHolder {
		private CustomTextView setting_time;
		private LinearLayout container;

	}

	/**
	 * Holder for task rows built from task_item; fields are bound in getView.
	 */
	class ViewHodler1 {
		private CustomTextView task_name, task_take;
		private CustomTextView finshcount, noticecount, wanccount;
		private ImageView iv_corn, iv_corn_yuan;
		private RelativeLayout yuan_image;
		private LinearLayout rate_ruturn, tiket;
		public LinearLayout tiket_biaozhi;
		private TextView tv_money;
		private CustomTextView tv_rebate;
		private View line_shap;

	}

	/**
	 * Receives the task id of a row whose rebate button was clicked.
	 */
	public static interface Listener {
		public void showshare(String rate_id);
	}

	/**
	 * Only one listener is kept; a later call replaces the earlier one.
	 */
	public void registerListener(Listener listener) {
		mListener = listener;
	}

	private Listener mListener = null;
}
