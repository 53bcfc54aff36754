/*
 * Pre-fills two fields from the starting intent. On OK it checks them in order (title, then
 * address present, then address in web-url form), marks only the first problem with setError and
 * stays open. A valid pair is inserted as a bookmark row, a toast is shown and the result is
 * RESULT_OK; Cancel just finishes.
 */
package com.mo.android.livehome.widget.bookmark;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.provider.Browser;
import android.util.Patterns;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.Toast;

import com.mo.android.livehome.R;

/**
 * Saves a browser bookmark (Browser.BOOKMARKS_URI, which the widget lists) from a title and an
 * address, given as the extras title and url; an empty title, an empty or an invalid address is
 * refused with its message.
 */
public class AddBookmarkPage extends Activity implements View.OnClickListener {
	private EditText mTitle;
	private EditText mAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.add_bookmark);
		setContentView(R.layout.browser_add_bookmark);
		mTitle = (EditText) findViewById(R.id.title);
		mAddress = (EditText) findViewById(R.id.address);
		mTitle.setText(getIntent().getStringExtra("title"));
		mAddress.setText(getIntent().getStringExtra("url"));
		findViewById(R.id.OK).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	public void onClick(View v) {
		// A failed save returns before finish, so the user can correct the field.
		if (v.getId() == R.id.OK && !save()) {
			return;
		}
		// Cancel reaches here without setResult, so the caller gets RESULT_CANCELED.
		finish();
	}

	private boolean save() {
		String title = mTitle.getText().toString().trim();
		String url = mAddress.getText().toString().trim();
		if (title.length() == 0) {
			mTitle.setError(getText(R.string.bookmark_needs_title));
			return false;
		}
		if (url.length() == 0) {
			mAddress.setError(getText(R.string.bookmark_needs_url));
			return false;
		}
		if (!Patterns.WEB_URL.matcher(url).matches()) {
			mAddress.setError(getText(R.string.bookmark_url_not_valid));
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("title", title);
		// guessUrl adds a scheme when one is missing, so an address typed without one is stored as
		// a full http address.
		values.put("url", URLUtil.guessUrl(url));
		values.put("bookmark", 1);
		// A bookmark value of 1 marks the row as a bookmark rather than a history entry.
		values.put("created", System.currentTimeMillis());
		getContentResolver().insert(Browser.BOOKMARKS_URI, values);
		Toast.makeText(this, R.string.bookmark_saved, Toast.LENGTH_SHORT).show();
		setResult(RESULT_OK);
		return true;
	}
}
