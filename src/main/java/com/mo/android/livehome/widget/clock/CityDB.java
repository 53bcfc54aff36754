/*
 * Wraps the app-private SQLite file "cityDB", whose all_city table holds each city's number,
 * English and Chinese country and city names, and UTC offset. checkCityDB copies the asset of the
 * same name into the databases directory when the file is absent. openOrCreateCityDatabase then
 * opens it into the public db field that the query methods use, and close releases it.
 * getCityInfoById does its own copy check, open, lookup and close, and leaves db null afterwards.
 * The select methods return open cursors for the caller to close, or null when the query threw.
 */
package com.mo.android.livehome.widget.clock;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * 管理城市数据库
 */
public class CityDB {

	// the name of database
	private static final String CITY_DATABASE_NAME = "cityDB";
	// the name of my city table
	private static final String MY_CITY_TABLE = "my_city";
	private final String ALL_CITY_TABLE = "all_city";

	// an instance of SQLiteDatabase
	public SQLiteDatabase db = null;
	/**
	 * Static and shared by all instances: the file that openOrCreateDatabase opens. Set by the
	 * constructor and by checkCityDB.
	 */
	private static String CITYDB_PATH;

	public CityDB(Context ctx) {

		// The constructor only records the path; nothing is opened until openOrCreateCityDatabase.
		CITYDB_PATH = ctx.getDatabasePath(CITY_DATABASE_NAME).getPath();

	}

	/**
	 * Creating the table does nothing when the copied file already has all_city. The version is
	 * reset to 0 on each open. Any exception makes this return false.
	 */
	public boolean openOrCreateCityDatabase(Context ctx) {
		boolean openedDB = false;
		try {
			db = ctx
					.openOrCreateDatabase(CITY_DATABASE_NAME,
							Context.MODE_PRIVATE, null);
			db
					.execSQL("CREATE TABLE IF NOT EXISTS "
							+ ALL_CITY_TABLE
							+ " (City_num int,CountryName_en VARCHAR, CountryName_cn VARCHAR,CityName_en VARCHAR,CityName_cn VARCHAR,gmt float);");
			db.setVersion(0);
			Log.i("dbversion", db.getVersion() + "");
			openedDB = true;
		} catch (Exception e) {
			Log.i("dbversion", db.getVersion() + "");
		}

		return openedDB;
	}
	
	// 若城市数据库文件不存在，则从assets中复制
	public static boolean checkCityDB(Context ctx){
	    boolean isok = true;
        CITYDB_PATH = ctx.getDatabasePath(CITY_DATABASE_NAME).getPath();
        // The asset is copied only when no file exists at the path, so an existing file is never
        // overwritten.
        if(!new File(CITYDB_PATH).exists()){
            try {
                InputStream myInput = ctx.getAssets().open("cityDB");      
                // Creates the databases directory, which may not exist yet on a fresh install.
                new File(CITYDB_PATH).getParentFile().mkdirs();
                if (!(new File(CITYDB_PATH)).exists()) {  
                    new File(CITYDB_PATH).createNewFile();  
                }  
                OutputStream myOutput = new FileOutputStream(CITYDB_PATH);  
                byte[] buffer = new byte[1024];    
                int length;    
                // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
                while((length = myInput.read(buffer)) > 0){    
                    myOutput.write(buffer, 0, length);    
                }  
            } catch (IOException e) {
                e.printStackTrace();
                // false means only an IOException while copying; an already existing file gives
                // true.
                isok=false;
            }
        }
        return isok;
	}
	
	/**
	 * Values are bound as arguments, not concatenated. Returns false when the database isn't open
	 * or the insert throws.
	 */
	public boolean insertCity(int city_num,String country_e,String country_c,String city_e,String city_c,float gmt){
		boolean b = false;
		if (db != null) {
			try {
				db.execSQL("insert into "+ALL_CITY_TABLE+"(City_num, CountryName_en,CountryName_cn,CityName_en,CityName_cn,gmt)"
						+ "values(?,?,?,?,?,?);",
						new Object[] { city_num, country_e, country_c, city_e, city_c, gmt });
				b = true;
			} catch (Exception e) {
			}
		}
		return b;
	}
	
	/**
	 * If db is null, the resulting exception is caught here and null is returned.
	 */
	public Cursor selectAllRowsSortByEN() {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM " + ALL_CITY_TABLE+" order by CityName_en", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	
	public Cursor selectAllRowsSortByCN() {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM " + ALL_CITY_TABLE+" order by CityName_cn", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	public void close() {
		if (db != null) {
			db.close();
		}
	}

	/**
	 * Matches the name against either language column. When a standard name is given, CityName_en
	 * must also equal it, so ("Paris", "Paris") binds two arguments. Returns null when the
	 * database isn't open.
	 */
	public Cursor selectCity(String city_name, String city_name_standard) {
		Cursor cursor = null;
		String sql = null;
		if (db != null) {
			try {
				sql = "select * from " + ALL_CITY_TABLE
						+ " where ? in (CityName_en, CityName_cn)";
				if (city_name_standard != null) {
					sql += " and CityName_en=?";
				}
				cursor = db.rawQuery(sql, city_name_standard != null ? new String[] { city_name,
						city_name_standard } : new String[] { city_name });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cursor;
	}

	/**
	 * Needs an open db. It returns 0 when no city matches, which can't be told apart from a real
	 * offset of 0.
	 */
	public float selectGMT(String city_name) {
		float returnValue = 0;
		Cursor cursor = db.rawQuery("select * from " + ALL_CITY_TABLE+" where ? in (CityName_en, CityName_cn);", new String[] { city_name });
		if(cursor!=null){
			if (cursor.moveToFirst())
				returnValue = cursor.getFloat(5);
			cursor.close();
		}else {
			if(cursor!=null){
				cursor.close();
			}
		}
		return returnValue;
	}

	
	
	/**
	 * Opens db if needed and returns null when no row has this number. It always ends with db
	 * closed and set to null, so any other query on this instance needs a new
	 * openOrCreateCityDatabase first.
	 */
	public CityInfo getCityInfoById(Context ctx,int id) {
		//open database
	     checkCityDB(ctx);
		String lang = Locale.getDefault().getLanguage();		
	    	if(db==null){
    			db = ctx.openOrCreateDatabase(CITY_DATABASE_NAME, Context.MODE_PRIVATE, null);
    		}
			Cursor cursor = db.rawQuery("select * from " + ALL_CITY_TABLE+" where City_num=" + id+ ";", null);
			CityInfo cityInfo =  new CityInfo();
			if(cursor!=null && cursor.getCount()>0){
				cursor.moveToFirst();
				if (lang.contains("zh")) {
					cityInfo.setCityName(cursor.getString(4));
					cityInfo.setCountryName(cursor.getString(2));
				}else {
					cityInfo.setCityName(cursor.getString(3));
					cityInfo.setCountryName(cursor.getString(1));
				}
				// Uses the same column mapping as CityChooseActivity, so both build identical
				// CityInfo objects for a row.
				cityInfo.setGmt(cursor.getString(5));
                cityInfo.setCity_name_standard(cursor.getString(3));
                cityInfo.setNum(cursor.getInt(0));
				
			}else cityInfo = null;
			cursor.close();
		close();
		if (db != null) {
			db.close();
			db = null;
		}
		return cityInfo;
	}

}
