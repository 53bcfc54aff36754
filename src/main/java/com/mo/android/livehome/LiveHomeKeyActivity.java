/*
 * Shows the screen about the two LiveHome key apps and opens the store page of the one whose
 * button was pressed. Both buttons share onClick, which picks the package by the view id.
 */
package com.mo.android.livehome;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

/**
 * The LiveHome keys: the theme key and the ads key are apps of their own (SystemConst's key
 * packages). This screen tells of them and opens their store pages; it makes no key and unlocks
 * nothing.
 */
public class LiveHomeKeyActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.livehome_key);
		findViewById(R.id.btnThemeKey).setOnClickListener(this);
		findViewById(R.id.btnAdsKey).setOnClickListener(this);
	}

	public void onClick(View v) {
		// Only the theme-key button maps to LIVEHOME_KEY_ONE; any other clicked view opens
		// LIVEHOME_KEY_TWO.
		String key = v.getId() == R.id.btnThemeKey ? SystemConst.LIVEHOME_KEY_ONE : SystemConst.LIVEHOME_KEY_TWO;
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + key)));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
		}
	}
}
