/*
 * Builds a four-page swipe guide. Each page layout is inflated once into a list, and a
 * PagerAdapter attaches and detaches those same View instances as the pager asks for them. A
 * button on the last page opens the main screen and finishes the guide, so pressing back from the
 * main screen does not return to it.
 */
package com.cytalin.pailifan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cytalin.pailifan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动的功能引导页（LoadingActivity 已记下 isFirst=false）
 */
public class GuideActivity extends Activity {

	private ViewPager viewPager;
	/**
	 * Holds the inflated pages for the whole life of the activity, so a page keeps its view state
	 * when the pager detaches and later reattaches it.
	 */
	private final List<View> pages = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_guide);
		LayoutInflater inflater = LayoutInflater.from(this);
		int[] layouts = { R.layout.new_one, R.layout.new_two, R.layout.new_three, R.layout.new_fore };
		for (int layout : layouts) {
			pages.add(inflater.inflate(layout, null));
		}
		// 最后一页的"立即体验"
		pages.get(pages.size() - 1).findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, MainActivity.class));
				// Finishing removes the guide from the back stack once the main screen has
				// started.
				finish();
			}
		});
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page View itself as the key, so an identity
				// comparison is enough here.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = pages.get(position);
				// A page must not already have a parent when it is added. destroyItem removes it
				// again before the pager needs it once more.
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}
}
