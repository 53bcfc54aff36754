/*
 * Prepares a string for a single-quoted SQL literal: null becomes empty and it's becomes it''s.
 */
package com.mo.android.livehome.widget.clock;

public class DBtools {

	/**
	 * 判断数据对象，空值转为空字符串 判断是否包含单引号
	 * 如果包含则将单引号转成2个单引号，否则会导致数据库异常
	 * 
	 * @param data
	 * @return
	 */
	public static String dbStringChecker(String data) {
		if (null == data) {
			data = "";
		} else {
			if (data.indexOf("'") >= 0) {
				data = data.replace("'", "''");
			}
		}
		return data;
	}

}
