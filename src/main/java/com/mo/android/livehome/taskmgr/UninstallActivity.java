/*
 * Shows a checklist of the launcher's applications and opens the system uninstall screen for each
 * one the user ticks. onResume starts a background thread that posts the wait layout and a reload
 * to the UI thread, so loadData copies the launcher model's application list into mApplications
 * and a fresh AppsAdapter is set there. Row clicks toggle an app key in appSet, which getView
 * reads to draw each row's radio icon. Tapping the uninstall view maps every ticked key back to
 * its package and sends one DELETE intent per package, and onDestroy detaches the adapter, the
 * selection and the icon callbacks.
 */
package com.mo.android.livehome.taskmgr;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mo.android.livehome.ApplicationInfo;
import com.mo.android.livehome.ApplicationsAdapter;
import com.mo.android.livehome.Launcher;
import com.mo.android.livehome.LauncherModel;
import com.mo.android.livehome.R;
import com.mo.android.livehome.StretchScrollEffect;
import com.mo.android.livehome.factory.PhoneModelFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class UninstallActivity extends Activity {
	private List<ApplicationInfo> mApplications;
	private AppsAdapter appsAdapter;
	/**
	 * Keys of the ticked rows; loadData empties it on every reload, so a selection does not
	 * outlive a list refresh.
	 */
	private Set<String> appSet;
	private ListView iconList;
	private View waitLayout;
	private View uninstallView = null;
	/**
	 * Launcher's shared model, read once when the activity is built; if it or its adapter is
	 * missing, loadData finishes the activity.
	 */
	final LauncherModel sModel = Launcher.getModel();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);	
		this.setContentView(R.layout.uninstall);
		initView();
	}
	private void updateView(){
		// Loading, adapter replacement and hiding the wait layout all run on the UI thread, so the
		// list never reads mApplications while it is half filled.
		UninstallActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					loadData();
					appsAdapter =new AppsAdapter();
					iconList.setAdapter(appsAdapter);
					closeLoadingMsg();
				} catch (Exception e) {}
			}
		});
	}

	
	private void showLoadingMsg(){
		UninstallActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				waitLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	private void closeLoadingMsg(){
		UninstallActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				waitLayout.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	protected void onDestroy(){

		super.onDestroy();
		try {
			// Detaching the adapter first stops the list from drawing rows while the data behind
			// them is cleared.
			iconList.setAdapter(null);
			if(appsAdapter != null){
				appsAdapter.clear();
			}
			appsAdapter = null;
			unbindAppDrawables(mApplications);
			if(appSet != null){
				appSet.clear();
			}
			appSet = null;
		} catch (Exception e) {
			
		}
	}
	private void unbindAppDrawables(List<ApplicationInfo> applications) {
		// Clears drawable callbacks so the background of the uninstall view and the launcher's
		// icons stop pointing back at this activity's views.
		if (uninstallView.getBackground() != null) {
			uninstallView.getBackground().setCallback(null);
	    }
		if(applications != null){
			 final int count = applications.size();
			    for (int i = 0; i < count; i++) {
			    	ApplicationInfo app = applications.get(i);
			        // The icons belong to the launcher model's items, so only the callback is
			        // cleared and the drawable itself is left in place.
			        app.icon.setCallback(null);
			    }
		}
	}
	
	@Override
	public void onResume(){
		
		super.onResume();
		try {
			// Reloads only on first resume or when the launcher's app count no longer matches the
			// cached list, so returning from an uninstall refreshes the list. The copy and the new
			// adapter are made on the UI thread, which the shown list reads the same lists on.
			if(mApplications == null || sModel == null || sModel.getApplicationsAdapter().getCount() != mApplications.size()){
				new Thread(){
					@Override
					public void run(){
						showLoadingMsg();
						updateView();
					}
				}.start();
			}
		} catch (Exception e) {
			Log.i("IconHideActivity", String.valueOf(e));
		}
		
	}
	

	@Override
	public void onStop(){
		// Hides the wait layout so it is not left visible when the activity comes back and no
		// reload is needed.
		closeLoadingMsg();
		super.onStop();
	}
	public void initView(){
		waitLayout = findViewById(R.id.wait_layout);
		iconList = (ListView) findViewById(R.id.hide_list);	
		uninstallView = findViewById(R.id.textview_uninstall);
		uninstallView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				uninstallViewClick();
			}
		});
		if(PhoneModelFactory.isMBNeedStretchEffect()){
			iconList.setOnTouchListener(new StretchScrollEffect(getBaseContext(), iconList));
		}
		iconList.setOnItemClickListener(listViewItemClicklistener);
	}

	/**
	 * Copies item references from the launcher adapter. With 40 launcher items, mApplications ends
	 * with 40, which matches the count check in onResume, so later resumes skip the reload until
	 * that count changes.
	 */
	private void loadData(){		
		if(sModel != null && sModel.getApplicationsAdapter() != null){
			ApplicationsAdapter adapter = sModel.getApplicationsAdapter();
			final int count = adapter.getCount();
			if (appSet == null) {
				appSet = new HashSet<String>();
			}else {
				appSet.clear();
			}
			if (this.mApplications == null) {
					this.mApplications = new ArrayList<ApplicationInfo>(count);
			}else{
				this.mApplications.clear();
			}
		
			for (int i = 0; i < count; i++) {
				mApplications.add(adapter.getItem(i));
			}
		}else{
			finish();
		}
	}
	private OnItemClickListener listViewItemClicklistener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
       	  // Position indexes mApplications directly because AppsAdapter reports that list's size
       	  // as its count.
       	  String appKey = mApplications.get(position).appKey;
      	  
       	  boolean isSelected = appSet.contains(appKey);
       	  // Updates the clicked row's icon in place instead of notifying the adapter; getView
       	  // rebuilds the same state from appSet whenever the row is redrawn.
       	  ImageView iconButton = (ImageView) v.findViewById(R.id.hide_display_icon);
       	  if(!isSelected){
       		iconButton.setImageResource(R.drawable.btn_radio_on);
       		appSet.add(appKey);
       		}else{
       			iconButton.setImageResource(R.drawable.btn_radio_off);
           		appSet.remove(appKey);
        }
        }
    };
   
   public class AppsAdapter extends ArrayAdapter<ApplicationInfo>{

	public AppsAdapter() {
		super(UninstallActivity.this, 0);
	}

	@Override
	public int getCount() {
		// The count comes from the activity's list rather than the ArrayAdapter's own storage,
		// which nothing in this activity fills.
		return UninstallActivity.this.mApplications == null ? 0 : UninstallActivity.this.mApplications.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(null == convertView){
			// Rows are recycled through convertView, so every field below is reset to keep a
			// reused row from showing a stale name, icon or tick.
			convertView = getLayoutInflater().inflate(R.layout.applist_layout_item, null);
		}
		ApplicationInfo apkInfo = mApplications.get(position);
		String appKey = apkInfo.appKey;
		boolean isSelected = appSet.contains(appKey);
		CharSequence app_name = apkInfo.title;
		TextView nameView = (TextView) convertView.findViewById(R.id.hide_icon_name);
		nameView.setText(app_name);
   	 	ImageView iconImage = (ImageView) convertView.findViewById(R.id.hide_icon);
   	 	iconImage.setImageDrawable(apkInfo.icon);
   	 	ImageView selectedButton = (ImageView) convertView.findViewById(R.id.hide_display_icon);
   	 	if(isSelected){
   	 		selectedButton.setImageResource(R.drawable.btn_radio_on);
   	 	}else{
   	 		selectedButton.setImageResource(R.drawable.btn_radio_off);  	 	
   	 		
   	 	}
		return convertView;
	}
   }
	private void uninstallViewClick(){
		// Opens one system uninstall prompt per selected key; the set is not emptied here, so
		// ticks stay until a reload on resume clears them.
		Iterator<String> it = appSet.iterator();
   	while(it.hasNext()){
   		String appKey = it.next();
   		String pack = getPackageName(appKey);
	  	 	if(pack != null){
	  	 		uninstallApplication(pack);
	  	 	}
   	}
	}
	
	private String getPackageName(String appkey){
		// Linear search that returns the package from the launch intent's component of the first
		// item with a matching key, or null when no item has that key.
		for(ApplicationInfo item: mApplications){
    		if(item.appKey.equals(appkey)){
    			Intent it = item.intent;
    			ComponentName name = it.getComponent();
    			return name.getPackageName();
    		}
    	}
		return null;
	}
	public void uninstallApplication(String packageName){
		// The data is a package URI, for example package:com.example.app, naming the application
		// the system should offer to remove.
		Intent intent = new Intent("android.intent.action.DELETE");
        Uri uri = Uri.fromParts("package", packageName, null);
        intent.setData(uri);
        startActivity(intent);
	}
}
