/*
 * Talks to the theme and wallpaper server and parses its JSON replies into DataItem and
 * WallpaperItem lists. Each request URL is built by formatting a template with page size, page
 * index, ordering, item id or the user's UUID hash. The wallpaper list is the exception: its
 * parameters are joined and encrypted into one query value. The list fetches also write totals and
 * page counts into the static pi, which every instance shares. Category and tag lists are read
 * once from bundled asset files and cached in static fields for the whole process.
 */
package com.mo.android.livehome.themebox;

import android.content.Context;
import android.content.res.AssetManager;

import com.mo.android.livehome.LiveHomeSettingsHelper;
import com.mo.android.livehome.SystemConst;
import com.mo.android.livehome.themebox.util.DataItem;
import com.mo.android.livehome.themebox.util.FileUtils;
import com.mo.android.livehome.themebox.util.U;
import com.mo.android.livehome.util.CookieCrypt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器的相关协议
 */
public class ProtocolManager {
	/** 每页大小*/
	private static final int DEFAULT_PAGE_SIZE = 6;
	/** 列表数据抓取协议 */
	public static final String THEME_DATA_LIST_FETCH_URL = "http://themes.example/themespace/do.php?s=%d&p=%d&t=4&o=%d";
	/** 图片下载根路径 */
	public static final String theme_small_image_root_url = "http://themes.example/themespace/";
	/** 详细数据抓取协议 */
	public static final String THEME_DATA_ITEM_FETCH_URL = "http://themes.example/themespace/do.php?i=%d&t=1";
	/** debug大图url */
	public static final String debug_big_image_url = "http://files.example/file/debug/t%d.jpg";
	/** debug小图url */
	public static final String debug_smaill_image_url = "http://files.example/file/debug/s%d.jpg";
	/** 壁纸列表数据抓取协议 */
	public static final String WALLPAPER_DATA_LIST_FETCH_URL = "http://themes.example/themespace/wdo.php?s=%d&p=%d&t=0&o=%d";
	/** 主题digg协议 */
	private static final String DIGG_URL = "http://themes.example/themespace/do.php?i=%d&t=2";
	/** 主题添加下载协议 */
	private static final String DOWNLOAD_FLAG_URL = "http://themes.example/themespace/do.php?i=%d&t=3&dt=1";
	/** 主题添加收藏 */
	private static final String ADD_FAV_URL = "http://themes.example/themespace/do.php?i=%d&t=4&e=%s";
	/** 主题数据下载协议 */
	public static final String THEME_DATA_DOWNLOAD_URL = "http://themes.example/themespace/do.php?t=5&a=%s";
	/** 我喜欢的我要下载协议 */
	private static final String FAV_DATA_LIST_URL = "http://themes.example/themespace/do.php?s=%d&t=6&e=%s&p=%d";
	/** 壁纸详细数据抓取协议*/
	public static final String WALLPAPER_DATA_ITEM_FETCH_URL="http://themes.example/themespace/wdo.php?t=4&p=%s-%s-%s-%s&i=%s";

	/** 分页信息 */
	public static PageInfo pi = new PageInfo();

	/** 会话ID */
	private static String sessionid;

	/** 用户UUID的MD5,辅助认证信息 */
	private String uuidMD5;

	/** 分类列表 */
	public static List<Cate> cateList = new ArrayList<Cate>();
	/** 全局分类数组对象 */
	private static String[] cates = null;
	/** 标签列表 */
	public static List<Cate> tagList = new ArrayList<Cate>();
	/** 全局标签数组对象 */
	private static String[] tags = null;

	/**
	 * The UUID hash is the user identifier sent by addFavTheme and getFavDataList.
	 */
	public ProtocolManager(Context ctx) {
		/** 初始化 UUID */
		uuidMD5 = LiveHomeSettingsHelper.getUUID(ctx);
	}

	public void setPageInfo(PageInfo pi) {
		// Replaces the static pi for every instance; passing null makes the list fetches skip
		// their paging updates.
		ProtocolManager.pi = pi;
	}

	/**
	 * 预留合法用户协议
	 */
	public int autoLogin() {

		// Always returns 0.
		return 0;
	}

	public ArrayList<WallpaperItem> getWallpaperDataList(int page,
			boolean debug, int orderBy, String cate, String tag) {
		// Returns null when the fetch fails; a parse error after the fetch leaves whatever items
		// were added so far.
		ArrayList<WallpaperItem> rs = new ArrayList<WallpaperItem>();
		int page_size = DEFAULT_PAGE_SIZE;

		// 加密请求参数,防篡改
		String plain = orderBy + "#o#" + page_size + "#o#" + page + "#o#"
				+ cate + "#o#" + tag;
		try {
			String encrypted = URLEncoder
					.encode(new CookieCrypt("YOUR_CRYPT_KEY").encrypt(plain));

			String nurl = "http://themes.example/themespace/ndo.php?t=1&a=" + encrypted;
			String jsonString = getURLContent(nurl);

			if (jsonString == null) {
				rs = null;
			} else {
				JSONObject jo = new JSONObject(jsonString);
				JSONArray jarr = jo.getJSONArray("wallpapers");
				int nums = jarr.length();
				if (pi != null) {
					pi.recordnum = jo.getInt("num");
					pi.pagesize = page_size;
					pi.pageindex = page;

					// Ceiling division: 13 records at 6 per page gives 13/6 = 2 plus 1 for the
					// remainder, 3 pages; 12 records give exactly 2.
					if ((pi.recordnum) % (pi.pagesize) == 0) {
						pi.pagenum = (pi.recordnum) / (pi.pagesize);
					} else {
						pi.pagenum = (pi.recordnum) / (pi.pagesize) + 1;
					}

				}

				for (int i = 0; i < nums; ++i) {
					JSONObject item = (JSONObject) jarr.get(i);
					WallpaperItem temp = new WallpaperItem();
					temp.id = item.getString("id");
					temp.url = item.getString("url");
					temp.category = item.getString("categories");
					temp.tag = item.getString("tag");

					rs.add(temp);

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rs;
	}

	/**
	 * 读取URL内容,失败时返回null
	 */
	public static String getURLContent(String urlStr) {
		// Returns null on any exception, including bad URLs, timeouts and non-success HTTP
		// replies. The connect timeout comes from SystemConst and the read timeout is 8000 ms.
		URL url = null;
		HttpURLConnection connection = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		InputStream is = null;
		String contentString = null;

		try {
			url = new URL(urlStr);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(SystemConst.CONNECT_TIMEOUT);
			connection.setReadTimeout(8000);
			is = connection.getInputStream();
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);

			StringBuffer sb = new StringBuffer();
			String line = null;

			while ((line = br.readLine()) != null) {
				// readLine drops line breaks, so a multi-line body arrives as one joined line; the
				// JSON parsers here accept that.
				sb.append(line);
			}

			br.close();
			contentString = sb.toString();
		} catch (Exception e) {
			contentString = null;
		} finally {
			// The raw stream is closed in finally so it is released even when reading fails before
			// br.close().
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return contentString;
	}

	/** 向服务器请求相关的数据信息协议 */
	public DataItem getDataItemById(int itemId) {
		// Returns null for a null or empty reply; a JSONException leaves rs partly filled rather
		// than null.
		DataItem rs = new DataItem();
		String fetch_url = String.format(THEME_DATA_ITEM_FETCH_URL, itemId);
		U.dout("getTheme2InfoById for " + itemId);
		String jsonString = U.getURLContent(fetch_url);
		U.dout("jsonString=" + jsonString);
		if (jsonString == null || jsonString.equals("")) {
			rs = null;

		} else {
			try {
				JSONObject jo = new JSONObject(jsonString);
				JSONObject themeInfo = jo.getJSONObject("themeInfo");
				rs.id = Integer.parseInt(themeInfo.getString("id"));
				rs.title = themeInfo.getString("theme_title");
				rs.author = themeInfo.getString("theme_author");
				rs.diggs = themeInfo.getInt("theme_digg");
				rs.market_url = "market://details?id="
						+ themeInfo.getString("theme_package");
				rs.price = themeInfo.getString("theme_price");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return rs;

	}

	/** 向服务器报告digg这个主题了 */
	public String diggsTheme(int themeId) {
		String fetch_url = String.format(DIGG_URL, themeId);
		U.dout("diggsTheme=" + fetch_url);
		// Returns the server's raw reply, or null when the request fails.
		return U.getURLContent(fetch_url);
	}

	/** 向服务器报告这个主题下载了 */
	public String downThemeFlag(int id) {
		String fetch_url = String.format(DOWNLOAD_FLAG_URL, id);
		U.dout("downThemeFlag=" + fetch_url);
		return U.getURLContent(fetch_url);
	}

	/** 向服务器report有人收藏了 */
	public String addFavTheme(int id) {
		String fetch_url = String.format(ADD_FAV_URL, id, uuidMD5);
		U.dout("addFavTheme for " + id);
		return U.getURLContent(fetch_url);
	}

	/** 查询服务器列表数据信息,返回列表信息 */
	public ArrayList<DataItem> getDataList(int page_index, int order_by) {
		ArrayList<DataItem> rs = new ArrayList<DataItem>();
		int page_size = DEFAULT_PAGE_SIZE;
		// Template placeholders take page size, page index and order, in that order.
		String fetch_url = String.format(THEME_DATA_LIST_FETCH_URL, page_size,
				page_index, order_by);

		String jsonString = U.getURLContent(fetch_url);
		if (jsonString == null) {
			U.dout("null p");
			// A failed fetch gives null, unlike getFavDataList, which returns an empty list.
			rs = null;
		} else {
			U.dout(jsonString);
			try {
				JSONObject jo = new JSONObject(jsonString);
				JSONArray jarr = jo.getJSONArray("themes");
				int nums = jarr.length();
				if (pi != null) {
					pi.recordnum = jo.getInt("num");
					pi.pagesize = page_size;
					pi.pageindex = page_index;

					if ((pi.recordnum) % (pi.pagesize) == 0) {
						pi.pagenum = (pi.recordnum) / (pi.pagesize);
					} else {
						pi.pagenum = (pi.recordnum) / (pi.pagesize) + 1;
					}

				}

				for (int i = 0; i < nums; ++i) {
					JSONObject item = (JSONObject) jarr.get(i);
					DataItem temp = new DataItem();
					temp.id = Integer.parseInt(item.getString("id"));
					temp.title = item.getString("theme_title");
					temp.author = item.getString("theme_author");
					// theme_content must hold at least three '#'-separated parts, the list image
					// and two detail images. Fewer parts throw ArrayIndexOutOfBoundsException,
					// which is not a JSONException and so reaches the caller. The same holds for
					// NumberFormatException from the parseInt calls.
					String[] arr = item.getString("theme_content")
							.split("#");
					temp.list_img_url = arr[0];
					temp.detail_img_url = arr[1];
					temp.detail_img_url2 = arr[2];

					temp.price = item.getString("theme_price");
					temp.pkgName = item.getString("theme_package");
					temp.diggs = Integer
							.parseInt(item.getString("theme_digg"));
					temp.market_url = "market://details?id=" + temp.pkgName;
					temp.version = Integer.parseInt(item.getString("version"));
					rs.add(temp);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return rs;
	}

	/** 获取个人自己的收藏 */
	public ArrayList<DataItem> getFavDataList(int page_index) {
		ArrayList<DataItem> rs = new ArrayList<DataItem>();
		int page_size = DEFAULT_PAGE_SIZE;
		// Page size, UUID hash, then page index, matching the template's s, e and p order.
		String fetch_url = String.format(FAV_DATA_LIST_URL, page_size, uuidMD5,
				page_index);
		String jsonString = U.getURLContent(fetch_url);
		if (jsonString == null) {
			U.dout("null p");
			return rs;
		} else {
			U.dout(jsonString);
		}

		try {
			JSONObject jo = new JSONObject(jsonString);
			JSONArray jarr = jo.getJSONArray("themes");
			int nums = jarr.length();
			if (pi != null) {
				pi.recordnum = jo.getInt("num");
				pi.pagesize = page_size;
				pi.pageindex = page_index;

				if ((pi.recordnum) % (pi.pagesize) == 0) {
					pi.pagenum = (pi.recordnum) / (pi.pagesize);
				} else {
					pi.pagenum = (pi.recordnum) / (pi.pagesize) + 1;
				}

			}

			for (int i = 0; i < nums; ++i) {
				JSONObject item = (JSONObject) jarr.get(i);
				DataItem temp = new DataItem();
				temp.id = Integer.parseInt(item.getString("id"));
				temp.title = item.getString("name");
				temp.author = item.getString("author");

				// Favourite items carry a relative image path, so the server's image root is
				// prepended.
				temp.list_img_url = theme_small_image_root_url
						+ item.getString("pre_image");

				rs.add(temp);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return rs;
	}

	public String getSessionid() {
		return sessionid;
	}

	/**
	 *分类列表数据初始化 
	 */
	public static String[] getCates(AssetManager assetManager) {
		// Loads only while the cache is empty, so later calls return the same array. If reading
		// fails before any entry is added, cates stays null and null is returned. A failure
		// partway through leaves cateList non-empty, and the partly filled array is returned from
		// then on.
		if (cateList==null || cateList.size() == 0) {
			try {
				String json = FileUtils.readFile(assetManager.open("cates"));
				if (json != null) {
					JSONArray jarr = new JSONObject(json).getJSONArray("cates");
					int nums = jarr.length();
					cates = new String[nums];
					for (int i = 0; i < nums; ++i) {
						JSONObject item = (JSONObject) jarr.get(i);
						String cate_type = item.getString("cate");
						String num = item.getString("num");
						Cate cate = new Cate(cate_type, num);
						cateList.add(cate);
						// 加到数组
						cates[i] = cate_type + "[" + num + "]";
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return cates;
	}
	/**
	 * 标签列表初始化
	 */
	public static String[] getTags(AssetManager assetManager) {
		// Follows the same cache-once rules as getCates, using tagList and tags.
		if (tagList==null||tagList.size() == 0) {
			try {
				String json = FileUtils.readFile(assetManager.open("tags"));

				if (json != null) {
					JSONArray jarr = new JSONObject(json).getJSONArray("tags");
					int nums = jarr.length();
					tags = new String[nums];
					for (int i = 0; i < nums; ++i) {
						JSONObject item = (JSONObject) jarr.get(i);
						String tagName = item.getString("tag");
						String num = item.getString("num");
						String categories = item.getString("categories");

						Cate tag = new Cate(tagName, num, categories);

						tagList.add(tag);
						// 加到数组
						tags[i] = categories + ":" + tagName + "[" + num + "]";
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return tags;
	}

}
