/*
 * Adapter for a sticky-header list of nearby markets. Each row shows a logo, name and distance,
 * plus a button that follows or unfollows the market. A button tap records the tapped item in the
 * shared fields info, id_market, id_brand, market_type and clickedPosition, then starts a chain of
 * POST requests. Each request's response is routed through dataHandler by message code: 1 for
 * checkAttention, 2 for attentionMarket, 3 for delAttention. The handler reads those shared fields
 * and flag to decide the next request or UI update. Callers receive result descriptions through a
 * Listener registered with registerListener.
 */
package com.cytalin.pailifan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.cytalin.pailifan.R;
import com.cytalin.pailifan.bean.MarketActivityVO;
import com.cytalin.pailifan.constant.Constant;
import com.cytalin.pailifan.utils.AppTools;
import com.cytalin.pailifan.utils.Des;
import com.cytalin.pailifan.utils.MyImageLoader;
import com.cytalin.pailifan.utils.MyVolley;
import com.cytalin.pailifan.utils.SpUtil;
import com.cytalin.pailifan.utils.Utils;
import com.cytalin.pailifan.view.CustomAlertDialog;
import com.cytalin.pailifan.view.CustomButtonTextView;
import com.cytalin.pailifan.view.CustomTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NearByAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	private Context context;
	private LayoutInflater flater;
	Bitmap bi = null;
	public List<MarketActivityVO> list;
	/**
	 * Item from the last button tap; the response handler and follow-up requests read it after the
	 * network round trip.
	 */
	MarketActivityVO info;
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	SpUtil sp;
	/**
	 * "2" means a plain unfollow; "1" means an unfollow that is part of switching to another
	 * market, so a follow request must come after it.
	 */
	String flag = "2";
	/**
	 * Row index of the last tapped button; case 3 of the handler writes info back to the list at
	 * this index.
	 */
	int clickedPosition;
	/**
	 * Stays null until registerListener is called; every showpop call is skipped while it is null.
	 */
	private Listener mListener;
	String id_brand;
	String id_market;
	String market_type;
	public NearByAdapter(Context context, List<MarketActivityVO> list) {
		mListener = null;
		this.context = context;
		this.list = list;
		this.flater = LayoutInflater.from(context);
		sp = new SpUtil(context);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows. The other list accessors do not guard against null.
		return list != null ? list.size() : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Row 0 reports a different view type from every other row, though getView inflates the same
	 * layout for both.
	 */
	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_1 : TYPE_2;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	ViewHolder holder = null;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = new ViewHolder();
		if (convertView == null) {
			convertView = flater.inflate(R.layout.nearby_item_view, null);
			holder.logoImage = (ImageView) convertView.findViewById(R.id.marketitem);
			holder.distance = (CustomTextView) convertView.findViewById(R.id.killo);
			holder.marketname = (CustomTextView) convertView.findViewById(R.id.marketname);
			holder.add_guanzhu = (CustomButtonTextView) convertView.findViewById(R.id.nearby_imageView1);
			holder.view = convertView.findViewById(R.id.line_views);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The position is stored on the button so the single shared collect listener can find its
		// row.
		holder.add_guanzhu.setTag(position);
		holder.add_guanzhu.setOnClickListener(collect);
	
		if (list.get(position).getName() != null && !list.get(position).getName().equals("")) {
			holder.marketname.setText(list.get(position).getName());
		}
		// "1" shows the unfollow label on the near_market_f background. Any other non-empty value
		// shows the follow label.
		if (list.get(position).getIs_attention() != null && !list.get(position).getIs_attention().equals("")) {
			if (list.get(position).getIs_attention().equals("1")) {
				holder.add_guanzhu.setBackgroundResource(R.drawable.near_market_f);
				holder.add_guanzhu.setText("取消关注");
				holder.add_guanzhu.setTextColor(context.getResources().getColor(R.color.color_99));
			} else {
				holder.add_guanzhu.setBackgroundResource(R.drawable.near_market_select);
				holder.add_guanzhu.setText("添加关注");
				holder.add_guanzhu.setTextColor(context.getResources().getColor(R.color.color_ff));
			}
		}
		if (list.get(position).getDistance() != null && !list.get(position).getDistance().equals("")) {
			holder.distance.setText(list.get(position).getDistance());
		}
		String photo = list.get(position).getBrand_logo();
		if (photo != null && !photo.equals("")) {
			MyImageLoader.instance().listLoaderImages(photo, holder.logoImage, R.drawable.suermarket_logo_default);
		}
		// Hides the divider under the last row only. With three items, position 2 hides it and
		// positions 0 and 1 show it.
		if (position == list.size() - 1) {
			holder.view.setVisibility(View.GONE);
		} else {
			holder.view.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private View.OnClickListener collect = new View.OnClickListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			// Reads back the position stored as the button's tag in getView.
			clickedPosition = Integer.parseInt(String.valueOf(v.getTag()));
			info = list.get(clickedPosition);
			id_market = info.getId_market();
			id_brand = info.getId_brand();
			market_type = info.getMarket_type();
			// Saves the item's attention value under the "nearby" key before any request is sent.
			sp.putVal("nearby", info.getIs_attention());
			sp.commit();
			// An already-followed item ("1") goes straight to delAttention. Any other value first
			// goes through checkAttention on a new thread.
			if (list.get(clickedPosition).getIs_attention().equals("1")) {
				((CustomButtonTextView) v).setTextColor(context.getResources().getColor(R.color.color_99));
				v.setBackgroundResource(R.drawable.near_market_f);
				getJsonPostss();
			} else {
				((CustomButtonTextView) v).setTextColor(context.getResources().getColor(R.color.color_ff));
				v.setBackgroundResource(R.drawable.near_market_select);
				new Thread(shopThreads).start();
			}
		}

	};
	Runnable shopThreads = new Runnable() {
		@Override
		public void run() {
			getJsonPosts();
		}
	};


	/**
	 * Sends checkAttention with only the member id. A response with error "0" leads to
	 * attentionMarket. Error "2" leads to a confirmation dialog carrying the server's description.
	 */
	public void getJsonPosts() {
		String jsonUrl = Constant.ConValue.PATH + "checkAttention";
		StringRequest postRequest = new StringRequest(Request.Method.POST, jsonUrl, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// All three requests share the "actives" tag, so any response cancels every other
				// request still queued under it.
				MyVolley.getRequestQueue().cancelAll("actives");
				Message msg = new Message();
				msg.obj = response;
				msg.what = 1;
				dataHandler.sendMessage(msg);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(context, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				sp.getString("points");
				try {
					// The member id is DES-encrypted through Des when stored. Otherwise an empty
					// string is sent. If an exception occurs, it is printed and the partly built
					// object is still posted.
					if (sp.getString("id_member") != null && !sp.getString("id_member").equals("")) {
						jsondata.put("id_member", Des.encryptDES(sp.getString("id_member")));
					} else {
						jsondata.put("id_member", "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The body is a single form field named "json" holding the serialized object.
				params.put("json", jsondata.toString());
				return params;
			}

		};
		postRequest.setTag("actives");
		// The constants are passed as Volley's initial timeout in milliseconds, retry count and
		// backoff multiplier.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	/**
	 * Sends attentionMarket for the given market id. It uses the shared market_type field and the
	 * item's own JSON under "markets". The response arrives as message 2.
	 */
	public void getJsonPost(final String id_market, final MarketActivityVO vo) {
		String jsonUrl = Constant.ConValue.PATH + "attentionMarket";
		StringRequest postRequest = new StringRequest(Request.Method.POST, jsonUrl,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						MyVolley.getRequestQueue().cancelAll("actives");
						Message msg = new Message();
						msg.obj = response;
						msg.what = 2;
						dataHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(context, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				try {
					if (sp.getString("id_member") != null && !sp.getString("id_member").equals("")) {
						jsondata.put("id_member", Des.encryptDES(sp.getString("id_member")));
					} else {
						jsondata.put("id_member", "");
					}
					jsondata.put("id_market", id_market);
					jsondata.put("market_type", market_type);
					jsondata.put("markets", vo.getJson());

				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println(jsondata.toString());
				params.put("json", jsondata.toString());
				return params;
			}
		};
		postRequest.setTag("actives");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	/**
	 * Runs on the thread whose looper it was created on. Each case parses the response as JSON and
	 * only acts when the "error" field equals a specific string value.
	 */
	@SuppressWarnings("deprecation")
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			msg.getData();
			switch (msg.what) {
			case 1:
				String response_str = (String) msg.obj;
				if (!Utils.isEmpty(response_str)) {
					try {
						JSONObject response = new JSONObject(response_str);
						if (response.get("error").equals("0")) {
							getJsonPost(id_market, info);
						} else if (response.get("error").equals("2")) {
							String descrtion = response.getString("description");
							if (context != null) {
								if (!((Activity) context).isFinishing()) {
									exites(descrtion);
								}
							}
						}
					} catch (JSONException e) {
						
						e.printStackTrace();
					}
				}
				break;
			case 2:
				String response_strs = (String) msg.obj;
				if (!Utils.isEmpty(response_strs)) {
					try {
						JSONObject response = new JSONObject(response_strs);
						if (response.get("error").equals("0")) {
							String descrtion = response.getString("description");
							// On success the tapped item is marked as followed, so the next
							// getView draws the unfollow label.
							info.setIs_attention("1");
							notifyDataSetChanged();
							if (mListener != null) {
								mListener.showpop(descrtion);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Resets to a plain unfollow whatever the outcome, so a later tap does not inherit
				// a switch in progress.
				flag = "2";
				break;
			case 3:
				String response_strss = (String) msg.obj;
				if (!Utils.isEmpty(response_strss)) {
					try {
						JSONObject response = new JSONObject(response_strss);
						if (response.get("error").equals("0")) {
							String descrtion = response.getString("description");
							// 直接取消关注时为"2"，更换关注时新的超市为"1"
							info.setIs_attention(flag.equals("2") ? "2" : "1");
							list.set(clickedPosition, info);
							notifyDataSetChanged();
							if (flag.equals("2")) {
								if (mListener != null) {
									mListener.showpop(descrtion);
								}
							} else {
								getJsonPost(id_market, info);
							}
						}
						// This reset runs only after a successful parse. Case 2 resets flag even
						// on an empty response.
						flag = "2";
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Implemented by the screen that hosts the list to display the server's result message.
	 */
	public interface Listener {
		public void showpop(String str);
	}

	/**
	 * Sends delAttention with only the member id. The response arrives as message 3, and network
	 * errors are ignored without feedback.
	 */
	public void getJsonPostss() {
		String jsonUrl = Constant.ConValue.PATH + "delAttention";
		StringRequest postRequest = new StringRequest(Request.Method.POST, jsonUrl, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				MyVolley.getRequestQueue().cancelAll("actives");
				Message msg = new Message();
				msg.obj = response;
				msg.what = 3;
				dataHandler.sendMessage(msg);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				try {
					if (sp.getString("id_member") != null && !sp.getString("id_member").equals("")) {
						jsondata.put("id_member", Des.encryptDES(sp.getString("id_member")));
					} else {
						jsondata.put("id_member", "");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		postRequest.setTag("actives");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	static class ViewHolder {
		public ImageView logoImage;
		public CustomButtonTextView add_guanzhu;
		public View view;
		public CustomTextView distance;
		public CustomTextView marketname;
		public CustomTextView deadline;
	}

	/**
	 * Shows the switch prompt. "稍后关注" only closes the dialog. "确定关注" unfollows the current market
	 * and then follows the tapped one.
	 */
	public void exites(String mess) {
		if (context != null) {
			CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);

			builder.setTitle("提示");
			builder.setMessage(mess);
			builder.setPositiveButton("稍后关注", new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.setNegativeButton("确定关注", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Marks only the first item that has "1" as unfollowed, then stops.
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getIs_attention().equals("1")) {
							list.get(i).setIs_attention("2");
							break;
						}
					}
					notifyDataSetChanged();
					getJsonPostss();
					// The delAttention response is delivered through the main-thread queue after
					// this click handler returns. By the time case 3 reads flag, it is already
					// "1".
					flag = "1";
				}
			});
			builder.create().show();
		}
	}

	/**
	 * Builds a rounded rectangle with a 3-pixel white border and a 10-pixel corner radius, filled
	 * from the colour string. Color.parseColor throws IllegalArgumentException for an unparseable
	 * string.
	 */
	public void chageview(String color, View view) {
		int strokeWidth = 3; // 边框宽度
		int roundRadius = 10; // 圆角半径
		int strokeColor = Color.parseColor("#ffffffff");// 边框颜色
		int fillColor = Color.parseColor(color);// 内部填充颜色

		GradientDrawable gd = new GradientDrawable();// 创建drawable
		gd.setColor(fillColor);
		gd.setCornerRadius(roundRadius);
		gd.setStroke(strokeWidth, strokeColor);
		view.setBackgroundDrawable(gd);
	}

	/**
	 * Rows whose flag converts to the same value through AppTools.getTimes share one sticky
	 * header. Long.valueOf throws if that value is not a number.
	 */
	@Override
	public long getHeaderId(int position) {
		return Long.valueOf(AppTools.getTimes(list.get(position).getFlag()));
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		TabViewHolder tabholder;
		if (convertView == null) {
			tabholder = new TabViewHolder();
			convertView = flater.inflate(R.layout.activity_nearby_supermarket_title, null);
			tabholder.container = (LinearLayout) convertView.findViewById(R.id.show_fei);
			convertView.setTag(tabholder);
		} else {
			tabholder = (TabViewHolder) convertView.getTag();
		}

		// The header container is hidden for one fixed flag string and shown for every other
		// value.
		if (list != null) {
			MarketActivityVO info = list.get(position);
			if (info.getFlag().equals("2014年08月14日")) {
				tabholder.container.setVisibility(View.GONE);
			} else {
				tabholder.container.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	class TabViewHolder {
		private LinearLayout container;
	}

	/**
	 * Replaces any earlier listener. Passing null turns off the result callbacks.
	 */
	public void registerListener(Listener listener) {
		mListener = listener;
	}
}
