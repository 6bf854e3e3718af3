package com.cytalin.pailifan;

import java.io.Serializable;

/** A row of the region database: a province (type 1) or a city (type 2) under parent_id. */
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
