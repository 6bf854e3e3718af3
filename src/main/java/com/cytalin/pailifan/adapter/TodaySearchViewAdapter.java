/*
 * Shows each SearchTypeVO's type name as one text row, reusing recycled views through a
 * single-field holder. The list passed in is kept as mLists and read directly by getCount and
 * getView.
 */
package com.cytalin.pailifan.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.bean.SearchTypeVO;
import com.cytalin.pailifan.view.CustomTextView;

import java.util.List;

public class TodaySearchViewAdapter extends BaseAdapter {
	private Context mContext;

	public List<SearchTypeVO> mLists;
	private LayoutInflater mInflater;
	int w;
	public boolean flag = false;
	int i = 0;

	public TodaySearchViewAdapter(Context pContext, List<SearchTypeVO> lists) {
		mContext = pContext;
		// Casts the context to Activity to read the display width, so the adapter must be built
		// with an Activity context.
		w = ((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getWidth();
		mInflater = LayoutInflater.from(mContext);
		mLists = lists;
	}

	@Override
	public int getCount() {
		// mLists must be non-null here.
		return mLists.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.layout_sub_item, null);
			holder.upload = (CustomTextView) convertView
					.findViewById(R.id.name1);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		SearchTypeVO vo = mLists.get(position);
		// A null or empty name sets empty text so a recycled view does not keep the previous row's
		// name.
		if (vo.getTypename() != null && !vo.getTypename().equals("")) {
			holder.upload.setText(vo.getTypename());
		} else {
			holder.upload.setText("");
		}
		return convertView;
	}

	static class Holder {
		CustomTextView upload;
	}
}
