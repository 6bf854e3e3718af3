/*
 * Serializable holder for one withdrawal record. Amount, time, name and type are kept as unparsed
 * strings, so callers format or convert them themselves.
 */
package com.cytalin.pailifan.bean;

import java.io.Serializable;

/** 提现记录 */
public class TakeBrankVO implements Serializable {
	private String amount;
	private String create_time;
	private String name;
	private String type;

	public String getAmount() {
		return amount;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}
}
