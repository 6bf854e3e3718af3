/*
 * Lists selectable bank entries, each row with a logo, a bank name and a check mark. The check
 * mark is shown only on the entry whose id_bank equals the id given at construction. Rows are
 * recycled through a ViewHolder kept in the view tag, and logos are loaded through MyImageLoader.
 */
package com.cytalin.pailifan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.bean.SelectBrankVO;
import com.cytalin.pailifan.utils.MyImageLoader;
import com.cytalin.pailifan.view.CustomTextView;

import java.util.List;

/**
 * 选择银行卡  适配器
 */
public class SelectBrankAdapter extends BaseAdapter {

	private LayoutInflater flater;//转换布局的变量
	public List<SelectBrankVO> list;//返回的集合
	/**
	 * Compared with equals against each row's id, so it must be non-null; a value that matches no
	 * entry leaves every check mark hidden.
	 */
	public String id_bank;//ID
	private Context context;//上下文
	
	public SelectBrankAdapter(Context context,List<SelectBrankVO> list,String id_bank) {
		super();
		this.context = context;
		this.list = list;
		this.id_bank = id_bank;
		flater = LayoutInflater.from(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
		
		if(convertView == null){
			holder = new ViewHolder();
			convertView = flater.inflate(R.layout.selectbrank_item_view, null);
			holder.logoImage = (ImageView) convertView.findViewById(R.id.couponitem);//logo
			holder.brankname = (CustomTextView) convertView.findViewById(R.id.brank_name);//银行名
			holder.row_image = (ImageView) convertView.findViewById(R.id.row_image);//选择的对号     
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Visibility is set in both branches, so a recycled view never carries the previous row's
		// check mark.
		if(id_bank.equals(list.get(position).getId_bank())){
			holder.row_image.setVisibility(View.VISIBLE);//显示对号图标
		}else{
			holder.row_image.setVisibility(View.GONE);//隐藏本图
		}
		
		// Only a non-empty name is written; otherwise the view keeps whatever text it had.
		if(list.get(position).getBank_name() != null && !list.get(position).getBank_name().equals("")){
			holder.brankname.setText(list.get(position).getBank_name());//银行名
		}
		
		String photo= list.get(position).getLogo();//设置银行LOGO
		
		// The logo follows the same rule: without a URL the image view is left as it was.
		if (photo != null && !photo.equals("")) {
			MyImageLoader.instance().listLoaderImages(photo,holder.logoImage,0);
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		public ImageView logoImage;//logo
		public CustomTextView brankname;//银行名
		public ImageView row_image;//选择的对号图标
	}
}
