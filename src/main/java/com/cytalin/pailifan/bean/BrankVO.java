/*
 * Serializable holder for one bank card record, such as bank, branch, card number, colours and
 * logos, and the account id. Every field is a String and is stored exactly as set, with no parsing
 * or validation. Keeping the card number as text preserves any leading zeros. Implementing
 * Serializable lets a whole card travel in an Intent extra or a Bundle.
 */
package com.cytalin.pailifan.bean;

import java.io.Serializable;

/** 银行卡 */
public class BrankVO implements Serializable {
	private String bank_branch;
	private String bank_cardno;
	private String bank_name;
	/**
	 * Colour kept as the raw text supplied. Parsing it into a colour is left to whoever draws the
	 * card.
	 */
	private String bg_color;
	private String bg_logo;
	private String id_account;
	private String logo;
	private String id_bank;
	private String phone;
	private String realname;

	public String getBank_branch() {
		return bank_branch;
	}

	public String getBank_cardno() {
		return bank_cardno;
	}

	public String getBank_name() {
		return bank_name;
	}

	public String getBg_color() {
		return bg_color;
	}

	public String getBg_logo() {
		return bg_logo;
	}

	public String getId_account() {
		return id_account;
	}

	public String getLogo() {
		return logo;
	}

	public void setBank_branch(String bank_branch) {
		this.bank_branch = bank_branch;
	}

	public void setBank_cardno(String bank_cardno) {
		this.bank_cardno = bank_cardno;
	}

	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}

	public void setBg_color(String bg_color) {
		this.bg_color = bg_color;
	}

	public void setBg_logo(String bg_logo) {
		this.bg_logo = bg_logo;
	}

	public void setId_account(String id_account) {
		this.id_account = id_account;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setId_bank(String id_bank) {
		this.id_bank = id_bank;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}
}
