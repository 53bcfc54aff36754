/*
 * Wraps a SQLite database file through a private SQLiteOpenHelper, which creates two tables on
 * first use. The handle mDb is opened lazily: query takes a readable one, while execSQL,
 * execBatchSQL, insert, batchInsert and update each need a writable one. Each of these reopens mDb
 * if it is read-only. The handle stays open between calls until close releases both the helper and
 * mDb.
 */
package com.mo.android.livehome.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBUtil {

	public static final String TAG = "DBUtil";
	private Context context;
	private DBHelper helper;
	private SQLiteDatabase mDb;
	/**
	 * Stored schema version; onUpgrade is empty, so raising this number keeps the existing tables
	 * and data as they are.
	 */
	private static final int DATABASE_VERSION = 83;
	private static final String DB_NAME = "data.db";

	private class DBHelper extends SQLiteOpenHelper {
		public DBHelper() {
			super(context, DB_NAME, null, DATABASE_VERSION);
		}

		public DBHelper(Context context) {
			super(context, DB_NAME, null, DATABASE_VERSION);
		}

		public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file is first created; IconHide holds bare IDs, and
			// CUSTAPPS pairs an ID with title text and a blob column.
			Log.v(TAG, "DBUtil onCreate...");
			db.execSQL("CREATE TABLE 'IconHide' ('ID' varchar(16) PRIMARY KEY NOT NULL)");
			db.execSQL("CREATE TABLE 'CUSTAPPS' ('ID' varchar(16) PRIMARY KEY NOT NULL, MYTITLE TEXT, MYICON BLOB)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}

	public DBUtil(Context c) {
		context = c;

		init();
	}

	private void init() {
		helper = new DBHelper(context);
	}

	public DBUtil open() throws SQLException {
		if (helper == null) {
			helper = new DBHelper();
		} else {
			helper.onOpen(mDb);
		}

		return this;
	}

	public boolean close() {
		try {
			helper.close();
			if (mDb != null) {
				mDb.close();
			}
			return true;
		} catch (SQLException s) {
			Log.e(TAG, "close db error" + s.toString());
			return false;
		}
	}

	public Cursor query(String sql) {
		if (mDb == null || !mDb.isOpen()) {
			mDb = helper.getReadableDatabase();
		}

		return mDb.rawQuery(sql, null);
	}

	/**
	 * @param sql
	 * @return true if executed successful, else false
	 */
	public boolean execSQL(String sql) {
		// A handle left read-only by an earlier query is closed and replaced, because writes
		// through a read-only handle fail.
		if (mDb == null || !mDb.isOpen()) {
			mDb = helper.getWritableDatabase();
		} else if (mDb.isReadOnly()) {
			mDb.close();
			mDb = helper.getWritableDatabase();
		}
		try {
			mDb.execSQL(sql);
			return true;
		} catch (SQLException s) {
			Log.e(TAG, "execSQL:" + sql + " ex:" + s.toString());
			return false;
		}
	}

	/**
	 * @param sql
	 * @return true if executed successful, else false
	 */
	public boolean execBatchSQL(String[] sql, boolean transaction) {
		if (mDb == null || !mDb.isOpen()) {
			mDb = helper.getWritableDatabase();
		} else if (mDb.isReadOnly()) {
			mDb.close();
			mDb = helper.getWritableDatabase();
		}
		if (transaction)
			mDb.beginTransaction();

		for (String statement : sql) {
			// Null entries are skipped, not treated as errors.
			if (statement != null) {
				try {
					mDb.execSQL(statement);
				} catch (Exception s) {
					Log.e(TAG, "execSQL:[" + statement + "] ex:" + s);

					// On the first failing statement the transaction ends without being marked
					// successful, so statements already run in this batch roll back; without a
					// transaction they stay applied. Example: for [a, b, c] where b fails, a is
					// undone only when transaction is true, and c never runs.
					if (transaction)
						mDb.endTransaction();

					return false;
				}
			}

		}
		if (transaction) {
			mDb.setTransactionSuccessful();
			mDb.endTransaction();
		}

		return true;
	}

	public boolean insert(String table, ContentValues v) {
		if (mDb == null || !mDb.isOpen()) {
			mDb = helper.getWritableDatabase();
		} else if (mDb.isReadOnly()) {
			mDb.close();
			mDb = helper.getWritableDatabase();
		}
		// The row id that insert returns is ignored, so this method returns true even when the
		// insert fails.
		mDb.insert(table, null, v);

		return true;
	}

	public boolean batchInsert(String table, ContentValues[] v) {
		if (mDb == null || !mDb.isOpen()) {
			mDb = helper.getWritableDatabase();
		} else if (mDb.isReadOnly()) {
			mDb.close();
			mDb = helper.getWritableDatabase();
		}

		// All rows go into one transaction, which is committed by setTransactionSuccessful before
		// endTransaction.
		mDb.beginTransaction();

		for (ContentValues m : v)
			mDb.insert(table, null, m);

		mDb.setTransactionSuccessful();
		mDb.endTransaction();

		return true;
	}

	public boolean update(String table, ContentValues v, String whereClause,
			String[] whereArgs) {
		if (mDb == null || !mDb.isOpen()) {
			mDb = helper.getWritableDatabase();
		} else if (mDb.isReadOnly()) {
			mDb.close();
			mDb = helper.getWritableDatabase();
		}
		mDb.update(table, v, whereClause, whereArgs);

		return true;
	}

}
