/*
 * A serializable picture record: upload id, save path, picture number, width, height and type, all
 * kept as strings, plus a nested list of further PicVO records so one instance can group others.
 * Each accessor reads or writes its field directly, with no checks or conversion.
 */
package com.cytalin.pailifan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 图片
 *
 */
public class PicVO implements Serializable{

    private static final long serialVersionUID = 1L;
    private String id_uploads;
    private String savepath;
    private String pic_num;
    private String width;
    private String height;
    private String activ_type;
    /**
     * Null until setList is called; setList stores the given reference and getList returns that
     * same reference.
     */
    private List<PicVO> list;
    
    public String getId_uploads() {
	return id_uploads;
    }
    public void setId_uploads(String id_uploads) {
	this.id_uploads = id_uploads;
    }
    public String getSavepath() {
	return savepath;
    }
    public void setSavepath(String savepath) {
	this.savepath = savepath;
    }
    public String getPic_num() {
	return pic_num;
    }
    public void setPic_num(String pic_num) {
	this.pic_num = pic_num;
    }
    /**
     * Static, so it belongs to the class rather than to any instance; it returns the serialization
     * version constant.
     */
    public static long getSerialversionuid() {
	return serialVersionUID;
    }
    public String getWidth() {
	return width;
    }
    public void setWidth(String width) {
	this.width = width;
    }
    public String getHeight() {
	return height;
    }
    public void setHeight(String height) {
	this.height = height;
    }
    public List<PicVO> getList() {
	return list;
    }
    public void setList(List<PicVO> list) {
	this.list = list;
    }
    public String getActiv_type() {
	return activ_type;
    }
    public void setActiv_type(String activ_type) {
	this.activ_type = activ_type;
    }

}
