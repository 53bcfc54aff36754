/*
 * Names of the dig_log table and its columns, used by DbPersist for creation and queries.
 */
package com.mo.android.livehome.themebox;

public class DbModel {
	public final static class DigTable {
		public static final String Table_Name = "dig_log";
		public static final String Data_Id = "data_id";
		public static final String Add_Time = "add_time";
	}

}
