/*
 * Shows a list of image file paths as rows of camera_ticket_item, each with its 1-based number and
 * the file decoded into the CaImageView background. Every row's image is sized to the screen width
 * by the screen height minus bottom_height, both taken from Constant.ConValue. The file is decoded
 * again on each getView call, including when a recycled row is rebound. The measure callback
 * registered at inflation writes each measured size into the one mPoint shared by all rows, so it
 * holds the latest measurement from any row.
 */
package com.cytalin.pailifan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.constant.Constant;
import com.cytalin.pailifan.view.CaImageView;

import java.lang.ref.SoftReference;
import java.util.List;

public class CameraAdapter extends BaseAdapter {
	private LayoutInflater flater;
	private Context context;
	public List<String> list;
	private ImageView mImage; 
	private SoftReference<Bitmap> bitmapS;
	/**
	 * Shared by every row; it is updated by the measure callback set in getView.
	 */
	private Point mPoint = new Point(0, 0);
	int bottom_height;
	public CameraAdapter(Context context, List<String> list,int bottom_height) {
		this.context = context;
		this.list = list;
		this.bottom_height = bottom_height;
		this.flater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = flater.inflate(R.layout.camera_ticket_item, null);
			holder.camera_image = (CaImageView) convertView.findViewById(R.id.ticket_item_image);
			holder.camera_number = (TextView) convertView.findViewById(R.id.ticket_show_number);
			holder.camera_image.setOnMeasureListener(new CaImageView.OnMeasureListener() {
	            @Override
	            public void onMeasureSize(int width, int height) {
	                mPoint.set(width, height);
	            }
	        });
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		{
			
			// Built on each bind from the current Constant.ConValue screen size; for example a
			// 1080 by 1920 screen with bottom_height 200 gives an image of 1080 by 1720.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Constant.ConValue.screenWidth, Constant.ConValue.screenHeight-bottom_height);
			holder.camera_image.setLayoutParams(lp);
			
			if (list != null && list.get(position) != null) {
				final String path = list.get(position);
				// The tag holds the path now shown and changes when a recycled view is rebound.
				holder.camera_image.setTag(path);
				// Positions are 0-based, so the first row shows "1".
				holder.camera_number.setText(String.valueOf(position+1));
				BitmapFactory.Options options = new BitmapFactory.Options(); 
				options.inJustDecodeBounds = false;    
			    // Decode at a third of the original size
				options.inSampleSize = 3;
				// decodeFile returns null when the path cannot be decoded, and the BitmapDrawable
				// is then created without a bitmap.
				Bitmap mBitmap = BitmapFactory.decodeFile(path, options);
				holder.camera_image.setBackgroundDrawable(new BitmapDrawable(mBitmap));
			}

		}
		return convertView;
	}

	static class ViewHolder {
		public CaImageView camera_image;
		public TextView camera_number;
	}
}
