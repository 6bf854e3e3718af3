package com.cytalin.pailifan.bean;

/**
 * type and value must be read together. under_line compares as the text "1" or "0".
 */
public class UserCenterDataBean{
	
	public String logo;//名称前的图标
	public String name;//名称
	public String profile;//描述
	public String type;//跳转类型：1独立链接，2h5，9内部跳转
	public String value;//跳转值：type=1——链接地址，type=2——h5地址，type=9——内部跳转的代码
	public String unread_counts;//未读消息数
	public String under_line;//“1”有下划线，“0”没有下划线
}
