/*
 * Lets the user pick the label font for drawer or desktop icons, chosen by the intent's key extra.
 * onCreate reads the saved package and path for that key into lastFont, binds an adapter over
 * datas and starts loadThread. That thread gathers the provider fonts, puts an empty default entry
 * first and posts the list to loadHandler. A tap stores the chosen package and path in the
 * matching settings, or clears them, and closes the activity.
 */
package com.mo.android.livehome.font;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.mo.android.livehome.LiveHomeSettingsHelper;
import com.mo.android.livehome.R;

import java.util.ArrayList;
import java.util.List;

public class FontSelectActivity extends Activity implements AdapterView.OnItemClickListener{
	private ListView fontList;
	public static boolean isRunning = false;
	private List<FontBean> datas = new ArrayList<FontBean>(); 
	/**
	 * Saved font in package@path form, compared with each row's toTag to decide which row is
	 * checked.
	 */
	private String lastFont=null;
	private int defaultIndex=0;
	/**
	 * Started once from onCreate; it blocks on getCustomFonts, which itself waits for two scanning
	 * threads.
	 */
	private Thread loadThread = new Thread(){
		@Override
		public void run() {
			List<FontBean> list = FontFactory.getCustomFonts(FontSelectActivity.this);			
			// Position 0 holds a FontBean with empty fields, which stands for the default font.
			list.add(0, new FontBean());
			if(lastFont!=null){
				boolean hasFont=false;
				for(int i=0;i<list.size();i++){
					FontBean fm = list.get(i);
					if(lastFont.equals(fm.toTag())){
						hasFont=true;
						break;
					}
				}
				// When the saved font is no longer installed, or none was saved, lastFont becomes
				// @.
				if(!hasFont){
					lastFont="@";
				}
			}else{
				lastFont="@";
			}
			// The handler hands the loaded fonts to the adapter's list and invalidates it on the UI
			// thread, so the list never changes under a layout and every row sees lastFont set.
			loadHandler.obtainMessage(0, list).sendToTarget();
		}
	};
	
	private Handler loadHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Appends to the list the adapter wraps, so the rows appear without a new adapter.
			datas.addAll((List<FontBean>) msg.obj);
			setTitle(R.string.font_third_title);
			((FontAdapter)fontList.getAdapter()).notifyDataSetInvalidated();
			// defaultIndex is not changed anywhere here, so the ListView check lands on row 0.
			fontList.setItemChecked(defaultIndex, true);
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		isRunning = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.font_dialog);
		setProgressBarVisibility(true);
		Context ctx = getApplicationContext();
		// A key matching neither setting leaves lastFont null until loadThread sets it to @.
		if( getIntent().getExtras().get("key").equals("pref.screen.drawer.icon.label.font") ){
			lastFont =  LiveHomeSettingsHelper.getDrawerIconLabelFontPackage(ctx)+"@"+LiveHomeSettingsHelper.getDrawerIconLabelFontPath(ctx);
		}else if( getIntent().getExtras().get("key").equals("pref.screen.desktop.icon.label.font") ){
			lastFont =  LiveHomeSettingsHelper.getDesktopIconLabelFontPackage(ctx)+"@"+LiveHomeSettingsHelper.getDesktopIconLabelFontPath(ctx);
		}
		
		setTitle("Loading...");
		fontList = (ListView)findViewById(R.id.fontList);
		FontAdapter adapter = new FontAdapter(this,
				android.R.layout.simple_spinner_dropdown_item, datas);
		fontList.setAdapter(adapter);
		fontList.setCacheColorHint(0);
		fontList.setOnItemClickListener(this);
		
		loadThread.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRunning = false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Context ctx = getApplicationContext();
		FontBean fm = (FontBean) fontList.getItemAtPosition(position);
		String tag = fm.toTag();
		setResult(RESULT_CANCELED, getIntent().putExtra("font", tag));
		if(tag==null){
			Runtime.getRuntime().gc();
			finish();
			System.gc();
		}else{
			String[] strs = fm.toTag().split("@");
			// A tag not splitting into exactly two parts clears the font: the desktop key clears
			// the desktop setting, and any other key clears the drawer one.
			if(strs==null || strs.length!=2){
				Runtime.getRuntime().gc();
				// 默认字体：清空当前设置项对应的字体
				if(getIntent().getExtras().get("key").equals("pref.screen.desktop.icon.label.font") ){
					LiveHomeSettingsHelper.setDesktopIconLabelFontPackage(ctx, "");
					LiveHomeSettingsHelper.setDesktopIconLabelFontPath(ctx, "");
				}else{
					LiveHomeSettingsHelper.setDrawerIconLabelFontPackage(ctx, "");
					LiveHomeSettingsHelper.setDrawerIconLabelFontPath(ctx, "");
				}
				finish();
				System.gc();
			}else{
				
				if( strs!=null ){
					// For the tag com.x@fonts/A.ttf, com.x is stored as the package and
					// fonts/A.ttf as the path.
					if( getIntent().getExtras().get("key").equals("pref.screen.drawer.icon.label.font") ){
						LiveHomeSettingsHelper.setDrawerIconLabelFontPackage(ctx, strs[0]);
						LiveHomeSettingsHelper.setDrawerIconLabelFontPath(ctx, strs[1]);
					}else if(getIntent().getExtras().get("key").equals("pref.screen.desktop.icon.label.font") ){
						LiveHomeSettingsHelper.setDesktopIconLabelFontPackage(ctx, strs[0]);
						LiveHomeSettingsHelper.setDesktopIconLabelFontPath(ctx, strs[1]);
					}
				}
				Runtime.getRuntime().gc();
				finish();
				System.gc();
			}
			
		}
	}
	
	private class FontAdapter extends ArrayAdapter<FontBean> {

		public FontAdapter(Context context, int textViewResourceId,
				List<FontBean> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only a newly inflated row gets the preview text and 16sp size; recycled rows keep
			// them, so each row shows the same sample in its own typeface.
			if (convertView == null) {
				View v = super.getView(position, convertView, parent);
				if (v instanceof CheckedTextView) {
					((CheckedTextView) v).setText(R.string.font_preview);
					((CheckedTextView) v).setTextSize(16);
				}
				convertView = v;
			}
			
			FontBean fm = getItem(position);
			
			if (fm.typeface != null) {
				((CheckedTextView) convertView).setTypeface(fm.typeface);
			}  
			
			// Check state is set on every bind so that a recycled row drops an earlier row's
			// check.
			if(lastFont.equals(fm.toTag())){
				((CheckedTextView) convertView).setChecked(true);
			}else{
				((CheckedTextView) convertView).setChecked(false);
			}
			return convertView;
		}

	}
}
