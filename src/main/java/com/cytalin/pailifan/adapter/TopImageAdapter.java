/*
 * Lays out image files from a list of file paths as fixed-height rows, leaving out the first path.
 * Each row decodes its bitmap from disk while binding and labels it with its one-based position in
 * the full path list.
 */
package com.cytalin.pailifan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytalin.pailifan.R;

import java.util.List;

public class TopImageAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> toppath;
	int height;
	/**
	 * Shared holder field, reassigned on each getView call to the holder of the row being bound.
	 */
	ViewHolder holder = null;

	public TopImageAdapter(List<String> toppath, Context mContext,
			int height) {
		this.mContext = mContext;
		this.toppath = toppath;
		this.height = height;
	}

	// The first path is skipped, so one item fewer than paths is shown
	public int getCount() {
		// With 3 paths getCount returns 2; with 0 or 1 path it returns 0.
		int num = 0;
		if (toppath.size() > 0 && toppath.size() != 1) {
			num = toppath.size() - 1;
		}
		return num;
	}

	public Object getItem(int position) {

		return null;
	}

	public long getItemId(int position) {

		return 0;
	}

	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			holder = new ViewHolder();

			// Each new row gets the row height passed to the constructor and full parent width.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, height);

			convertView = View.inflate(mContext, R.layout.topimageadapter, null);
			convertView.setLayoutParams(params);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.numbers = (TextView) convertView.findViewById(R.id.numbers);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		if (position < toppath.size()) {

			// Row position maps to path position+1, so row 0 decodes the second path and is
			// labelled "2".
			Bitmap mBitmap = BitmapFactory
					.decodeFile(toppath.get(position + 1));
			holder.iv.setBackgroundDrawable(new BitmapDrawable(mBitmap));
			holder.numbers.setVisibility(View.VISIBLE);
			holder.numbers.setText("" + (position + 2));
		}

		return convertView;
	}

	static class ViewHolder {

		public ImageView iv;
		public TextView numbers;

	}
}
