/*
 * One font from a provider package with its loaded typeface; toTag joins package name and asset
 * path around @.
 */
package com.mo.android.livehome.font;

import android.graphics.Typeface;

import com.mo.android.livehome.util.SUtil;

/*
 * 字体包中的一个字体
 * 
 */
public class FontBean {
	// 字体名称
	public String fontName="";
	// 字体所属包名
	public String packName="";
	// 字体在包资源中的路径
	public String path="";
	// 缓存的字体对象
	public Typeface typeface = null;
	// 字体来源
	public String from ="";
	
	public String toTag(){
		return SUtil.u(packName)+"@"+SUtil.u(path);
	}
}
