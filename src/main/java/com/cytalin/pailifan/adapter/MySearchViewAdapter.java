package com.cytalin.pailifan.adapter;

import android.content.Context;

import com.cytalin.pailifan.bean.SearchTypeVO;

import java.util.List;

/**
 * Keyword grid adapter of the brand search screen; same rows as TodaySearchViewAdapter.
 */
public class MySearchViewAdapter extends TodaySearchViewAdapter {

	public MySearchViewAdapter(Context context, List<SearchTypeVO> lists) {
		super(context, lists);
	}
}
