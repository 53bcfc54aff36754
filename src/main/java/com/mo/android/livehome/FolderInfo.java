package com.mo.android.livehome;

import android.content.ContentValues;

import java.util.ArrayList;

class FolderInfo extends ItemInfo {


    /**
     * Whether this folder has been opened
     */
    boolean opened;

    /**
     * Folder label; it stays null until assigned, so readers must handle null.
     */
    CharSequence title;

    /**
     * The applications in the folder; their container is the folder's id.
     */
    final ArrayList<ApplicationInfo> contents = new ArrayList<ApplicationInfo>();

    FolderInfo() {
        itemType = LauncherProvider.ITEM_TYPE_USER_FOLDER;
    }

    @Override
    void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        values.put("title", title == null ? null : title.toString());
    }
}
