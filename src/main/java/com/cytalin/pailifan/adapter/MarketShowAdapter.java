/*
 * Binds one market's products into list rows and can post an "add to list" action for a product to
 * the server. The constructor takes the product list and market from a map under the keys
 * "products" and "market". getView recycles row views through a holder kept in the view tag and
 * fills in the name, the struck-through original price, the special price and the logo. It also
 * reads TodayFragment's static page counters to decide whether to show the bottom divider.
 * addlistData does not depend on binding: it builds a Volley POST whose form body is produced in
 * getParams and queues it on the application-wide request queue.
 */
package com.cytalin.pailifan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cytalin.pailifan.R;
import com.cytalin.pailifan.bean.MarketVO;
import com.cytalin.pailifan.bean.ProduceVO;
import com.cytalin.pailifan.constant.Constant;
import com.cytalin.pailifan.db.DBManager;
import com.cytalin.pailifan.fragment.TodayFragment;
import com.cytalin.pailifan.globalapplication.SuperMarketApplication;
import com.cytalin.pailifan.utils.FileIO;
import com.cytalin.pailifan.utils.SpUtil;
import com.cytalin.pailifan.view.CustomTextView;
import com.lidroid.xutils.BitmapUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketShowAdapter extends BaseAdapter {
	Context mContext;
	long startTime;
	private LayoutInflater flater;  
	MarketVO market;
	public List<ProduceVO> list ;
	private MarketSaleListener mListener = null;
	com.cytalin.pailifan.utils.SpUtil sp;
	RequestQueue requestQueue;
	/**
	 * The map must hold the product list under "products". If that key is missing, list stays null
	 * and getCount will throw.
	 */
	public MarketShowAdapter(Context context,Map map) {
        this.market=(MarketVO) map.get("market");
        this.list=(List<ProduceVO>) map.get("products");
        this.mContext=context;
        flater=LayoutInflater.from(context);
        sp = new SpUtil(mContext);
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
	
	class ViewHolder1 {
		public CustomTextView proname;
		public ImageView addlist1;
		public CustomTextView unit;
		public CustomTextView rawprice;
		public ImageView logoImage;
		public CustomTextView price;
		public View v_line;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type=getItemViewType(position);
		ViewHolder1 holder;
		// Child views are looked up only when a row is freshly inflated. Recycled rows reuse the
		// holder stored in the tag, so every value set below overwrites what the previous row
		// showed.
		if (convertView == null) {
			holder = new ViewHolder1();
			convertView = flater.inflate(R.layout.market_show_item, null);
			holder.logoImage = (ImageView) convertView
					.findViewById(R.id.producelogo);
			holder.proname = (CustomTextView) convertView
					.findViewById(R.id.proname);
			holder.rawprice = (CustomTextView) convertView
					.findViewById(R.id.rawprice);
			holder.price = (CustomTextView) convertView
					.findViewById(R.id.price);

			holder.addlist1 = (ImageView) convertView
					.findViewById(R.id.addlist1);
			holder.v_line = convertView
					.findViewById(R.id.v_line);
			
			convertView.setTag(holder);
		} else
			holder = (ViewHolder1) convertView.getTag();
		
		ProduceVO vo = list.get(position);
		if (vo != null) {
			// Stores the row index on the add button. It is rewritten on every bind because a
			// recycled row still carries the index of the row it showed before.
			holder.addlist1.setTag(position);
			DBManager dbmanager = DBManager.getDBManager(mContext);
			int num = dbmanager.getProduceCountById(vo.getProid());
			// Names longer than 23 characters are cut to their first 23 and given an ellipsis, so
			// a 30-character name shows 23 characters followed by "...".
			if(vo.getPname().length()>23){
				String name=vo.getPname().substring(0, 23);
				holder.proname.setText(name+"...");
			}else{
			   holder.proname.setText(vo.getPname());
			}
			if (vo.getRawprice()!=null&&!vo.getRawprice().equals("")) {
				holder.rawprice.setVisibility(View.VISIBLE);
				holder.rawprice.setText("原价:"+vo.getRawprice()+vo.getUnit());
				// setFlags replaces the paint's flags with strike-through alone, so the original
				// price is drawn crossed out.
				TextPaint tp=holder.rawprice.getPaint();
				tp.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			}else {
				// GONE rather than INVISIBLE, so the row collapses instead of leaving a blank gap.
				holder.rawprice.setVisibility(View.GONE);
			}
			if (vo.getPrice()!=null&&!vo.getPrice().equals("")) {
				// The unit is appended only when it is present. A price with an empty unit shows
				// just the number after the label.
				if(vo.getUnit()!=null&&!vo.getUnit().equals(""))
				   holder.price.setText("特价:"+vo.getPrice()+vo.getUnit());
				else
					holder.price.setText("特价:"+vo.getPrice());
			}else {
				holder.price.setText("");
			}
			  String photo=vo.getLogo();
			  // A non-empty logo string is handed to xUtils BitmapUtils to load into the view.
			  // Otherwise the bundled default logo is decoded and set directly.
			  if(photo!=null&&!photo.equals("")){
				BitmapUtils bitmapUtils = new BitmapUtils(mContext);  
				bitmapUtils.display(holder.logoImage, photo);
			}else{
				Bitmap bm = BitmapFactory.decodeResource(FileIO
						.getContext().getResources(),
						R.drawable.suermarket_logo_default);
				holder.logoImage.setImageBitmap(bm);
			}
		}
		// The divider is managed only when TodayFragment's current page equals its page count,
		// that is, on the final page. There it appears under the last row alone.
		if(TodayFragment.page==TodayFragment.pagecount){
			if(position==list.size()-1){
				holder.v_line.setVisibility(View.VISIBLE);
			}else{
				holder.v_line.setVisibility(View.GONE);
			}
		}
		return convertView;
	}	
	
	/**
	 * Callback type taking an int sale count. registerListener keeps one listener, and a second
	 * registration replaces the first.
	 */
	public static interface MarketSaleListener {
		public abstract void getSaleNum(int num);
	}

	public void registerListener(MarketSaleListener listener) {
		mListener = listener;
	}
	

	
	/**
	 * The success callback ignores the response body. Only an error produces feedback, as a short
	 * toast.
	 */
	public void addlistData(final ProduceVO produce){
		requestQueue = SuperMarketApplication.getInstance().getRequestQueue();
		   String url =Constant.ConValue.PATH+"action"+"/";
		   StringRequest postRequest = new StringRequest(Request.Method.POST, url,
		        new Response.Listener<String>() {
		            @Override
		            public void onResponse(String response) {
		            	
		            }
		        }, new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {			                
		            	Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
		            }
		        }) {
		            @Override
		            protected Map<String, String> getParams() {
		            	Map<String, String> params = new HashMap<String, String>();
		            	JSONObject jsondata=new JSONObject();
		            	// The whole JSON object goes out as one form field named "json". If a put
		            	// throws, the exception is printed and the fields added so far are still
		            	// sent.
		            	try {
		            		jsondata.put("id_value", produce.getProid());
		            		jsondata.put("id_type", "2");
		            		jsondata.put("attach", "添加清单");
		            		// A missing or empty stored CITYID sends an empty city string rather
		            		// than leaving the key out.
		            		if(sp.getString("CITYID")!=null&&!sp.getString("CITYID").equals(""))
		            		   jsondata.put("city", sp.getString("CITYID"));
		            		else
		            			jsondata.put("city", "");
		            		String uuid=Constant.getLocaldeviceId(mContext);
		            		jsondata.put("serialno", uuid);
		            	} catch (JSONException e) {
							e.printStackTrace();
						}
						params.put("json", jsondata.toString());
		                return params;
		            }
		        };
		 // Timeout, retry count and backoff multiplier all come from Constant.ConValue, in
		 // DefaultRetryPolicy's argument order.
		 postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
		                Constant.ConValue.ORDER_TIME));
		 requestQueue.add(postRequest);
	}

}
