/*
 * Holds up to two wallpaper items shown side by side.
 */
package com.mo.android.livehome.themebox;

public class WallpaperRowModel {
	public int type = -1;
	public WallpaperItem simpleRow1,simpleRow2;
}
