package com.cytalin.pailifan.bean;

/**
 * All fields are Strings, including rebate_amount, so callers parse it before use.
 */
public class QueryResultBean {
	
	public String id_active;//活动ID
	public String new_logo;//活动图片logo
	public String name;//活动名称
	public String rebate_amount;//店铺可返总额
	public String active_detail_url;//活动详情链接
}
