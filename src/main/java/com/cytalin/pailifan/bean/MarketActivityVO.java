/*
 * Serializable holder for one nearby store entry. It carries brand, market, distance, follow flag
 * and type as raw strings, plus the JSON object the entry may have come from.
 */
package com.cytalin.pailifan.bean;

import org.json.JSONObject;

import java.io.Serializable;

/** 附近门店 */
public class MarketActivityVO implements Serializable {
	private String brand_logo;
	/**
	 * Kept as text, so any unit or formatting in the source value is preserved.
	 */
	private String distance;
	private String flag;
	private String id_brand;
	private String id_market;
	private String is_attention;
	private String market_type;
	private String name;
	/**
	 * Marked transient, so Java serialization skips it. A copy passed through an Intent extra or
	 * other serialized form comes back with json set to null, while the string fields survive.
	 */
	private transient JSONObject json;

	public String getBrand_logo() {
		return brand_logo;
	}

	public String getDistance() {
		return distance;
	}

	public String getFlag() {
		return flag;
	}

	public String getId_brand() {
		return id_brand;
	}

	public String getId_market() {
		return id_market;
	}

	public String getIs_attention() {
		return is_attention;
	}

	public String getMarket_type() {
		return market_type;
	}

	public String getName() {
		return name;
	}

	public void setBrand_logo(String brand_logo) {
		this.brand_logo = brand_logo;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setId_brand(String id_brand) {
		this.id_brand = id_brand;
	}

	public void setId_market(String id_market) {
		this.id_market = id_market;
	}

	public void setIs_attention(String is_attention) {
		this.is_attention = is_attention;
	}

	public void setMarket_type(String market_type) {
		this.market_type = market_type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public JSONObject getJson() {
		return json;
	}

	public void setJson(JSONObject json) {
		this.json = json;
	}
}
