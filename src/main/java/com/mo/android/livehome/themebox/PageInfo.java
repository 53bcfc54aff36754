package com.mo.android.livehome.themebox;

/**
 *  主题列表翻页相关信息
 */
public class PageInfo {
	
	/** 记录数*/
	public int recordnum=0;
	/** 每页记录数*/
	public int pagesize=0;
	/** 当前页号*/
	public int pageindex=0;
	/** 总页数*/
	public int pagenum=0;

}
