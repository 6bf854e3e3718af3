package com.cytalin.pailifan.bean;

/**
 * Every field is a String, so amounts and flags such as is_favorite must be parsed by the caller
 * before any arithmetic or comparison.
 */
public class ActivityDataBean {
	public String id_active;//活动ID	
	public String amount;//活动返利金额
	public String active_name;//活动名称
	public String logo;//活动图片logo
	public String is_favorite;//是否已关注该活动
	public String rebate_amount;//店铺可返总金额
	public String rebate_type;//店铺返利类型：1 固定金额 2 百分比
	public String active_detail_url;//活动详情页地址
	public String currentPage;
	
	
}
