/*
 * Keyword grid adapter for the brand search page. It adds nothing to its parent adapter and only
 * passes the context and the list through.
 */
package com.cytalin.pailifan.adapter;

import android.content.Context;

import com.cytalin.pailifan.bean.SearchTypeVO;

import java.util.List;

/**
 * 品牌搜索页的关键词网格适配器，行与 TodaySearchViewAdapter 相同
 */
public class MySearchViewAdapter extends TodaySearchViewAdapter {

	public MySearchViewAdapter(Context context, List<SearchTypeVO> lists) {
		super(context, lists);
	}
}
