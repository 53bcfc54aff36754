/*
 * Base activity that gives its subclasses a shared options menu and navigation helpers. Each menu
 * item or helper starts the wallpaper grid or the local wallpaper activity with
 * FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY and an operationType extra where one is needed. The online
 * item, loadRecent and loadPopular also finish the current activity, while loadFav and loadDown
 * leave it on the stack.
 */
package com.mo.android.livehome.themebox;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.mo.android.livehome.R;

public class BaseActivity extends Activity {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.base_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass result is kept for item ids this switch does not handle.
		boolean res = super.onOptionsItemSelected(item);
		Intent i = null;
		switch(item.getItemId()){
		case R.id.menu_online:
			i = new Intent(getBaseContext(), WallpaperGridActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);		
			startActivity(i);
			finish();
			res = true;
			break;
		case R.id.menu_fav:			
			// The current activity stays under the local list, as loadFav does not finish it.
			loadFav();
			res = true;
			break;
		case R.id.menu_download:			
			loadDown();
			res = true;
			break;
		}
		return res;
	}

	public void loadRecent(){
		Intent i = new Intent(getBaseContext(), WallpaperGridActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		// loadRecent and loadPopular build the same intent, both with operationType 1.
		i.putExtra("operationType", 1);
		startActivity(i);
		finish();		
	}
	
	public void loadPopular() {
		Intent i = new Intent(getBaseContext(), WallpaperGridActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		i.putExtra("operationType", 1);
		startActivity(i);
		finish();
	}
	
	public void loadCategory(){
	
	}

	public void loadFav() {		
		Intent i = new Intent(getBaseContext(), WallpaperLocalActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);		 
		// Only the operationType differs from loadDown: 1 here, 2 there.
		i.putExtra("operationType", 1);
		startActivity(i);		
	}

	public void loadDown() {
		Intent i = new Intent(getBaseContext(), WallpaperLocalActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);		 
		i.putExtra("operationType", 2);
		startActivity(i);
	}

	public void startSetting(){
		Toast.makeText(getBaseContext(), "The function will be released in the recent days!", 2500).show();
	}
	public void livehome(){
		try {
			// The intent carries only data and no action; any failure to start it, such as no
			// activity handling the URI, is swallowed.
			String hUriString = "market://search?q=pname:com.mo.android.livehome";	            
			Uri hUri = Uri.parse(hUriString);
			Intent hIntent = new Intent();
			hIntent.setData(hUri);
			startActivity(hIntent);
		} catch (Exception e) {
		
		}
		
	}
}
