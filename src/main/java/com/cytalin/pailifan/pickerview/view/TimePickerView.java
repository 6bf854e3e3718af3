/*
 * Shows a year-month-day picker in the base picker's content area. The constructor inflates the
 * wheels, routes both buttons through one click handler and starts the wheels at today's date.
 * setTime moves the wheels, setCyclic turns on wrap-around, and the registered listener receives
 * the chosen Date when confirm is tapped.
 */
package com.cytalin.pailifan.pickerview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.cytalin.pailifan.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期选择器：取消 / 确定栏下的年、月、日滚轮
 */
public class TimePickerView extends BasePickerView {

	public enum Type {
		YEAR_MONTH_DAY
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	private final WheelTime wheelTime;
	private OnTimeSelectListener timeSelectListener;

	public TimePickerView(Context context, Type type) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pickerview_time, contentContainer);
		wheelTime = new WheelTime(findViewById(R.id.timepicker));
		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only confirm reports a date, and only when a listener is set; both buttons close
				// the picker afterwards.
				if (v.getId() == R.id.btnSubmit && timeSelectListener != null) {
					timeSelectListener.onTimeSelect(wheelTime.getTime());
				}
				dismiss();
			}
		};
		findViewById(R.id.btnSubmit).setOnClickListener(onClick);
		findViewById(R.id.btnCancel).setOnClickListener(onClick);
		setTime(new Date());
	}

	public void setTime(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar months are 0-based, which matches WheelTime's month index, so no shift is
		// needed here.
		wheelTime.setPicker(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	public void setCyclic(boolean cyclic) {
		wheelTime.setCyclic(cyclic);
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		timeSelectListener = listener;
	}
}
