/*
 * Holds where a launcher item is stored and placed: its row id, kind, container, screen, cell and
 * span. The id, container and places start at -1, meaning not yet set, and the size starts at 1 by
 * 1 cell. The copy constructor copies these fields one by one. onAddToDatabase writes all of them
 * except id, so the row id is left to the table.
 */
package com.mo.android.livehome;

import android.content.ContentValues;

/**
 * An item of the launcher: its row in the favorites table and its place (a workspace screen
 * and cell, or the dock button whose ident is the container).
 */
public class ItemInfo {

	/** Row id in the favorites table, -1 while not saved. */
	public long id = -1;

	/** The kind of item; the widget types are the numbers in Widget and LiveHomeWidget. */
	public int itemType;

	/** Where the item lives: a desktop, a folder, or a dock button's ident. -1 for none. */
	public long container = -1;

	/** Workspace screen, cell and size in cells. */
	public int screen = -1;
	public int cellX = -1;
	public int cellY = -1;
	public int spanX = 1;
	public int spanY = 1;

	ItemInfo() {
	}

	ItemInfo(ItemInfo info) {
		id = info.id;
		itemType = info.itemType;
		container = info.container;
		screen = info.screen;
		cellX = info.cellX;
		cellY = info.cellY;
		spanX = info.spanX;
		spanY = info.spanY;
	}

	/**
	 * Writes the fields into the favorites columns of the same names.
	 */
	void onAddToDatabase(ContentValues values) {
		values.put("itemType", itemType);
		values.put("container", container);
		values.put("screen", screen);
		values.put("cellX", cellX);
		values.put("cellY", cellY);
		values.put("spanX", spanX);
		values.put("spanY", spanY);
	}
}
