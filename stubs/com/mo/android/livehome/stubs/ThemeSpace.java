package com.mo.android.livehome.stubs;

import com.mo.android.livehome.util.CookieCrypt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the theme and wallpaper server at themes.example/themespace/ (contexts of
 * StandInServer). do.php: t=4 a page of the theme list (s size, p page), t=2 a digg of theme i,
 * t=5 the zip of the theme named by the encrypted "a=" (id#o#package). ndo.php: t=1 a page of
 * the wallpaper list chosen by the order in "a=" (1 random, 2 category, 3 tag, 4 hot: most fetched
 * at 640x480 or more), t=2 a wallpaper scaled to the size in "a=". pic/<theme>/<file>: the theme
 * images the list names. Data: the folders of stubs/data/themes (a plain "theme" file
 * id#package#version#author#price#diggs, which goes into the zip encrypted, and drawable/) and
 * the images stubs/data/wallpapers/<category>/<tag>/<id>.png.
 */
public class ThemeSpace {
	public static final String THEMES = "/themespace/do.php";
	static final String WALLPAPERS = "/themespace/ndo.php";
	static final String PICS = "/themespace/pic/";
	private static final String THEME_KEY = "CRYPT_KEY_PLACEHOLDER";
	private static final File THEME_DIR = new File("stubs/data/themes");
	private static final File WALLPAPER_DIR = new File("stubs/data/wallpapers");
	private static final Map<String, Integer> sDiggs = new ConcurrentHashMap<String, Integer>();
	private static final Map<String, Integer> sFetched = new ConcurrentHashMap<String, Integer>();

	static void register(HttpServer server) {
		server.createContext(THEMES, ThemeSpace::themes);
		server.createContext(WALLPAPERS, ThemeSpace::wallpapers);
		server.createContext(PICS, ThemeSpace::pics);
	}

	/** One theme folder: id, title (the folder name), package, version, author, price, diggs. */
	private static class Theme {
		String[] mFields;
		String mTitle, mText;
		File mDir;
	}

	private static List<Theme> themes() throws IOException {
		List<Theme> themes = new ArrayList<Theme>();
		for (File dir : THEME_DIR.listFiles()) {
			Theme theme = new Theme();
			theme.mDir = dir;
			theme.mTitle = dir.getName();
			theme.mText = new String(Files.readAllBytes(new File(dir, "theme").toPath()), "UTF-8").trim();
			theme.mFields = theme.mText.split("#");
			themes.add(theme);
		}
		themes.sort(Comparator.comparingInt(t -> Integer.parseInt(t.mFields[0])));
		return themes;
	}

	private static void themes(HttpExchange exchange) throws IOException {
		StandInServer.receivedHere(THEMES).add(exchange.getRequestURI().getRawQuery());
		Map<String, String> q = StandInServer.query(exchange);
		try {
			List<Theme> themes = themes();
			String type = String.valueOf(q.get("t"));
			if (type.equals("4")) {
				String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
				StringBuilder items = new StringBuilder();
				for (Theme t : page(themes, q.get("s"), q.get("p"))) {
					String pic = host + PICS + t.mTitle + "/";
					String second = new File(t.mDir, "drawable/wallpaper0").exists() ? pic + "wallpaper0" : host + "/themespace/";
					String[] f = t.mFields;
					items.append(items.length() > 0 ? "," : "").append(json("id", f[0], "theme_title", t.mTitle,
							"theme_author", f[3], "theme_content", pic + "wallpaper_small#" + pic + "wallpaper#" + second,
							"theme_price", f[4], "theme_package", f[1],
							"theme_digg", String.valueOf(Integer.parseInt(f[5]) + sDiggs.getOrDefault(f[0], 0)), "version", f[2]));
				}
				replyJson(exchange, "{\"num\":" + themes.size() + ",\"themes\":[" + items + "]}");
				return;
			}
			String[] asked = type.equals("2") ? new String[] {q.get("i")}
					: type.equals("5") ? new CookieCrypt(THEME_KEY).decrypt(q.get("a")).split("#o#") : new String[0];
			for (Theme t : themes) {
				if (asked.length > 0 && t.mFields[0].equals(asked[0])) {
					if (type.equals("2")) {
						sDiggs.merge(t.mFields[0], 1, Integer::sum);
						StandInServer.reply(exchange, 200, "text/plain", "ok".getBytes("UTF-8"));
						return;
					} else if (asked.length > 1 && t.mFields[1].equals(asked[1])) {
						StandInServer.reply(exchange, 200, "application/zip", zip(t));
						return;
					}
				}
			}
			StandInServer.reply(exchange, 404, "text/plain", "no such theme".getBytes("UTF-8"));
		} catch (Exception e) {
			StandInServer.reply(exchange, 400, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		}
	}

	/** The theme folder, each directory entry before its files, with the "theme" file encrypted. */
	private static byte[] zip(Theme theme) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("theme"));
		zip.write(new CookieCrypt(THEME_KEY).encrypt(theme.mText).getBytes("UTF-8"));
		for (File dir : theme.mDir.listFiles(File::isDirectory)) {
			zip.putNextEntry(new ZipEntry(dir.getName() + "/"));
			for (File file : dir.listFiles()) {
				zip.putNextEntry(new ZipEntry(dir.getName() + "/" + file.getName()));
				zip.write(Files.readAllBytes(file.toPath()));
			}
		}
		zip.close();
		return bytes.toByteArray();
	}

	/** A wallpaper: id, url (its path under the data folder), category, tag. */
	private static List<String[]> wallpapers() {
		List<String[]> wallpapers = new ArrayList<String[]>();
		for (File cate : WALLPAPER_DIR.listFiles()) {
			for (File tag : cate.listFiles()) {
				for (String name : tag.list()) {
					wallpapers.add(new String[] {name.replace(".png", ""),
							cate.getName() + "/" + tag.getName() + "/" + name, cate.getName(), tag.getName()});
				}
			}
		}
		wallpapers.sort(Comparator.comparingInt(w -> Integer.parseInt(w[0])));
		return wallpapers;
	}

	private static void wallpapers(HttpExchange exchange) throws IOException {
		Map<String, String> q = StandInServer.query(exchange);
		try {
			List<String[]> all = wallpapers();
			if ("1".equals(q.get("t"))) {
				// order#o#size#o#page#o#cate#o#tag
				String[] a = new CookieCrypt("YOUR_CRYPT_KEY").decrypt(q.get("a")).split("#o#", -1);
				List<String[]> chosen = new ArrayList<String[]>();
				for (String[] w : all) {
					if (a[0].equals("1") || a[0].equals("4") || a[0].equals("2") && w[2].equals(a[3])
							|| a[0].equals("3") && w[3].equals(a[4])) {
						chosen.add(w);
					}
				}
				if (a[0].equals("1")) {
					Collections.shuffle(chosen);
				} else if (a[0].equals("4")) {
					chosen.sort(Comparator.comparingInt((String[] w) -> -sFetched.getOrDefault(w[0], 0)));
				} else if (!a[0].equals("2") && !a[0].equals("3")) {
					throw new IllegalArgumentException("order " + a[0]);
				}
				StringBuilder items = new StringBuilder();
				for (String[] w : page(chosen, a[1], a[2])) {
					items.append(items.length() > 0 ? "," : "").append(json("id", w[0], "url", w[1], "categories", w[2], "tag", w[3]));
				}
				replyJson(exchange, "{\"num\":" + chosen.size() + ",\"wallpapers\":[" + items + "]}");
				return;
			}
			// id#o#url#o#categories#o#tag#o#WxH
			String[] a = new CookieCrypt("likeapps").decrypt(q.get("a")).split("#o#");
			String[] size = a[4].split("x");
			for (String[] w : all) {
				if (w[0].equals(a[0]) && "2".equals(q.get("t"))) {
					int width = Integer.parseInt(size[0]), height = Integer.parseInt(size[1]);
					if (width * height >= 640 * 480) {
						sFetched.merge(w[0], 1, Integer::sum);
					}
					BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
					scaled.createGraphics().drawImage(ImageIO.read(new File(WALLPAPER_DIR, w[1])), 0, 0, width, height, null);
					ByteArrayOutputStream png = new ByteArrayOutputStream();
					ImageIO.write(scaled, "png", png);
					StandInServer.reply(exchange, 200, "image/png", png.toByteArray());
					return;
				}
			}
			StandInServer.reply(exchange, 404, "text/plain", "no such wallpaper".getBytes("UTF-8"));
		} catch (Exception e) {
			StandInServer.reply(exchange, 400, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		}
	}

	/** pic/<theme>/<file>: a file of the theme's drawable folder. */
	private static void pics(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().substring(PICS.length()).split("/");
		File file = new File(THEME_DIR, path[0] + "/drawable/" + path[path.length - 1]);
		if (path.length == 2 && !path[0].startsWith(".") && !path[1].startsWith(".") && file.isFile()) {
			StandInServer.reply(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
		} else {
			StandInServer.reply(exchange, 404, "text/plain", "no such picture".getBytes("UTF-8"));
		}
	}

	/** Page p (from 1) of size s; empty past the end. */
	private static <T> List<T> page(List<T> all, String s, String p) {
		int size = Integer.parseInt(s), from = (Integer.parseInt(p) - 1) * size;
		return from < 0 || from >= all.size() ? Collections.<T>emptyList() : all.subList(from, Math.min(all.size(), from + size));
	}

	/** A flat JSON object of string values from name, value pairs. */
	private static String json(String... pairs) {
		StringBuilder json = new StringBuilder("{");
		for (int i = 0; i < pairs.length; i += 2) {
			json.append(i > 0 ? "," : "").append(quote(pairs[i])).append(':').append(quote(pairs[i + 1]));
		}
		return json.append('}').toString();
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void replyJson(HttpExchange exchange, String json) throws IOException {
		StandInServer.reply(exchange, 200, "application/json", json.getBytes("UTF-8"));
	}
}
