/*
 * A serializable filter-type entry pairing a type id with its display name; both are plain strings
 * behind direct accessors.
 */
package com.cytalin.pailifan.bean;

import java.io.Serializable;

/***
 * 筛选类型
 *
 */
public class SearchTypeVO implements Serializable {
	
	private String id_type;
	private String typename;
	public String getId_type() {
		return id_type;
	}
	public void setId_type(String id_type) {
		this.id_type = id_type;
	}
	public String getTypename() {
		return typename;
	}
	public void setTypename(String typename) {
		this.typename = typename;
	}
	
	
	
}
