/*
 * Keeps liked item ids in dig_log: hasDigg looks up an id, insertDigLog adds one, and query and
 * the execSQL variants run any SQL on the same handle. The nested helper creates dig_log on first
 * open and drops and recreates it when the version changes.
 */
package com.mo.android.livehome.themebox;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.mo.android.livehome.themebox.DbModel.DigTable;
import com.mo.android.livehome.themebox.util.U;

/**
 * Holds one writable SQLite database, themebox.db (DBUtil keeps data.db at its own version), opened
 * in the constructor and kept until close().
 */
public class DbPersist {
	private static final String TAG = "FilePersist";
	private static final String DB_NAME = "themebox.db";
	private static final int DB_VERSION = 1;

	/**
	 * Static, so each new DbPersist and its helper overwrite one shared context.
	 */
	private static Context mContext;
	private final DatabaseHelper mOpenHelper;
	private final SQLiteDatabase dbW;

	public DbPersist(Context ctx) {
		mContext = ctx;
		mOpenHelper = new DatabaseHelper(mContext);
		// getWritableDatabase creates or upgrades the database now, so construction fails if it
		// cannot be opened.
		dbW = mOpenHelper.getWritableDatabase();
	}

	public void close() {
		// close can run twice, from the caller and from finalize; the isOpen check skips closing
		// the database again.
		if (dbW.isOpen()) {
			dbW.close();
		}
		mOpenHelper.close();
	}

	protected void finalize() throws Throwable {
		super.finalize();
		close();
	}
	
	/**
	 * 数据插入
	 * @param id
	 */
	public void insertDigLog(int id){
	    ContentValues  cv=new ContentValues();
	    cv.put(DigTable.Data_Id, id);
	    // Only data_id is set; _id autoincrements and add_time takes the current time by default.
	    // insert returns -1 on failure, which is ignored here.
	    dbW.insert(DigTable.Table_Name, null, cv);
	}
	
	public boolean checkDigLog(int id){
	    return false;
	}
	
	/**
	 * 查看该元素是否已经被喜欢
	 * @param cdid	元素id编号
	 */
	public boolean hasDigg(int cdid){
	    String sql="select * from "+DigTable.Table_Name
	                +" where " +DigTable.Data_Id+" ='"+cdid+"'";	    
	    Cursor c =query(sql);
	    // Any matching row counts, so repeated inserts of one id still give true.
	    boolean has = (c!=null && c.getCount()>0);
	    if (c != null) {
	        c.close();
	    }
	    return has;
	}
	
	
	public Cursor query(String sql) {
		U.dout("query sql=" + sql);
		// The caller owns the returned cursor and must close it.
		return dbW.rawQuery(sql, null);
	}
	
	public boolean execSQL(String sql) {
		// Returns false instead of throwing when SQLite rejects the statement, after logging it
		// with the SQL.
		boolean b = true;
		try {
			dbW.execSQL(sql);
		} catch (SQLException e) {
			Log.e(TAG, "execSQL:" + sql + " ex:" + e.toString());
			b = false;
		}
		return b;
	}

	/**
	 * obj supplies bind values for the ? placeholders in order.
	 */
	public boolean execSQL(String sql, Object[] obj) {
		boolean b = true;
		try {
			dbW.execSQL(sql, obj);
		} catch (SQLException e) {
			Log.e(TAG, "execSQL:" + sql + " ex:" + e.toString());
			b = false;
		}
		return b;
	}

	/**
	 * Null entries are skipped and the first failing statement stops the batch. With tx the
	 * transaction is marked successful only if none failed, so endTransaction otherwise rolls them
	 * all back; without tx, statements before the failure stay applied.
	 */
	public boolean execBatchSQL(String[] sql, boolean tx) {
		boolean b = true;
		if (tx) {
			dbW.beginTransaction();
		}
		for (String s : sql) {
			if (s == null)
				continue;
			try {
				dbW.execSQL(s);
			} catch (Exception e) {
				Log.e(TAG, "execSQL:[" + s + "] ex:" + e);
				b = false;
				break;
			}
		}
		if (tx) {
			if (b) {
				dbW.setTransactionSuccessful();
			}
			dbW.endTransaction();
		}
		return b;
	}
	

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
			mContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			StringBuilder sql = new StringBuilder();
			sql.append("CREATE TABLE ").append(DigTable.Table_Name).append(" (");
			sql.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
			sql.append(DigTable.Data_Id).append(" INTEGER,");
			// add_time is filled with the insert time by default.
			sql.append(DigTable.Add_Time).append(" timestamp DEFAULT CURRENT_TIMESTAMP");
			sql.append(");");					
			db.execSQL(sql.toString());				
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
					+ ", which will destroy all old data");
			// Any version change discards every record before the table is recreated.
			dropTable(db, DigTable.Table_Name);
			onCreate(db);
		}

		private void dropTable(SQLiteDatabase db, String s) {
			String sql = "DROP TABLE IF EXISTS " + s;
			db.execSQL(sql);
		}

	}
}
