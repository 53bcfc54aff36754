/*
 * Shows one theme's details taken from the launching intent and lets the user digg it, open its
 * market link, or download it. The two preview images load into a small bitmap cache on a
 * background thread, and the gallery becomes clickable only after that. A download first compares
 * the local copy's version, read from its encrypted theme file, against the item's version. It
 * then runs a worker thread that streams the zip, sends progress through a main-looper handler to
 * a notification, and extracts the archive. Thread names act as shared state: live threads named
 * with the LHTheme prefix block the button and cap how many downloads run at once.
 */
package com.mo.android.livehome.themebox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.mo.android.livehome.R;
import com.mo.android.livehome.SystemConst;
import com.mo.android.livehome.factory.ScreenFactory;
import com.mo.android.livehome.theme.LocalThemesActivity;
import com.mo.android.livehome.themebox.util.DataItem;
import com.mo.android.livehome.themebox.util.FileUtils;
import com.mo.android.livehome.themebox.util.LinkedCacheMap;
import com.mo.android.livehome.themebox.util.U;
import com.mo.android.livehome.util.CookieCrypt;
import com.mo.android.livehome.util.Utils;
import com.mo.android.livehome.util.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class ThemeBoxDetailActivity extends Activity {

	/**
	 * Compared case-insensitively with the item's author in the save handler; a match on a large
	 * screen picks the "_high" market link.
	 */
	private static final String AUTHOR_NAME = "mira";

	private static final int DIALOG_GOTO_MARKET = 100;
	ProtocolManager pc;
	private static final int DIALOG_THEME_EXIST = 101;
	private static final int DIALOG_THEME_EXIST_BUTOLD = 102;
	Gallery g;
	TextView title;
	TextView intro;
	TextView theme_price;
	DataItem mThemeItem;
	TextView global_diggs;
	TextView global_version;
	Button btnDownload;
	private Handler handler = new Handler();
	/**
	 * Keyed by image URL and filled from the preview thread, then read on the UI thread by the
	 * adapter and the click handler; a stored value may be null when no bitmap could be obtained.
	 */
	private LinkedCacheMap cacheMap = new LinkedCacheMap(5);
	private LinearLayout waitPanel;
	Context ctx;
	ImageButton btn_digg;
	ImageButton btn_back;
	ImageButton btn_save;
	private static final int DIALOG_MORETHEMES_DOWNLOAD = 99;
	/**
	 * startDownLoad refuses only when the count is greater than this, so with 5 prefixed threads
	 * alive a sixth download still starts.
	 */
	private static final int DOWNLOAD_THEME_COUNT = 5;
	// Name prefix of the theme download threads
	private static final String LHTHEME_TAG = "LHTheme";
	int notification_id = 889955;
	/**
	 * Bound to the main looper so download threads can post progress and the notification is
	 * updated on the main thread; it reads the notification and nm fields, so initNotify must run
	 * before any message arrives.
	 */
	final Handler notifyHandler = new NotifyHandler(Looper.getMainLooper());
	Notification notification;
	NotificationManager nm;
	ZipUtil zipUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.themebox_detail);
		ctx = this;
		btn_digg = (ImageButton) findViewById(R.id.btn_digg);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_save = (ImageButton) findViewById(R.id.btn_save);
		btnDownload = (Button) findViewById(R.id.btnDownload);
		btn_digg.setOnClickListener(clickListener);
		btn_back.setOnClickListener(clickListener);
		btnDownload.setOnClickListener(clickListener);
		btn_save.setOnClickListener(clickListener);
		waitPanel = (LinearLayout) findViewById(R.id.waitPanel);
		title = (TextView) findViewById(R.id.theme_title);
		intro = (TextView) findViewById(R.id.theme_intro);
		global_diggs = (TextView) findViewById(R.id.global_diggs);
		global_version = (TextView) findViewById(R.id.txtViewVersion);
		theme_price = (TextView) findViewById(R.id.theme_price);
		pc = new ProtocolManager(ctx);
		// Without this extra mThemeItem stays null, nothing is filled in, and the click handlers
		// that read it would fail.
		DataItem dataItem = (DataItem) getIntent().getSerializableExtra(
				"theme_ser_key");
		if (dataItem != null) {
			mThemeItem = dataItem;
			title.setText(dataItem.title);
			intro.setText(U.html2Text(dataItem.intro));
			global_diggs.setText(getString(R.string.txt_global_diggs,
					dataItem.diggs));
			global_version.setText(getString(R.string.txt_global_version,
					dataItem.version));
			// A missing price or "free" in any letter case shows the fixed free label; anything
			// else is formatted into the price string.
			if (dataItem.price == null || dataItem.price.equalsIgnoreCase("free")) {
				theme_price.setText("Price:free");
			} else {
				theme_price.setText(getString(R.string.theme_price,dataItem.price));
			}
			g = (Gallery) findViewById(R.id.gallery);
			// Gallery positions 0 and 1 map to the first and second detail image URLs in this
			// order.
			ArrayList<String> list = new ArrayList<String>();
			list.add(mThemeItem.detail_img_url);
			list.add(mThemeItem.detail_img_url2);
			final ImageAdapter adapter = new ImageAdapter(ctx, list);
			g.setAdapter(adapter);
			waitPanel.setVisibility(View.GONE);
			// Load the preview images in the background, then show them
			new Thread() {

				public void run() {
					int s = list.size();
					for (int i = 0; i < s; i++) {
						addNetPicToCacheMap(cacheMap, list.get(i));
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							adapter.loadImageView();
							g.setOnItemClickListener(itemClickListener);
						}
					});
				}
			}.start();
			// hideView resets the button label and checkThread runs after it, so a still-running
			// download for this theme overrides the label with "Downloading".
			zipUtil = new ZipUtil();
			hideView();
			checkThread();
		}

	}

	/**
	 * Only shows the button and sets its label; the enabled state is left as it is, so checkThread
	 * or startDownLoad decide that.
	 */
	private void hideView() {
		btn_save.setVisibility(View.GONE);
		btnDownload.setVisibility(View.VISIBLE);
		btnDownload.setText("Download");
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			
			case R.id.btn_save:
				// The download flag is reported before the market link opens; any failure to
				// resolve or start the link is swallowed, so the click then does nothing visible.
				pc.downThemeFlag(mThemeItem.id);
				try {
					String uri = mThemeItem.market_url;
					boolean isLargeScreen = ScreenFactory.isLargeScreen();
					// For example a market_url ending in "x" becomes one ending in "x_high" when
					// both conditions hold.
					if (mThemeItem.author.equalsIgnoreCase(AUTHOR_NAME)
							&& isLargeScreen) {
						uri += "_high";
					}
					Uri myUri = Uri.parse(uri);
					Intent it = new Intent(Intent.ACTION_VIEW, myUri);
					startActivity(it);
				} catch (Exception ex) {
				}
				break;
			case R.id.btnDownload:
				downLoadTheme(mThemeItem);
				break;
			case R.id.btn_digg:
				// The local digg log limits each device to one digg per theme id; the count shown
				// is raised locally by one rather than read back from the server.
				DbPersist db = new DbPersist(ctx);
				if (!db.hasDigg(mThemeItem.id)) {
					pc.diggsTheme(mThemeItem.id);
					db.insertDigLog(mThemeItem.id);
					U.dpost(U.R(R.string.txt_digg_it));
					mThemeItem.diggs = mThemeItem.diggs + 1;
					global_diggs.setText(getString(R.string.txt_global_diggs,
							mThemeItem.diggs));
					global_version.setText(getString(R.string.txt_global_version,
							mThemeItem.version));
				} else {
					U.dpost(U.R(R.string.txt_digg_it_yet));
				}
				// Runs in both branches so the database is closed whether or not the digg was
				// recorded.
				db.close();
				break;
			}
		}

	};

	/**
	 * Returns the default image for an empty URL or on any exception; otherwise a cached entry,
	 * even a null one, is returned without refetching. On a miss it tries the file named by the
	 * URL's MD5, then the network, and caches the result.
	 */
	private Bitmap getBitmap(String fileUrl) {
		if (fileUrl.equals("")) {
			return U.getDefaultMiddleImage();
		}
		Bitmap bitmap = null;
		if (cacheMap.has(fileUrl)) {
			if (cacheMap.get(fileUrl) != null) {
				bitmap = (Bitmap) cacheMap.get(fileUrl);
			}
		} else {
			try {
				String md5Url = Utils.MD5(fileUrl);
				bitmap = U.getBitmapForLocalFile(md5Url);
				if (bitmap == null) {
					bitmap = U.getBitmapAndCacheFromURL(fileUrl);
				}
				cacheMap.add(fileUrl, bitmap);
			} catch (Exception e) {
				return U.getDefaultMiddleImage();
			}
		}
		return bitmap;

	}

	@Override
	protected void onResume() {
		super.onResume();
		hideView();
		checkThread();
	}

	/**
	 * Runs on the preview thread; an existing key is skipped, so each URL is fetched at most once
	 * while it stays cached.
	 */
	public void addNetPicToCacheMap(LinkedCacheMap cacheMap, String fileUrl) {
		if (cacheMap.has(fileUrl)) {
			return;
		}
		// Bare base URL means the theme has no image
		if (fileUrl.equals("http://themes.example/themespace/")) {
			cacheMap.add(fileUrl, U.getDefaultMiddleImage());
			return;
		}
		try {
			String md5Url = Utils.MD5(fileUrl);
			Bitmap bitmap = U.getBitmapForLocalFile(md5Url);
			if (bitmap == null) {
				bitmap = U.getBitmapAndCacheFromURL(fileUrl);
			}
			// A null bitmap is cached too; an exception leaves no entry, so a later getBitmap
			// tries again.
			cacheMap.add(fileUrl, bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On a cache hit the view gets the cached bitmap; on a miss the cache is filled the same way
	 * as in addNetPicToCacheMap and the view keeps what it shows.
	 */
	public void loadNetPicUseCache(ImageView view, String fileUrl)
			throws Exception {
		if (cacheMap.has(fileUrl)) {
			Bitmap oldbitmap = (Bitmap) cacheMap.get(fileUrl);
			view.setImageBitmap(oldbitmap);
		} else {
			try {
				String md5Url = Utils.MD5(fileUrl);
				Bitmap bitmap = U.getBitmapForLocalFile(md5Url);
				if (bitmap == null) {
					bitmap = U.getBitmapAndCacheFromURL(fileUrl);
				}
				cacheMap.add(fileUrl, bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Every getView call builds a new ImageView and keeps it in imageViewList, so loadImageView
	 * can later fill each view from the URL stored in its tag.
	 */
	public class ImageAdapter extends BaseAdapter {
		boolean isLargeScreen = false;
		private final Context mContext;
		private ArrayList<ImageView> imageViewList = new ArrayList<ImageView>();
		private ArrayList<String> urlList;

		public ImageAdapter(Context c, ArrayList<String> urlList) {
			mContext = c;
			this.urlList = urlList;
			isLargeScreen = ScreenFactory.isLargeScreen();
		}

		public int getCount() {
			return urlList.size();
		}

		public Object getItem(int position) {
			// Returns the position itself; the click handler reads the URL from the view's tag
			// instead.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Errors are swallowed per view so one failing URL does not stop the others from loading.
		 */
		public void loadImageView() {
			int s = imageViewList.size();
			for (int i = 0; i < s; i++) {
				ImageView temp = imageViewList.get(i);
				String str = (String) temp.getTag();
				try {
					loadNetPicUseCache(temp, str);
				} catch (Exception e) {
				}
			}
		}

		/**
		 * The tag carries the URL that loadImageView and the click handler use; views start with
		 * the loading drawable and are sized 133 by 200, or 250 by 370 on large screens.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i = new ImageView(mContext);
			i.setImageResource(R.drawable.loading_mid);
			i.setTag(urlList.get(position));
			i.setBackgroundResource(R.drawable.gally_border);
			i.setScaleType(ImageView.ScaleType.FIT_XY);
			i.setLayoutParams(new Gallery.LayoutParams(133, 200));
			if (isLargeScreen)
				i.setLayoutParams(new Gallery.LayoutParams(250, 370));
			imageViewList.add(i);
			return i;
		}

	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent it = new Intent().setClass(ctx, ShowBigImageActivity.class);
			// Concatenating with "" turns a missing tag into the text "null" rather than throwing;
			// the bitmap goes to the full-size screen through the shared cache data, not through
			// the intent.
			Bitmap bitmap = getBitmap("" + view.getTag());
			if (bitmap == null) {
				U.dpost(ctx, "null point");
			} else {
				U.getCacheData().curPic = bitmap;
				ctx.startActivity(it);
			}
		}
	};

	/**
	 * Each message carries a percent and a theme id; the id doubles as the notification id, so
	 * each theme gets its own entry, which is cancelled right after the update that reports 100.
	 */
	class NotifyHandler extends Handler {
		public NotifyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message m) {
			Bundle b = m.getData();
			int percent = b.getInt("percent");
			int id = b.getInt("id");
			notification.contentView.setProgressBar(R.id.pb, 100, percent,
					false);
			nm.notify(id, notification);
			if (percent == 100) {
				nm.cancel(id);
			}
		}
	}

	/**
	 * Replaces the shared notification with a new one that starts at 0 percent and shows the theme
	 * title; tapping it opens the local themes screen.
	 */
	private void initNotify(DataItem themeItem) {
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.ic_launcher_home2,
				"Downloading...", System.currentTimeMillis());
		notification.contentView = new RemoteViews(getPackageName(),
				R.layout.download_nofity);
		notification.contentView.setProgressBar(R.id.pb, 100, 0, false);
		notification.contentView.setTextViewText(R.id.down_tv,
				getString(R.string.theme_progressbar_download, themeItem.title));
		Intent notificationIntent = new Intent(this, LocalThemesActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		notification.contentIntent = contentIntent;
	}

	private void startDownLoad(final DataItem themeItem) {
		// Refuses titles that would resolve outside the download folder, for example ones
		// containing "..".
		if (!isInsideFolder(SystemConst.THEME_DOWNLOAD_PATH,
				SystemConst.THEME_DOWNLOAD_PATH + themeItem.title)) {
			return;
		}
		// The thread count includes every theme's download threads, not only this theme's.
		if (getLHThreadCount() > DOWNLOAD_THEME_COUNT) {
			showDialog(DIALOG_MORETHEMES_DOWNLOAD);
		} else {
			initNotify(themeItem);
			Thread downloadTheme = new Thread() {
				public void run() {
					try {
						String strFileName = downLoadFile(themeItem,
								SystemConst.THEME_DOWNLOAD_PATH);
						// A null or empty name means the transfer failed or the size check
						// rejected the file, so nothing is extracted.
						if (strFileName != null && !strFileName.equals("")) {
							zipUtil.extractZipFilesFromDir(strFileName,
									themeItem.title,
									SystemConst.THEME_DOWNLOAD_PATH,
									SystemConst.THEME_DOWNLOAD_PATH);
							// The zip is removed after extraction; only the extracted theme folder
							// remains.
							new File(SystemConst.THEME_DOWNLOAD_PATH + "/"
									+ strFileName).delete();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

			};
			// The name must be set before start so that checkThread and getLHThreadCount can see
			// this thread as soon as it runs.
			downloadTheme.setName(LHTHEME_TAG + themeItem.id);
			downloadTheme.start();
			if (btnDownload != null) {
				btnDownload.setText("Downloading");
				btnDownload.setEnabled(false);
			}
		}

	}

	private void downLoadTheme(final DataItem themeItem) {
		String themeName = "";
		try {
			themeName = themeItem.title;
			if (!isInsideFolder(SystemConst.THEME_DOWNLOAD_PATH,
					SystemConst.THEME_DOWNLOAD_PATH + themeName)) {
				return;
			}
			boolean isThemeExist = FileUtils.isExist(SystemConst.THEME_DOWNLOAD_PATH
					+ themeName);
			// Stays 1 when the decrypted info has fewer than three fields.
			int localVersion = 1;
			if (isThemeExist) {
				// check version
				String themeInfo = getThemeInfo(themeItem);
				// A local folder whose theme info is missing, unreadable or lacks "#" counts as
				// absent and is simply downloaded again.
				if (themeInfo == null || themeInfo.equals("")
						|| !themeInfo.contains("#")) {
					isThemeExist = false;
				} else {
					// The third "#" field is the local version, for example "a#b#3" gives 3; a
					// non-numeric value throws and the outer catch drops the request silently.
					String[] infos = themeInfo.split("#");
					if (infos.length >= 3) {
						localVersion = Integer.parseInt(infos[2]);
					}
				}
			}
			// With a local version of 3, an item version of 4 opens the version-old dialog and an
			// item version of 3 opens the already-exists dialog.
			if (!isThemeExist) {
				startDownLoad(themeItem);
			} else if (isThemeExist && themeItem.version > localVersion) {
				showDialog(DIALOG_THEME_EXIST_BUTOLD);
			} else if (isThemeExist && themeItem.version <= localVersion) {
				showDialog(DIALOG_THEME_EXIST);
			}
		} catch (Exception e) {
		}
	}

	// Disables the download button while this theme's download thread is running
	public void checkThread() {
		try {
			Iterator<Thread> iterator = null;
			Map<Thread, StackTraceElement[]> threadMap = Thread
					.getAllStackTraces();
			// Matches the exact name prefix plus id and only ever disables the button; re-enabling
			// is left to other code.
			if (mThemeItem != null) {
				String id = LHTHEME_TAG + mThemeItem.id;
				iterator = threadMap.keySet().iterator();
				while (iterator.hasNext()) {
					Thread item = iterator.next();
					if (item.getName().equals(id)) {
						if (btnDownload != null) {
							btnDownload.setEnabled(false);
							btnDownload.setText("Downloading");
						}
						break;
					}
				}
			}
		} catch (Exception ex) {
			Log.e("checkThread", ex.toString());
		}
	}

	/**
	 * Takes a snapshot of all live threads and counts names starting with the prefix, so names
	 * such as LHTheme7 and LHTheme12 both count.
	 */
	public int getLHThreadCount() {
		int num = 0;
		try {
			Iterator<Thread> iterator = null;
			Map<Thread, StackTraceElement[]> threadMap = Thread
					.getAllStackTraces();

			iterator = threadMap.keySet().iterator();
			while (iterator.hasNext()) {
				Thread item = iterator.next();
				if (item.getName().startsWith(LHTHEME_TAG)) {
					num++;
				}
			}
		} catch (Exception ex) {
			Log.e("getLHThread", ex.toString());
		}
		return num;
	}

	/**
	 * Returns the decrypted content of the theme file in the local theme folder, or null when that
	 * file is missing, empty, or decryption throws.
	 */
	private String getThemeInfo(DataItem item) {
		String result = null;
		try {
			CookieCrypt cp = new CookieCrypt("CRYPT_KEY_PLACEHOLDER");
			if (FileUtils.isExist(SystemConst.THEME_DOWNLOAD_PATH + item.title
					+ "/theme")) {
				String strFileContent = FileUtils
						.getFileContent(SystemConst.THEME_DOWNLOAD_PATH
								+ item.title + "/theme");

				if (strFileContent == null || strFileContent.equals("")) {

				} else
					result = cp.decrypt(strFileContent);
			}
		} catch (Exception ex) {
			result = null;
		}
		return result;
	}

	public String getThemeDownloadUrl(DataItem themeItem) {
		String result = "";
		try {
		// For id 12 and package p the plain text is "12#o#p", which is then encrypted, URL-encoded
		// and placed as the a parameter.
		String inputStr = themeItem.id + "" + "#" + "o" + "#" + themeItem.pkgName;
		CookieCrypt cp = new CookieCrypt("CRYPT_KEY_PLACEHOLDER");
		String encrypted = cp.encrypt(inputStr);
		encrypted = URLEncoder.encode(encrypted);
		String s = "http://themes.example/themespace/do.php?t=5&a=%s";
		result = String.format(s, encrypted);
		}  catch (Exception e) {
		}
		return result;
	}

	/**
	 * Returns the zip's file name, not its full path, when the written size matches the server's
	 * reported length; otherwise it deletes the file and returns null.
	 */
	public String downLoadFile(DataItem themeItem, String localFolder) {
		String fileUrl = getThemeDownloadUrl(themeItem);
		int length = -1;
		String path = localFolder;
		File folder = new File(path);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		String fileName = themeItem.title + ".zip";
		if (!isInsideFolder(path, path + "/" + fileName)) {
			return null;
		}
		File file = new File(path + "/" + fileName);
		// Starts from an empty file so leftovers from an earlier attempt cannot pass the size
		// check.
		try {
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fops = null;
		try {
			URL url = new URL(fileUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(SystemConst.CONNECT_TIMEOUT);
			conn.setReadTimeout(8000);
			conn.setDoInput(true);
			conn.connect();
			length = conn.getContentLength();
			is = conn.getInputStream();

			byte[] buffer = new byte[8192];
			file = new File(path + "/" + fileName);
			fops = new FileOutputStream(file);
			int k = 0;
			int downloadSize = 0;
			int oldPercent = 0;
			int curPercent = 0;
			while (k > -1) {
				k = is.read(buffer);
				if (k > 0) {
					fops.write(buffer, 0, k);
					downloadSize += k;
					// With a reported length of 1,000,000 bytes, 60,000 bytes written gives 6
					// percent, which is more than 4 above 0 and is sent; the next report needs at
					// least 11 percent.
					curPercent = downloadSize * 100 / length;
					// Report progress only in steps of more than 4 percent
					if (curPercent - oldPercent > 4) {
						oldPercent = curPercent;
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putInt("percent", curPercent);
						b.putInt("id", themeItem.id);
						msg.setData(b);
						notifyHandler.sendMessage(msg);
					}
				} else {
					// End of stream sends 100, which makes the handler cancel the notification;
					// the loop then stops because k is -1.
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putInt("percent", 100);
					b.putInt("id", themeItem.id);
					msg.setData(b);
					notifyHandler.sendMessage(msg);
				}
			}
			// A size mismatch sends a final 100 so the notification is cleared, then deletes the
			// partial file.
			if (!checkFile(length, file)) {
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putInt("percent", 100);
				b.putInt("id", themeItem.id);
				msg.setData(b);
				notifyHandler.sendMessage(msg);
				fileName = null;
				if (file != null && file.exists()) {
					file.delete();
				}
			}
		} catch (Exception ex) {
			// The same check runs after an exception, so a file that was complete when the error
			// occurred is still returned.
			if (!checkFile(length, file)) {
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putInt("percent", 100);
				b.putInt("id", themeItem.id);
				msg.setData(b);
				notifyHandler.sendMessage(msg);
				fileName = null;
				if (file != null && file.exists()) {
					file.delete();
				}
			}
		} finally {
			try {
				if (fops != null) {
					fops.flush();
					fops.close();
				}
				if (is != null)
					is.close();

				if (conn != null)
					conn.disconnect();
			} catch (IOException e) {
			}
		}
		return fileName;
	}

	/**
	 * True only when the file exists, is non-empty and its size equals length; a reported length
	 * of -1 therefore always gives false.
	 */
	public boolean checkFile(int length, File file) {
		if (file == null || !file.exists() || file.length() <= 0
				|| file.length() != length) {
			return false;
		} else
			return true;
	}

	/**
	 * Canonicalizes both paths and walks the ancestors of fullPath, returning true only if one
	 * equals the base. For base /t and full path /t/../x the path resolves to /x, which never
	 * reaches /t. A path equal to the base itself, or an IOException, gives false.
	 */
	private static boolean isInsideFolder(String folder, String fullPath) {
		try {
			File base = new File(folder).getCanonicalFile();
			File parent = new File(fullPath).getCanonicalFile().getParentFile();
			while (parent != null) {
				if (parent.equals(base)) {
					return true;
				}
				parent = parent.getParentFile();
			}
		} catch (IOException e) {
		}
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Shown when too many downloads run; "Yes" only dismisses it.
		if (id == DIALOG_MORETHEMES_DOWNLOAD) {
			String[] items = { getString(R.string.btn_ok),
					getString(R.string.common_button_cancell) };
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.application_name)
					.setMessage(R.string.download_theme_more)
					.setPositiveButton(
							"Yes",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();

		} else if (id == DIALOG_GOTO_MARKET) {
			String[] items = { getString(R.string.btn_ok),
					getString(R.string.common_button_cancell) };
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.application_name)
					.setMessage(R.string.themekey_tip)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									try {
										Intent marketIntent = new Intent(
												Intent.ACTION_VIEW);
										marketIntent
												.setData(Uri
														.parse("market://details?id=com.example.themekey"));
										startActivity(marketIntent);
									} catch (Exception e) {

									}
								}
							})
					.setNegativeButton(
							"No",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
		} else if (id == DIALOG_THEME_EXIST) {
			String[] items = { getString(R.string.btn_ok),
					getString(R.string.common_button_cancell) };
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.application_name)
					.setMessage(R.string.download_theme_exist)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The non-empty title and folder checks keep the delete inside
									// the download folder; an empty title would otherwise name the
									// download folder itself.
									if (mThemeItem != null
											&& mThemeItem.title != null
											&& !mThemeItem.title.equals("")
											&& isInsideFolder(SystemConst.THEME_DOWNLOAD_PATH,
													SystemConst.THEME_DOWNLOAD_PATH + mThemeItem.title)) {
										// delete theme
										FileUtils
												.deleteFile(SystemConst.THEME_DOWNLOAD_PATH
														+ mThemeItem.title);
										// download zip
										startDownLoad(mThemeItem);
									}

								}
							})
					.setNegativeButton(
							"No",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
		} else if (id == DIALOG_THEME_EXIST_BUTOLD) {
			String[] items = { getString(R.string.btn_ok),
					getString(R.string.common_button_cancell) };
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.application_name)
					.setMessage(R.string.download_theme_versionold)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (mThemeItem != null
											&& mThemeItem.title != null
											&& !mThemeItem.title.equals("")
											&& isInsideFolder(SystemConst.THEME_DOWNLOAD_PATH,
													SystemConst.THEME_DOWNLOAD_PATH + mThemeItem.title)) {
										// delete theme
										FileUtils
												.deleteFile(SystemConst.THEME_DOWNLOAD_PATH
														+ mThemeItem.title);
										// download zip
										startDownLoad(mThemeItem);
									}
								}
							})
					.setNegativeButton(
							"No",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
		}
		return dialog;
	}
}
