/*
 * Lets the user rename one launcher app and replace its icon, then stores the result for that app.
 * The caller passes a package name, an activity name and a title as intent extras, and onCreate
 * builds the views plus a lowercased "package|activity" key that AppListUtil uses to find and save
 * a CustomAppModel. The shown icon comes first from saved custom bytes, then from the theme, then
 * from the package manager. A dialog starts one of three pickers for a result, and
 * onActivityResult only changes the preview. save() turns the displayed drawable into PNG bytes,
 * writes the record and finishes with the key in the result.
 */
package com.mo.android.livehome.appedit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mo.android.livehome.FastBitmapDrawable;
import com.mo.android.livehome.R;
import com.mo.android.livehome.Utilities;
import com.mo.android.livehome.factory.IconFactory;
import com.mo.android.livehome.theme.ThemeManager;
import com.mo.android.livehome.util.BitmapReflection;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AppCustomActivity extends Activity {
	private static final String TAG = "AppsCustomActivity";
	/**
	 * Request codes let onActivityResult tell which of the three pickers returned.
	 */
	private static final int ICON_SELECT_CODE = 1001;
	private static final int ICON_CROP_CODE = 1002;
	private static final int ICON_THIRD_CODE = 1003;
	private final ThemeManager themeManager = ThemeManager.getInstance();
	private String appPackageName;
	private String appActivityInfoName;
	/**
	 * Built in initView; for package com.a.b and activity com.a.b.Main it is
	 * "com.a.b|com.a.b.main". It is also returned to the caller by save().
	 */
	private String appkey;
	private String appTitle;
	private ImageView appOriginIconView;
	private ImageView appCurrentIconView;
	private EditText appNameView;
	private View.OnClickListener selectIconListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		createMenuDialog(view).show();
		}
	};
	private View.OnClickListener defaultIconListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			useDefaultIcon();
		}
	};
	private AppListUtil appUtil=null;
	private View.OnClickListener applyListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			save();

		}
	};
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			cancel();
		}
	};
	private View.OnClickListener resetListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			reset();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appcustom_layout);
		// Must be created before initView, because initCurrentAppIcon reads the saved record
		// through it.
		appUtil=new AppListUtil(this.getBaseContext());
		initView();

	}

	private void initView() {
		View mainPanel = findViewById(R.id.MainPanel);
		// The launching intent must carry extras, otherwise getExtras() returns null and this line
		// throws.
		appPackageName = getIntent().getExtras().getString("packagename");
		appActivityInfoName = getIntent().getExtras().getString(
				"activityinfoname");
		// String.valueOf turns a null package name into the text "null" inside the key.
		appkey = new StringBuilder(String.valueOf(appPackageName)).append("|")
				.append(appActivityInfoName).toString().toLowerCase();
		appTitle = getIntent().getExtras().getString("APPNAME");
		// Fills the read-only label with the system label; the editable field below gets the
		// passed title instead.
		initApplicationName();
		appOriginIconView = (ImageView) mainPanel
				.findViewById(R.id.imageview_appicon);
		initOriginAppIcon(appOriginIconView);
		appOriginIconView.setOnClickListener(defaultIconListener);
		appCurrentIconView = (ImageView) mainPanel
				.findViewById(R.id.imageview_currentIcon);
		initCurrentAppIcon(appCurrentIconView);
		appCurrentIconView.setOnClickListener(selectIconListener);
		appNameView = (EditText) mainPanel.findViewById(R.id.edittext_appname);
		appNameView.setText(appTitle);
		View btnOk = mainPanel.findViewById(R.id.button_ok);
		btnOk.setOnClickListener(applyListener);
		View btnCancel = mainPanel.findViewById(R.id.button_cancel);
		btnCancel.setOnClickListener(cancelListener);
		View btnReset = mainPanel.findViewById(R.id.button_reset);
		btnReset.setOnClickListener(resetListener);
	}

	private void initOriginAppIcon(ImageView iconView) {
		Drawable d = null;
		try {
			if (appPackageName != null && appActivityInfoName != null) {
				d = getPackageManager().getActivityIcon(
						new ComponentName(appPackageName, appActivityInfoName));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		d = Utilities.createIconThumbnail(d, getBaseContext());
		iconView.setImageDrawable(d);
	}

	private void initCurrentAppIcon(ImageView iconView) {
		Drawable d = null;
		// A saved custom icon takes precedence over the theme and system icons.
		CustomAppModel item = appUtil.getCustAppById(appkey);
		if (item != null) {
			if (item.myIcon != null) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(item.myIcon, 0,
						item.myIcon.length);
				// Marks the decoded bitmap with the default density, 160 dpi, before it is
				// wrapped.
				BitmapReflection.setDensity(bitmap, DisplayMetrics.DENSITY_DEFAULT);
				d = new BitmapDrawable(bitmap);
			}
		}
		// Theme icon lookup key: package_activity with dots replaced, lower case
		String drawableKey=new StringBuilder(String.valueOf(appPackageName)).append("_").append(appActivityInfoName).toString().replace('.', '_').toLowerCase();
		if (d==null)
		{
		// Tried only when no saved icon was decoded; for package com.a.b and activity com.a.b.Main
		// the key is com_a_b_com_a_b_main.
		d=themeManager.getIcon(drawableKey);
		}
		try {
			// Last fallback: the activity's own icon, used only when both earlier sources gave
			// nothing.
			if (d==null&&appPackageName != null && appActivityInfoName != null) {
				d = getPackageManager().getActivityIcon(
						new ComponentName(appPackageName, appActivityInfoName));
			}
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		d = Utilities.createIconThumbnail(d, getBaseContext());
		iconView.setImageDrawable(d);
	}

	private void initApplicationName() {
		PackageManager manager = getPackageManager();
		TextView textView = (TextView) findViewById(R.id.displayText_appName);
		ActivityInfo activityInfo = null;
		try {
			activityInfo = manager.getActivityInfo(new ComponentName(
					appPackageName, appActivityInfoName), 0);
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		// On a failed lookup the text view keeps whatever the layout set.
		if (activityInfo != null)
			textView.setText(activityInfo.loadLabel(manager));
	}

	/**
	 * The gallery result is read from the returned intent's data URI.
	 */
	private void selectIcon() {
		Intent innerIntent = new Intent(Intent.ACTION_PICK);
		innerIntent.setType("image/*");
		startActivityForResult(innerIntent, ICON_SELECT_CODE);
	}

	/**
	 * Unlike selectIcon, the result URI is parsed from the returned intent's action string, not
	 * from getData().
	 */
	private void cropIcon() {
		Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
		innerIntent.setType("image/*");
		innerIntent.putExtra("crop", "rect");
		startActivityForResult(innerIntent, ICON_CROP_CODE);
	}
	private void selectFromThird(){
		startActivityForResult(new Intent(this, ThirdPartyIconActivity.class), ICON_THIRD_CODE);
	}

		private  Dialog createMenuDialog(View view)
		{
			
			
			  DialogMenuItemListener menuItemListener=new DialogMenuItemListener();
			 
			    // Item positions in R.array.appicon_picker decide which picker
			    // DialogMenuItemListener starts.
			    Dialog   dialog = new AlertDialog.Builder(this).setTitle("Icon Manager").setItems(R.array.appicon_picker, menuItemListener).create();
			
			    
			    return dialog;
		}
		private class DialogMenuItemListener implements DialogInterface.OnClickListener
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Positions 0, 1 and 2 map to gallery pick, crop and third-party icons; any other
				// position does nothing.
				switch (which) {
				case 0:selectIcon();
					
					break;
				case 1: cropIcon();
                   break;
				case 2:selectFromThird();
				break;

				default:
					break;
				}
				
			}
			
		}
	/**
	 * Ignores the theme and any saved icon. If the lookup fails the preview is cleared, and save()
	 * would then store null icon bytes.
	 */
	private void useDefaultIcon() {
		Drawable drawable = null;
		try {
			if (appPackageName != null && appActivityInfoName != null) {
				drawable = getPackageManager()
						.getActivityIcon(
								new ComponentName(appPackageName,
										appActivityInfoName));
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (drawable != null) {
			drawable = Utilities.createIconThumbnail(drawable, this);
		}
		appCurrentIconView.setImageDrawable(drawable);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result without data is dropped whatever the resultCode, so the preview keeps its
		// previous icon.
		if (data == null) {
			return;
		}
		if (requestCode == ICON_SELECT_CODE) {
			Uri imgUri = data.getData();
			setCurrentIconDrawable(imgUri);
		} else if (requestCode == ICON_CROP_CODE) {
			Uri imgUri = Uri.parse(data.getAction());
			setCurrentIconDrawable(imgUri);
		}else if (requestCode == ICON_THIRD_CODE){
			
			// The path is read under the extra name "ThirtyIconPath" and resolved by IconFactory;
			// the preview changes only when the thumbnail is not null.
			String iconPath = data.getStringExtra("ThirtyIconPath");
			Drawable drawable = IconFactory.getIconDrawable(this, iconPath);
			Drawable d= Utilities.createIconThumbnail(drawable, this);
			if(d != null)
				appCurrentIconView.setImageDrawable(d);
		}
	}

	/**
	 * Any failure, from opening the URI to decoding, is only logged and leaves the preview
	 * unchanged.
	 */
	private void setCurrentIconDrawable(final Uri imgUri) {
		ContentResolver cr = this.getContentResolver();
		try {
			InputStream input = cr.openInputStream(imgUri);
			Bitmap tmpBitmap = BitmapFactory.decodeStream(input);
			if (tmpBitmap != null) {
				Bitmap bm = Utilities.createBitmapThumbnail(tmpBitmap, this);
				if (bm != null)
					appCurrentIconView.setImageBitmap(bm);
			}
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e));
		}
	}

	/**
	 * Only BitmapDrawable and FastBitmapDrawable can be converted; any other type, or null, yields
	 * null. PNG is lossless, so the quality value 100 has no effect.
	 */
	private byte[] getBytesFromDrawable(Drawable d) {
		byte[] bs = null;
		ByteArrayOutputStream os;
		if (d instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) d;
			Bitmap bitmap = bd.getBitmap();
			os = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			bs = os.toByteArray();
		} else if (d instanceof FastBitmapDrawable) {
			FastBitmapDrawable fbd = (FastBitmapDrawable) d;
			Bitmap bitmap = fbd.getBitmap();
			os = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			bs = os.toByteArray();
		}
		return bs;
	}

	private void cancel() {
		this.finish();
	}

	/**
	 * Restores the system label into the editable field and the theme or system icon into the
	 * preview, skipping the saved record; nothing is stored until save() runs.
	 */
	private void reset() {
		PackageManager manager = getPackageManager();
		ActivityInfo activityInfo = null;
		try {
			activityInfo = manager.getActivityInfo(new ComponentName(
					appPackageName, appActivityInfoName), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (activityInfo != null)
			appNameView.setText(activityInfo.loadLabel(manager));
		String drawableKey=new StringBuilder(String.valueOf(appPackageName)).append("_").append(appActivityInfoName).toString().replace('.', '_').toLowerCase();
		Drawable d=themeManager.getIcon(drawableKey);
		// Without braces, this condition covers only the following try statement.
		if (d==null)
		try {
			if (appPackageName != null && appActivityInfoName != null) {
				d = manager.getActivityIcon(new ComponentName(
						appPackageName, appActivityInfoName));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Drawable drawable = Utilities.createIconThumbnail(d, this);
		appCurrentIconView.setImageDrawable(drawable);

	}

	/**
	 * Stores whatever the preview currently shows, so every picker, reset and default action takes
	 * effect only here.
	 */
	private void save() {
		CustomAppModel custApp=new CustomAppModel();
		custApp.appId=appkey;
		custApp.myTitle=appNameView.getText().toString();
		custApp.myIcon=getBytesFromDrawable(appCurrentIconView.getDrawable());
		// Updates when a record with this key exists, otherwise inserts, so each app keeps at most
		// one record under its key.
		if (appUtil.isCustAppsExist(custApp.appId)){
			appUtil.updateCustApps(custApp);
		}else{
			appUtil.insertCustApps(custApp);
		}
		Toast.makeText(this,getString(R.string.iconedit_successful),2000).show();
		// Hands the "restore" flag and the app key back to the caller together with RESULT_OK.
		Intent data=new Intent();
		data.putExtra("restore", true);
		data.putExtra("appkey",appkey);
		setResult(RESULT_OK, data);
		finish();
	}
}
