package com.cytalin.pailifan.bean;

import java.io.Serializable;

/** 商品 */
public class ProduceVO implements Serializable {
	private String logo;
	private String pname;
	private String price;
	private String rawprice;
	private String goods_detail_url;
	private String proid;
	private String unit;

	public String getLogo() {
		return logo;
	}

	public String getPname() {
		return pname;
	}

	public String getPrice() {
		return price;
	}

	public String getRawprice() {
		return rawprice;
	}

	public String getGoods_detail_url() {
		return goods_detail_url;
	}

	public String getProid() {
		return proid;
	}

	public String getUnit() {
		return unit;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setRawprice(String rawprice) {
		this.rawprice = rawprice;
	}

	public void setGoods_detail_url(String goods_detail_url) {
		this.goods_detail_url = goods_detail_url;
	}

	public String goods_detail_url() {
		return goods_detail_url;
	}
}
