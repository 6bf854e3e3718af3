package com.cytalin.pailifan.bean;

/**
 * How value is read depends on type. unread_count arrives as text and is already capped at 99.
 */
public class MenuDataBean{

	public String logo;//菜单图标
	public String menu_name;//菜单名称
	public String profile;//菜单描述
	public  String unread_count;//未读数：返回数量大于99时显示99
	public String type;//类型
	public String value;// 类型值: type=userShare时 （1、邀请注册2、邀请注册新用户，仅WAP端有效3、试试手气 4、兑换码使用 5、跳转积分商城使用,需另外一个接口） type=h5时（返回地址，如"http://www.baidu.com"）type=local时 （返回本地定义class名，如ApplyAcitvity） type=msg时 （返回-）
}
