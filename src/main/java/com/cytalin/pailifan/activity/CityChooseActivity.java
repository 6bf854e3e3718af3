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
 * Cities of the province chosen in ProvincesChooseActivity (extras "id", "provinces"); a pick is
 * saved as "address01" for UserInfoActivity and closes this screen and the province list.
 */
public class CityChooseActivity extends Activity implements AdapterView.OnItemClickListener {

	private List<RegionInfo> citys;
	private String provinces;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		provinces = getIntent().getStringExtra("provinces");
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
		SharedPreferencesUtils.putString(this, "address01", provinces + " " + citys.get(position).getName());
		ScreenManagers.getScreenManager().addActivity(this);
		ScreenManagers.getScreenManager().exit();
	}
}
