/*
 * Plain holder for one wallpaper's id, image url, category and tag.
 */
package com.mo.android.livehome.themebox;

public class WallpaperItem {
    
    public String id;
    public String url;
    public String category;
    public String tag;
}
