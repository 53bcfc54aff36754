/*
 * Reads favorites rows whose itemType is one of five fixed values and builds, for each, an SQL
 * update string that rewrites that row's intent. iconType goes into cityid and iconPackage into
 * travelcityid. The statements are returned for the caller to run, and nothing is written here.
 * Any exception is printed and the list gathered so far is returned, which is null if the query
 * failed before the list was made.
 */
package com.mo.android.livehome;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DataBaseUpgrade {

    public static ArrayList<String> updateClockDatabase(SQLiteDatabase db) {
        Cursor cursor = null;
        ArrayList<String> statementList = null;
        try {
            String query = "select _id,iconType,iconPackage,itemType from favorites where itemType in (10001, 10002, 10003, 10004, 10005)";
            cursor = db.rawQuery(query, null);
            // intent scheme start
            query = "update favorites set intent='#Intent;i.style=1;i.hourstyle=1;i.temperaturestyle=1;i.cityid=%s;i.travelcityid=%s;end' where _id=%s";
            int iconTypeIndex = -1;
            int iconPackageIndex = -1;
            int itemTypeIndex = -1;
            int idIndex = -1;
            if (cursor != null) {
                if (statementList == null) {
                    statementList = new ArrayList<String>();
                }
                iconTypeIndex = cursor.getColumnIndex("iconType");
                iconPackageIndex = cursor.getColumnIndex("iconPackage");
                itemTypeIndex = cursor.getColumnIndex("itemType");
                idIndex = cursor.getColumnIndex("_id");
            }
            while (cursor.moveToNext()) {
                String iconType_s = cursor.getInt(iconTypeIndex) + "";
                String iconPackage = cursor.getString(iconPackageIndex);
                int itemType = cursor.getInt(itemTypeIndex);
                if (iconType_s.equals("") && iconPackage.equals("")) {
                    continue;
                }
                // Empty or null values become -1; e.g. iconType 3, an empty package and _id 7 give
                // cityid=3, travelcityid=-1 and where _id=7.
                String statement = String.format(query, iconType_s == null || iconType_s.equals("") ? "-1"
                        : iconType_s, iconPackage == null || iconPackage.equals("") ? "-1"
                        : iconPackage, cursor.getLong(idIndex));
                statementList.add(statement);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return statementList;
    }

}
