/*
 * Shows PicVO images as one image per row, sizing each image from the stored screen dimensions
 * before loading it through MyImageLoader. A placeholder drawable is shown both while loading and
 * for entries with no save path. The list is public and read directly by getCount and getView.
 */
package com.cytalin.pailifan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.bean.PicVO;
import com.cytalin.pailifan.constant.Constant;
import com.cytalin.pailifan.utils.MyImageLoader;

import java.util.List;

import org.json.JSONObject;

public class UploadPicAdapter extends BaseAdapter {

	private LayoutInflater flater;

	public List<PicVO> list;

	Context mContext;

	int width, heights;

	private JSONObject marketobj;

	public UploadPicAdapter(Context context, List<PicVO> list) {
		this.list = list;
		this.mContext = context;
		this.flater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// list must be non-null here.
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
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = flater.inflate(R.layout.upload_ticket_item, null);
			holder.logoImage = (ImageView) convertView
					.findViewById(R.id.upload_item_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null) {
			final PicVO coupon = list.get(position);
			// Rows with an empty save path skip sizing and loading and show the placeholder.
			if (coupon.getSavepath() != null && !coupon.getSavepath().equals("")) {
				// The layout params are cast to RelativeLayout params, so the image's parent in
				// upload_ticket_item must be a RelativeLayout.
				android.widget.RelativeLayout.LayoutParams pa = (android.widget.RelativeLayout.LayoutParams) holder.logoImage
						.getLayoutParams();
				// Width leaves 40 pixels of the screen width; height leaves 30 pixels on screens
				// taller than 960, else 200. For example, a 1280-high screen gives 1250 and an
				// 800-high screen gives 600.
				pa.width = Constant.ConValue.screenWidth - 40;
				if (Constant.ConValue.screenHeight > 960) {
					pa.height = Constant.ConValue.screenHeight - 30;
				} else {
					pa.height = Constant.ConValue.screenHeight - 200;
				}
				// Extra margins apply only when activ_type is "1" and there is exactly one
				// picture; activ_type must be non-null here.
				if (coupon.getActiv_type().equals("1") && list.size() == 1) {
					pa.setMargins(10, 30, 10, 10);
				}
				holder.logoImage.setLayoutParams(pa);
				String photo = coupon.getSavepath();
				// upload_pic is passed as the placeholder while the saved image loads.
				MyImageLoader.instance().listLoaderImages(photo,
						holder.logoImage, R.drawable.upload_pic);
			} else {
				holder.logoImage.setImageResource(R.drawable.upload_pic);
			}

		}
		return convertView;
	}

	/**
	 * Holder caching the single image view of an upload_ticket_item row.
	 */
	static class ViewHolder {
		public ImageView logoImage;
	}

	class TabViewHolder {
		private RelativeLayout container;

	}
}
