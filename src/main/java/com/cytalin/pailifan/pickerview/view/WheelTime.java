/*
 * Drives three numeric wheels for year, month and day, and keeps the day wheel's range equal to
 * the length of the selected month. A year or month selection rebuilds the day wheel through
 * updateDays, and getTime turns the three positions back into a Date.
 */
package com.cytalin.pailifan.pickerview.view;

import android.view.View;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.pickerview.adapter.NumericWheelAdapter;
import com.cytalin.pailifan.pickerview.lib.WheelView;
import com.cytalin.pailifan.pickerview.listener.OnItemSelectedListener;

import java.util.Calendar;
import java.util.Date;

/**
 * 年、月、日滚轮；日滚轮随当月天数变化
 */
public class WheelTime {
	public static final int START_YEAR = 1900, END_YEAR = 2100;
	private final WheelView year, month, day;

	public WheelTime(View view) {
		year = (WheelView) view.findViewById(R.id.year);
		month = (WheelView) view.findViewById(R.id.month);
		day = (WheelView) view.findViewById(R.id.day);
		year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		year.setLabel("年");
		month.setAdapter(new NumericWheelAdapter(1, 12));
		month.setLabel("月");
		day.setLabel("日");
		OnItemSelectedListener listener = new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				updateDays();
			}
		};
		year.setOnItemSelectedListener(listener);
		month.setOnItemSelectedListener(listener);
	}

	/** month 从 0 开始，与 Calendar 相同 */
	public void setPicker(int y, int m, int d) {
		// Wheel positions are offsets: year index 0 is START_YEAR and month index 0 is January, so
		// 2024 sits at index 124.
		year.setCurrentItem(y - START_YEAR);
		month.setCurrentItem(m);
		// The days are rebuilt before the day is placed, so the day wheel already holds the target
		// month's range.
		updateDays();
		day.setCurrentItem(d - 1);
	}

	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(START_YEAR + year.getCurrentItem(), month.getCurrentItem(), 1);
		int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// There is no adapter yet on the first call, so the index starts at 0. The old index is
		// capped at max - 1, so a 31st picked before switching to February 2024 (max 29) lands on
		// index 28, the 29th.
		int current = day.getAdapter() == null ? 0 : day.getCurrentItem();
		day.setAdapter(new NumericWheelAdapter(1, max));
		day.setCurrentItem(Math.min(current, max - 1));
	}

	public void setCyclic(boolean cyclic) {
		year.setCyclic(cyclic);
		month.setCyclic(cyclic);
		day.setCyclic(cyclic);
	}

	public Date getTime() {
		Calendar c = Calendar.getInstance();
		// Clearing first drops the current time of day, so the result is midnight of the picked
		// date.
		c.clear();
		c.set(START_YEAR + year.getCurrentItem(), month.getCurrentItem(), day.getCurrentItem() + 1);
		return c.getTime();
	}
}
