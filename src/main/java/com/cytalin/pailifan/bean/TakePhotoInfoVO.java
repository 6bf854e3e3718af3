/*
 * A serializable merchant record whose fields are all public strings assigned directly, with no
 * accessors or logic; every field except isselect starts as null.
 */
package com.cytalin.pailifan.bean;

import java.io.Serializable;

/**
 * 商家列表
 * 
 *
 */
public class TakePhotoInfoVO implements Serializable{
	
	public String uid;
	public String id_active;
	public String id_market;
	public String id_coupon;
	public String name;//商家名称
	public String descritipon;
	public String photo;
	public String id_catregy;
	public String tag;//标签
	public String coupon_type;//券的类型
	public String key_words;//商家联盟
	public String location;//地址
	public String tel;
	public String amount;
	public String distance;
	public String deadline;//更新时间
	public String desc_logo;//商家详情图
	public String rebate_type;
	public String backrate;
	public String tCount;
	/**
	 * Set to "0" on each new instance, unlike every other field here.
	 */
	public String isselect = "0";
	public String is_favorite;//是否已关注
	public String address;
	public String is_friend;
	public String store_type;
	public String activity_type;
	public String rebate_amount;
	public String ticket_times;
	/**
	 * A separate field from rebate_amount; nothing here keeps the two in step.
	 */
	public String rebate_amounts;
	public String fav_amount;
	public String market_name;
	public String rule;//代金券规则
	public String valid_times;
	public String active_name;
	public String active_detail_url;//活动详情
	public String brand_name;

	

	

}
