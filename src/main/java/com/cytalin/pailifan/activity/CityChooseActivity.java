/*
 * Lists the cities whose parent_id matches the "id" extra and titles the page with the "provinces"
 * extra. Tapping a city saves the province and city under the "address01" preference and then
 * closes the chooser pages through the screen manager. The city list and the displayed names are
 * built in the same order, so a list position indexes both.
 */
package com.cytalin.pailifan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.RegionInfo;
import com.cytalin.pailifan.dao.RegionDAO;
import com.cytalin.pailifan.utils.ScreenManagers;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * ProvincesChooseActivity 所选省份的城市（extras "id"、"provinces"）；选中的城市存为
 * "address01" 供 UserInfoActivity 使用，并关闭本页和省份列表
 */
public class CityChooseActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Kept after onCreate so that onItemClick can map a tapped position back to its RegionInfo.
	 */
	private List<RegionInfo> citys;
	private String provinces;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		provinces = getIntent().getStringExtra("provinces");
		// A missing "id" extra falls back to 0, which lists only rows whose parent_id is 0, if
		// there are any.
		citys = RegionDAO.getCitys(getIntent().getIntExtra("id", 0));
		((TextView) findViewById(R.id.title)).setText(provinces);
		List<String> names = new ArrayList<String>();
		for (RegionInfo info : citys) {
			names.add(info.getName());
		}
		ListView mListView = (ListView) findViewById(R.id.citys);
		mListView.setAdapter(new ArrayAdapter<String>(this, R.layout.provinces_city, R.id.pro_city, names));
		mListView.setOnItemClickListener(this);
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The saved value joins province and city with one space, for example "浙江" and "杭州" become
		// "浙江 杭州".
		SharedPreferencesUtils.putString(this, "address01", provinces + " " + citys.get(position).getName());
		// This page is registered with the screen manager only here, just before exit(), so that
		// exit() also covers it.
		ScreenManagers.getScreenManager().addActivity(this);
		ScreenManagers.getScreenManager().exit();
	}
}
