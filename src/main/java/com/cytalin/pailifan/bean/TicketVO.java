package com.cytalin.pailifan.bean;

import java.io.Serializable;

/** 小票 */
public class TicketVO implements Serializable {
	private String create_time;
	private String id_uploads_log;
	private String replace_status;
	private String status;
	private String titck_times;
	private String savepath;

	public String getCreate_time() {
		return create_time;
	}

	public String getId_uploads_log() {
		return id_uploads_log;
	}

	public String getReplace_status() {
		return replace_status;
	}

	public String getStatus() {
		return status;
	}

	public String getTitck_times() {
		return titck_times;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setId_uploads_log(String id_uploads_log) {
		this.id_uploads_log = id_uploads_log;
	}

	public void setReplace_status(String replace_status) {
		this.replace_status = replace_status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTitck_times(String titck_times) {
		this.titck_times = titck_times;
	}

	public void setSavepath(String savepath) {
		this.savepath = savepath;
	}
}
