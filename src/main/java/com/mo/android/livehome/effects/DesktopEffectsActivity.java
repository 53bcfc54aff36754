/*
 * Lists the desktop effect names from a string array and marks the effect stored in settings with
 * an icon. A tap saves the row position as the new effect through LiveHomeSettingsHelper and shows
 * a toast when the launcher has wallpaper info, then closes. The row order must therefore match
 * the stored effect numbers.
 */
package com.mo.android.livehome.effects;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mo.android.livehome.LiveHomeSettingsHelper;
import com.mo.android.livehome.R;
import com.mo.android.livehome.util.Common;

public class DesktopEffectsActivity extends Activity {
	private ListView mMenuListView;
	private String[] content;
	/** 记录桌面效果 */
	private int effectType;

	private OnItemClickListener menuItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			LiveHomeSettingsHelper.setDesktopEffect(DesktopEffectsActivity.this,
					position);
			// The toast appears only when both the launcher and its wallpaper info are non-null;
			// either way the activity finishes.
			if(Common.getInstance().getLanucher() != null && Common.getInstance().getLanucher().getWallpaperInfo() != null){
			Toast.makeText(
					DesktopEffectsActivity.this,
					getString(R.string.toast_dteffect_label),
					2000).show();
			}
			finish();

		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();

	}

	private void initView() {
		// Must run before setContentView, because the platform rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.effects);
		// Read once at creation, so the marked row shows the setting as it was when the list
		// opened.
		effectType = LiveHomeSettingsHelper.getDesktopEffect(DesktopEffectsActivity.this);
		mMenuListView = (ListView) findViewById(R.id.effects);
		content = getResources().getStringArray(R.array.deskeffect_switch_menu);
		MenuAdaptor menuAdaptor = new MenuAdaptor();
		mMenuListView.setAdapter(menuAdaptor);
		mMenuListView.setOnItemClickListener(menuItemClickListener);

	}

	private class MenuInfoHolder{
		protected TextView content;
		protected ImageView icon;
	}
	private class MenuAdaptor extends BaseAdapter{

		private MenuInfoHolder holder;

		@Override
		public int getCount() {
			return content.length;
		}

		@Override
		public Object getItem(int position) {
			return content[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows are inflated and their views kept in a holder set as the tag; recycled rows
			// reuse that holder and skip findViewById.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.menu_item,
						parent, false);
				holder = new MenuInfoHolder();
				holder.content = (TextView) convertView
						.findViewById(R.id.item_content);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.selectedIcon);
				convertView.setTag(holder);
			} else {
				holder = (MenuInfoHolder) convertView.getTag();
			}
			holder.content.setText(content[position]);
			// GONE must be set on every other row because a recycled row may still show the icon
			// from its earlier position.
			if (position == effectType) {
				holder.icon.setVisibility(View.VISIBLE);
			} else {
				holder.icon.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

}
