/*
 * Immutable holder of a category's or tag's name, count text and category text; the two-argument
 * constructor leaves categories null, and only the name can be read back.
 */
package com.mo.android.livehome.themebox;

/**
 * One wallpaper category or tag from the assets "cates" and "tags": its name, the number of
 * wallpapers it holds, and for a tag the categories it belongs to.
 */
public class Cate {
	private final String name;
	private final String num;
	private final String categories;

	public Cate(String name, String num) {
		this(name, num, null);
	}

	public Cate(String name, String num, String categories) {
		this.name = name;
		this.num = num;
		this.categories = categories;
	}

	public String getName() {
		return name;
	}
}
