/*
 * Finds icon-pack packages by asking the PackageManager for activities of each icon-pack action,
 * and lists their icon assets. getIconPacks makes one IconPack per package, holding its label and
 * the action it answered. getPackIcons opens a context of that package to list the files in its
 * icons asset folder. getIconDrawable passes a combined key on to IconUtil.
 */
package com.mo.android.livehome.factory;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.mo.android.livehome.SystemConst;
import com.mo.android.livehome.util.IconUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Icon packs: packages answering one of the icon-pack actions, whose icons are the images in
 * their assets folder "icons". An icon is named "packName|icons/file", as IconUtil reads it.
 */
public class IconFactory {
	private static final String ICON_FOLDER = "icons";

	private static final String[] ACTIONS = { SystemConst.INTENT_LIVEHOME_ICON, SystemConst.INTENT_OPENHOME_ICON };

	/**
	 * Every pack once, in the order of the actions; a package answering both is listed once.
	 */
	public static List<IconModel.IconPack> getIconPacks(Context ctx) {
		List<IconModel.IconPack> list = new ArrayList<IconModel.IconPack>();
		// Holds the package names already listed, so a package that answers both actions keeps the
		// first action as its from.
		List<String> found = new ArrayList<String>();
		PackageManager pm = ctx.getPackageManager();
		for (String action : ACTIONS) {
			List<ResolveInfo> rs = pm.queryIntentActivities(new Intent(action), 0);
			// A null result is skipped, so the other action is still queried.
			if (rs == null) {
				continue;
			}
			for (ResolveInfo r : rs) {
				String packName = r.activityInfo.packageName;
				if (found.contains(packName)) {
					continue;
				}
				found.add(packName);
				IconModel.IconPack pack = new IconModel.IconPack();
				pack.name = String.valueOf(r.loadLabel(pm));
				pack.packName = packName;
				pack.from = action;
				list.add(pack);
			}
		}
		return list;
	}

	/**
	 * The asset paths of the pack's icons; none when the pack cannot be read.
	 */
	public static List<String> getPackIcons(Context ctx, IconModel.IconPack pack) {
		List<String> icons = new ArrayList<String>();
		try {
			// A context created for the pack's package gives access to that package's assets.
			Context packCtx = ctx.createPackageContext(pack.packName, Context.CONTEXT_INCLUDE_CODE
					| Context.CONTEXT_IGNORE_SECURITY);
			// Paths are relative to the pack's assets root; for example, a file a.png becomes
			// "icons/a.png".
			for (String file : packCtx.getAssets().list(ICON_FOLDER)) {
				icons.add(ICON_FOLDER + "/" + file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return icons;
	}

	/**
	 * key is "packName|assetPath".
	 */
	public static Drawable getIconDrawable(Context ctx, String key) {
		return IconUtil.getImageDrawable(ctx, key);
	}
}
