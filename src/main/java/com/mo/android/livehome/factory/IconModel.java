/*
 * Holds one icon pack for bulk replacement: name, package name, source and icon names, all
 * starting empty.
 */
package com.mo.android.livehome.factory;

import java.util.ArrayList;
import java.util.List;

/**
 * 图标批量替换组件信息 
 *
 */
public class IconModel {	
	public static class IconPack {
		public IconPack(){}
		public String name="";
		public String packName="";
		public String from ="";
		public final List<String> iconList =new ArrayList<String>();
	}
}
