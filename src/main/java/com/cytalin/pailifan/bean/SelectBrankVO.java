/*
 * Serializable holder for one selectable bank, with its id, name and logo as plain strings.
 */
package com.cytalin.pailifan.bean;

import java.io.Serializable;

/** 银行 */
public class SelectBrankVO implements Serializable {
	private String bank_name;
	private String id_bank;
	private String logo;

	public String getBank_name() {
		return bank_name;
	}

	public String getId_bank() {
		return id_bank;
	}

	public String getLogo() {
		return logo;
	}

	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}

	public void setId_bank(String id_bank) {
		this.id_bank = id_bank;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
