/*
 * Shows a list of bank cards, each with a logo, a background image, the bank name, the card number
 * and a coloured rounded panel. Every row's delete button shares one click listener, which reads
 * the row index from the button tag and passes that card's account id to the single registered
 * Listener. showDeleteBtn flips the shared isshow flag, turning delete mode on or off for every
 * row at once.
 */
package com.cytalin.pailifan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.bean.BrankVO;
import com.cytalin.pailifan.utils.MyImageLoader;
import com.cytalin.pailifan.view.CustomTextView;

import java.util.List;

public class MyBrankAdapter extends BaseAdapter {

	private Context context;
	public List<BrankVO> list;
	private LayoutInflater flater;


	public MyBrankAdapter(Context context, List<BrankVO> list) {
		this.context = context;
		this.list = list;
		flater=LayoutInflater.from(context);
	}

	  public boolean isshow=false;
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

	static class ViewHolder {
		public ImageView bg_co;
		public Button delete;
		public ImageView logoImage;
		public ImageView bgImage;
		public CustomTextView brankno;
		public CustomTextView brankname;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A holder is created on every call, but for recycled views it is replaced by the one
		// stored in the tag.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = flater.inflate(R.layout.brank_item_view, null);
			holder.logoImage = (ImageView) convertView.findViewById(R.id.bankitem);
			holder.bgImage=(ImageView) convertView.findViewById(R.id.brank_bg_item);
			holder.brankname=(CustomTextView) convertView.findViewById(R.id.brank_name);
			holder.brankno=(CustomTextView) convertView.findViewById(R.id.brank_number);
			holder.delete = (Button) convertView.findViewById(R.id.delete_btn);
			holder.bg_co = (ImageView) convertView.findViewById(R.id.bg_co);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Re-tagging with the position on every bind lets the shared delAction map a click back to
		// the row the button currently shows.
		holder.delete.setTag(position);
		holder.delete.setOnClickListener(delAction);
		if(list!=null){
			BrankVO vo=list.get(position);
			if(vo.getBank_branch()!=null&&!vo.getBank_branch().equals(""))
			    holder.brankname.setText(vo.getBank_name());
			String photo=vo.getLogo();
			if(photo!=null&&!photo.equals("")){
				MyImageLoader.instance().listLoaderImages(photo, holder.logoImage,0);
			}
			String bg_photo=vo.getBg_logo();
			// The background image is requested even when its string is null or empty, whereas the
			// logo is skipped in that case.
			MyImageLoader.instance().listLoaderImages(bg_photo, holder.bgImage,0);
			if(vo.getBank_cardno()!=null&&!vo.getBank_cardno().equals(""))
			    holder.brankno.setText(vo.getBank_cardno());
			// chageview passes the colour string to Color.parseColor, which throws
			// IllegalArgumentException on a string it cannot parse, such as one without a leading
			// '#'.
			if(vo.getBg_color()!=null&&!vo.getBg_color().equals(""))
			   chageview(vo.getBg_color(),holder.bg_co);
			if(isshow){
				holder.delete.setVisibility(View.VISIBLE);
			}else{
				holder.delete.setVisibility(View.GONE);
			}
		}
		
		return convertView;
		
	}

	private View.OnClickListener delAction = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the Integer set in getView. The card at that index supplies the account
			// id, and nothing happens if no listener is registered.
			int index = (Integer) v.getTag();
			if(list!=null){
				BrankVO vo = list.get(index); 
				if(mListener!=null)
				{
					mListener.showDelete(vo.getId_account());
				}	
			}
		}
	};
	
	private Listener mListener = null;
	
	public static interface Listener
	{
		public abstract void showDelete(String id_account );
	}

	public void registerListener(Listener listener)
	{
		mListener = listener;
	}
	
	/**
	 * notifyDataSetChanged only schedules a rebind. The rows are redrawn in a later layout pass,
	 * after isshow has been flipped, so they show the new state.
	 */
	public void showDeleteBtn() {
		if(isshow){
			notifyDataSetChanged();
			isshow=false;
		}else{
			notifyDataSetChanged();
			isshow=true;
		}
	}
	
	/**
	 * Builds a rounded panel: the given fill colour, a 3-pixel opaque white stroke, and radius 15
	 * on all four corners (the eight values are the x and y radius for each corner).
	 */
	public void chageview(String color,ImageView view)
	{
		int strokeWidth=3;
		int strokeColor = Color.parseColor("#ffffffff");
		int fillColor = Color.parseColor(color);
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(fillColor);
		float []f={15,15,15,15,15,15,15,15};
		gd.setCornerRadii(f);
		gd.setStroke(strokeWidth, strokeColor);
		view.setBackgroundDrawable(gd);
	}

}
