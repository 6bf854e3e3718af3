/*
 * Lets the user pick a province from the list returned by RegionDAO.getProvencesOrCity(1), or
 * accept the city saved under the "cityname" preference. onCreate uses that saved value to set up
 * the header, then binds the shared regionInfo list to the inner adapter. Tapping a province
 * registers this activity with ScreenManagers and opens CityChooseActivity with that province's id
 * and name. Tapping the header saves its text under "address01" and closes the screen.
 */
package com.cytalin.pailifan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.RegionInfo;
import com.cytalin.pailifan.dao.RegionDAO;
import com.cytalin.pailifan.utils.ScreenManagers;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;
import com.cytalin.pailifan.view.CustomTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ProvincesChooseActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private ArrayList<RegionInfo> regionInfo;
	private CustomTextView cityname;
	private ImageView point_iv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_provinces);
		regionInfo = (ArrayList<RegionInfo>) RegionDAO.getProvencesOrCity(1);
		cityname = (CustomTextView) findViewById(R.id.cityname);
		point_iv=(ImageView) findViewById(R.id.point_iv);
		
		String name =  SharedPreferencesUtils.getStringValue(ProvincesChooseActivity.this, "cityname");
		// A null or empty saved name means there is no location, so the header is disabled; a
		// disabled view does not fire onClick, so the failure message can never be saved as an
		// address.
		if(name != null && !"".equals(name)){
			point_iv.setBackgroundResource(R.drawable.dingwei_ok);
			cityname.setEnabled(true);
			cityname.setText(""+name);
		} else {
			cityname.setEnabled(false);
			point_iv.setBackgroundResource(R.drawable.dingwei_error);
			cityname.setText("定位失败,无法获取您的位置信息");
		}
		
		cityname.setOnClickListener(this);
		ListView mListView = (ListView) findViewById(R.id.provinces);
		mListView.setAdapter(new ProvincesAdapter());
		mListView.setOnItemClickListener(this);
	}
	
	public void back(View v){
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ScreenManagers.getScreenManager().addActivity(this);
		Intent mIntent = new Intent( getApplicationContext(),CityChooseActivity.class);
		// The position indexes regionInfo directly, which is the same list the adapter counts and
		// renders, so rows line up with the DAO's order.
		mIntent.putExtra("id", regionInfo.get(position).getId());
		mIntent.putExtra("provinces", regionInfo.get(position).getName());
		startActivity(mIntent);
	}

	//点击当前定位城市,保存为地址并返回
	@Override
	public void onClick(View v) {
		// Reached only when the header is enabled, so the saved text is the stored city name.
		SharedPreferencesUtils.putString(ProvincesChooseActivity.this,"address01", cityname.getText().toString());
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The same page label is used in onPageStart and onPageEnd so the analytics page timing
		// pairs up.
		MobclickAgent.onPageStart("选择地区");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("选择地区");
	}

	class ProvincesAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return regionInfo.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return placeholders; onItemClick reads regionInfo by position
			// and does not use them.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * One holder field is shared by every getView call and overwritten on each call, so it is
		 * valid only during the current call.
		 */
		private ViewHolder mHolder;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows carry their holder in the tag, so findViewById runs only when a new
			// row is inflated.
			if(convertView==null){
				convertView = View.inflate(getApplicationContext(), R.layout.provinces_city, null);
				mHolder = new ViewHolder();
				mHolder.provinces = (TextView) convertView.findViewById(R.id.pro_city);
				convertView.setTag(mHolder);
			}else{
				mHolder = (ViewHolder) convertView.getTag();
			}
			mHolder.provinces.setText(regionInfo.get(position).getName());
			return convertView;
		}
		
		class ViewHolder{
			public TextView provinces;
		}
	}
}
