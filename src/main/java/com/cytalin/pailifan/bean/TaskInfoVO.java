/*
 * A serializable task record for a member's task list, made mostly of private string fields with
 * plain get/set pairs, plus a child list of TaskInfoVO so one record can stand over a group of
 * others. getItemCount and getItem present that group in flattened form: position 0 returns the
 * child list itself, and positions from 1 upward map to the children in order. A caller can
 * therefore walk one record as a leading slot plus one slot per child. The child list starts
 * empty, and the one-argument constructor fills in only times.
 */
package com.cytalin.pailifan.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的 任务列表
 *
 */
public class TaskInfoVO implements Serializable{

    /**is_look_ticket 0 不是进行中代金券活动,1进行中代金券活动**/
    private String is_look_ticket;
    /**is_show_ticket_title 代金券标题**/
    private String is_show_ticket_title;
    /**
     * id_task, id_market, id_active and id_member are independent strings; nothing here checks or
     * links them.
     */
    private String id_task;
    private String id_market;
    private String id_active;
    private String id_member;
    private String active_type;
    /**
     * Kept apart from status_name; no method derives the name from this code, so both must be set.
     */
    private String status;
    private String task_name;
    private String ticket_times;
    /**
     * Public and also reached through getAmount and setAmount, so a write by either path lands in
     * the same field.
     */
    public String amount;
    private String finish_count;
    private String brand_logo;
    private String create_time;
    /**
     * Separate from create_time; no method here derives one from the other, so each is filled on
     * its own.
     */
    private String c_time;
    private String flag;
    /**
     * Like status_name, this is set independently of flag, and nothing here maps one to the other.
     */
    private String flag_name;
    /**
     * The only field the one-argument constructor sets; all other string fields stay null there.
     */
    private String times;
    private String status_name;
    private String address;
    private String marketname;
    private String rule;
    private String is_friend;
    private String store_type;
    private String goodslogo;
    private String message;
    private String descrtion;
    private String rebate_amount;
    /**
     * Public with no accessor pair, so callers read and set it directly, unlike rebate_amount,
     * which stays private behind getRebate_amount.
     */
    public String rebate_type;
    private String biaozhi;
    private String coupon_type;
    private String alert_title;
    private String rebate_alert;

    /**
     * Created empty at construction, so getItemCount and getItem work before any setList call;
     * after setList(null) both would throw NullPointerException.
     */
    private List<TaskInfoVO> list=new ArrayList<TaskInfoVO>();

    public String getRebate_alert() {
        return rebate_alert;
    }

    public void setRebate_alert(String rebate_alert) {
        this.rebate_alert = rebate_alert;
    }

    public String getAlert_title() {
        return alert_title;
    }

    public void setAlert_title(String alert_title) {
        this.alert_title = alert_title;
    }

    /**
     * Sets only times; the list initializer has already run, so the record starts with an empty
     * child list.
     */
    public TaskInfoVO(String times) {
	super();
	this.times = times;
    }
    /**
     * Leaves every string field null; the child list is still created empty by its initializer.
     */
    public TaskInfoVO() {
	super();
    }

    /**
     * 获取 item总数
     */
    public int getItemCount() {
	// Adds one for the leading slot at position 0, so a record with 3 children reports 4 and an
	// empty record still reports 1.
	return list.size() + 1;
    }
    /***
     * 获取 item
     * @param pPosition
     * @return
     */
    public Object getItem(int pPosition) {
	// Position 0 returns the whole child list, and other positions return the element at index
	// pPosition - 1. For example, position 1 reads element 0. A position above list.size() throws
	// IndexOutOfBoundsException.
	return pPosition == 0 ? list : list.get(pPosition - 1);
    }
    public String getId_task() {
        return id_task;
    }
    public void setId_task(String id_task) {
        this.id_task = id_task;
    }
    public String getId_active() {
        return id_active;
    }
    public void setId_active(String id_active) {
        this.id_active = id_active;
    }
    public String getId_member() {
        return id_member;
    }
    public void setId_member(String id_member) {
        this.id_member = id_member;
    }
    public String getActive_type() {
        return active_type;
    }
    public void setActive_type(String active_type) {
        this.active_type = active_type;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getTask_name() {
        return task_name;
    }
    public void setTask_name(String task_name) {
        this.task_name = task_name;
    }
    public String getTicket_times() {
        return ticket_times;
    }
    public void setTicket_times(String ticket_times) {
        this.ticket_times = ticket_times;
    }
    public String getFinish_count() {
        return finish_count;
    }
    public void setFinish_count(String finish_count) {
        this.finish_count = finish_count;
    }
    public String getBrand_logo() {
        return brand_logo;
    }
    public void setBrand_logo(String brand_logo) {
        this.brand_logo = brand_logo;
    }
    public String getCreate_time() {
        return create_time;
    }
    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
    public String getC_time() {
        return c_time;
    }
    public void setC_time(String c_time) {
        this.c_time = c_time;
    }
    public String getFlag() {
        return flag;
    }
    public void setFlag(String flag) {
        this.flag = flag;
    }
    public String getTimes() {
        return times;
    }
    public void setTimes(String times) {
        this.times = times;
    }
    public String getStatus_name() {
        return status_name;
    }
    public void setStatus_name(String status_name) {
        this.status_name = status_name;
    }
    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public String getMarketname() {
        return marketname;
    }
    public void setMarketname(String marketname) {
        this.marketname = marketname;
    }
    /**
     * Returns the stored list itself, so changes made through it are what getItemCount and getItem
     * see next.
     */
    public List<TaskInfoVO> getList() {
        return list;
    }
    /**
     * Replaces the child list; getItemCount and getItem then count and index into the new list.
     */
    public void setList(List<TaskInfoVO> list) {
        this.list = list;
    }
    public String getId_market() {
        return id_market;
    }
    public void setId_market(String id_market) {
        this.id_market = id_market;
    }
    public String getRule() {
        return rule;
    }
    public void setRule(String rule) {
        this.rule = rule;
    }
    public String getIs_friend() {
        return is_friend;
    }
    public void setIs_friend(String is_friend) {
        this.is_friend = is_friend;
    }
    public String getStore_type() {
        return store_type;
    }
    public void setStore_type(String store_type) {
        this.store_type = store_type;
    }
    public String getGoodslogo() {
        return goodslogo;
    }
    public void setGoodslogo(String goodslogo) {
        this.goodslogo = goodslogo;
    }
    public String getDescrtion() {
        return descrtion;
    }
    public void setDescrtion(String descrtion) {
        this.descrtion = descrtion;
    }
    public String getRebate_amount() {
        return rebate_amount;
    }
    public void setRebate_amount(String rebate_amount) {
        this.rebate_amount = rebate_amount;
    }
    public String getCoupon_type() {
        return coupon_type;
    }
    public void setCoupon_type(String coupon_type) {
        this.coupon_type = coupon_type;
    }
    public String getFlag_name() {
        return flag_name;
    }
    public void setFlag_name(String flag_name) {
        this.flag_name = flag_name;
    }
    public String getAmount() {
        return amount;
    }
    public void setAmount(String amount) {
        this.amount = amount;
    }
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public String getBiaozhi() {
        return biaozhi;
    }
    public void setBiaozhi(String biaozhi) {
        this.biaozhi = biaozhi;
    }
    /**
     * Returns the raw string whose meanings the field comment lists; no parsing or range check is
     * done.
     */
    public String getIs_look_ticket() {
        return is_look_ticket;
    }
    public void setIs_look_ticket(String is_look_ticket) {
        this.is_look_ticket = is_look_ticket;
    }
    public String getIs_show_ticket_title() {
        return is_show_ticket_title;
    }
    public void setIs_show_ticket_title(String is_show_ticket_title) {
        this.is_show_ticket_title = is_show_ticket_title;
    }

}
