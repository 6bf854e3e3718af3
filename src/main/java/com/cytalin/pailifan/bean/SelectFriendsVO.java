/*
 * A serializable friend entry for a selection list, holding ids, a name, a flag, a py string, a
 * head string, a select marker and a weixin string, all as strings reached through plain get/set
 * pairs.
 */
package com.cytalin.pailifan.bean;

import java.io.Serializable;

/***
 * 选择好友
 *
 */
public class SelectFriendsVO implements Serializable {

    private static final long serialVersionUID = 1L;
    private String id_friend;
    private String id_member;
    /**
     * Kept apart from id_friend and id_member; no accessor copies one into another, so each must
     * be set on its own.
     */
    private String friend_id;
    private String friend_name;
    private String flag;
    private String py;
    private String head;
    /**
     * Starts as "1" on every new instance, so an entry keeps this value until setSelect changes
     * it, while the other fields start null.
     */
    private String select="1";
    private String weixin;
    
    public String getId_friend() {
	return id_friend;
    }
    public void setId_friend(String id_friend) {
	this.id_friend = id_friend;
    }
    public String getId_member() {
	return id_member;
    }
    public void setId_member(String id_member) {
	this.id_member = id_member;
    }
    public String getFriend_id() {
	return friend_id;
    }
    public void setFriend_id(String friend_id) {
	this.friend_id = friend_id;
    }
    public String getFriend_name() {
	return friend_name;
    }
    public void setFriend_name(String friend_name) {
	this.friend_name = friend_name;
    }
    public String getFlag() {
	return flag;
    }
    public void setFlag(String flag) {
	this.flag = flag;
    }
    public String getPy() {
	return py;
    }
    public void setPy(String py) {
	this.py = py;
    }
    /**
     * Static; returns the serialization version constant rather than any instance data.
     */
    public static long getSerialversionuid() {
	return serialVersionUID;
    }
    public String getHead() {
	return head;
    }
    public void setHead(String head) {
	this.head = head;
    }
    public String getSelect() {
        return select;
    }
    public void setSelect(String select) {
        this.select = select;
    }
    public String getWeixin() {
        return weixin;
    }
    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }
   
}
