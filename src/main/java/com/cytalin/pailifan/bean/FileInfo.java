package com.cytalin.pailifan.bean;

/**
 * 描述：文件信息
 */
public class FileInfo {

	/** 编号 **/
	public long dbId;

	/** 文件名 **/
	public String fileName;

	/** 文件路径 **/
	public String filePath;

	/** 文件大小 **/
	public long fileSize;

	/** 文件更新时间 **/
	public long ModifiedDate;

	/** 是否是文件夹 **/
	public boolean IsDir;

	/** 子文件个数 **/
	public int Count;

	/** 文件下子文件是否可读 **/
	public boolean canRead;

	/** 文件下子文件是否可写 **/
	public boolean canWrite;

	/** 是否隐藏 **/
	public boolean isHidden;

	/** 是否被选中 **/
	public boolean Selected;
}
