/*
 * Holds one advertisement entry: an image and where a tap leads.
 */
package com.cytalin.pailifan.bean;

public class AdvertisementDataBean {
	
	public String img;//广告图片
	public String go_type;//:跳转类型：1独立链接，2h5,9non
	public String go_to_value;//跳转值：go_type=1——链接地址，go_type=2——h5地址，go_type=9——内部跳转的代码

	
}
