package com.cytalin.pailifan.bean;

/**
 * The rebate_type value decides whether amount is a fixed sum or a percentage.
 */
public class CollectListBean {
	/*头像*/
	public String new_logo;
	
	/*名称*/
	public String active_name;
	
	/*活动id*/
	public String id_active;
	
	/*粉丝id*/
	public String id_member;
	
	/*返利方式 1固定金额 2百分比*/
	public String rebate_type;
	
	/*返利金额*/
	public String amount;
	
	/*返利金额最多返*/
	public String rebate_amount;
}
