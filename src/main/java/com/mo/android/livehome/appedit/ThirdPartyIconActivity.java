/*
 * Lets the user pick one icon from the installed icon packs, using one grid at two levels. The
 * grid first lists the packs; tapping a pack switches the same grid to that pack's icons. Tapping
 * an icon returns "packName|iconName" in the ThirtyIconPath extra with RESULT_OK. The grid's
 * current adapter type decides the level: Back goes from icons to packs and finishes at the pack
 * level, and Cancel always finishes. With no packs, a tip is shown and grid stays null.
 */
package com.mo.android.livehome.appedit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.mo.android.livehome.MyArrayAdapter;
import com.mo.android.livehome.R;
import com.mo.android.livehome.Utilities;
import com.mo.android.livehome.factory.IconFactory;
import com.mo.android.livehome.factory.IconModel;

import java.util.List;

/**
 * 第三方图标
 */
public class ThirdPartyIconActivity extends Activity
{
	/**
	 * Null when no pack is installed; the Back handler and changeGridViewAdapter check for that.
	 */
	private GridView grid = null;

	private IconPackAdapter iconPackAdapter = null;

	private IconAdapter iconAdapter = null;

	private List<String> icons = null;

	/**
	 * Set when a pack is tapped; IconAdapter and the returned result both build "packName|icon"
	 * from it.
	 */
	private IconModel.IconPack curIconPack = null;

	private Button btnBack = null;

	private Button btnCancel = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.thirdparty_icon);
		initView();
	}

	private void initView()
	{
		btnBack = (Button) findViewById(R.id.button_back);
		btnBack.setOnClickListener(BtnBackClickListener);
		btnCancel = (Button) findViewById(R.id.button_cancel);
		btnCancel.setOnClickListener(BtnCancelClickListener);

		List<IconModel.IconPack> packs = IconFactory.getIconPacks(this);
		if (packs != null && packs.size() > 0)
		{
			grid = (GridView) findViewById(R.id.gridview_content);
			grid.setOnItemClickListener(gridClickListener);

			iconPackAdapter = new IconPackAdapter(this, packs);
			grid.setAdapter(iconPackAdapter);
		}
		else
		{
			findViewById(R.id.TextViewTip).setVisibility(View.VISIBLE);
		}
	}

	private AdapterView.OnItemClickListener gridClickListener = new AdapterView.OnItemClickListener()
	{

		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			gridViewItemClick(position);
		}
	};

	private View.OnClickListener BtnBackClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// When grid is null, control falls to changeGridViewAdapter, which finishes the
			// activity.
			if (grid != null && grid.getAdapter() instanceof IconPackAdapter)
			{
				finish();
			}
			else
			{
				changeGridViewAdapter();
			}
		}
	};

	private View.OnClickListener BtnCancelClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			finish();
		}
	};

	private class IconPackAdapter extends MyArrayAdapter<IconModel.IconPack>
	{

		public IconPackAdapter(Context context, List<IconModel.IconPack> packs)
		{
			super(context, 0, packs);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			IconModel.IconPack info = getItem(position);
			Drawable d = null;
			try
			{
				// If the package is not found, d stays null and the cell shows only the pack name.
				d = getPackageManager().getApplicationIcon(info.packName);
				if (d != null)
				{
					d = Utilities.createIconThumbnail(d, getContext());
				}
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}

			TextView tv = null;
			// Recycled cells are always TextViews, since getView only ever creates TextViews.
			if (convertView == null)
			{
				tv = new TextView(getContext());
				tv.setGravity(Gravity.CENTER);
			}
			else
			{
				tv = (TextView) convertView;
			}

			tv.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
			tv.setText(info.name);
			tv.setTextColor(Color.WHITE);
			return tv;
		}
	}

	private class IconAdapter extends MyArrayAdapter<String>
	{

		public IconAdapter(Context context, List<String> packs)
		{
			super(context, 0, packs);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			String info = getItem(position);
			TextView tv = null;
			if (convertView == null)
			{
				tv = new TextView(getContext());
			}
			else
			{
				tv = (TextView) convertView;
			}
			// The lookup key joins the pack and the icon name, e.g. pack "a.b" and icon "x" give
			// "a.b|x".
			Drawable d = IconFactory.getIconDrawable(getContext(), curIconPack.packName + "|" + info);

			tv.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
			return tv;
		}
	}

	private void changeGridViewAdapter()
	{
		if (grid == null)
		{
			finish();
		}
		else
		{
			grid.setAdapter(iconPackAdapter);
		}
	}

	private void gridViewItemClick(int position)
	{
		// The grid is never null here, because this listener is set only on a grid that was
		// created.
		if (grid.getAdapter() instanceof IconPackAdapter)
		{
			curIconPack = iconPackAdapter.getItem(position);
			icons = IconFactory.getPackIcons(getBaseContext(), curIconPack);
			iconAdapter = new IconAdapter(this, icons);
			grid.setAdapter(iconAdapter);
		}
		else if (grid.getAdapter() instanceof IconAdapter)
		{
			String info = iconAdapter.getItem(position);
			Intent data = new Intent();
			// The caller receives the same "packName|icon" key that IconAdapter used to draw the
			// cell.
			data.putExtra("ThirtyIconPath", curIconPack.packName + "|" + info);

			setResult(Activity.RESULT_OK, data);

			finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Detaching the adapter lets the grid drop its cells and their drawables.
		if (grid != null)
		{
			grid.setAdapter(null);
		}

		System.gc();
		System.runFinalization();
		System.gc();
	}
}
