/*
 * Plain serializable pair of a numeric region id and its display name, built once and read through
 * getters only.
 */
package com.cytalin.pailifan;

import java.io.Serializable;

/** 地区库的一行：省（type 1），或 parent_id 下的市（type 2） */
public class RegionInfo implements Serializable {
	private int id;
	private String name;

	public RegionInfo(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
