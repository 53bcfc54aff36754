package com.mo.android.livehome;

class FolderInfo extends ItemInfo {


    /**
     * Whether this folder has been opened
     */
    boolean opened;

    /**
     * Folder label; it stays null until assigned, so readers must handle null.
     */
    CharSequence title;

}
