package com.mo.android.livehome.themebox;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.mo.android.livehome.R;

import java.io.ByteArrayOutputStream;

public class ListContactsActivity extends ListActivity implements Runnable,
		GetBitmapCallback {

	/**
	 * Set only for file-based icons; it tells addContactIcon and onStart to use the locally
	 * compressed stream instead of thumbArray.
	 */
	private boolean isLocal = false;
	private String fullUrl;
	private Bitmap thumbnail;
	private byte[] thumbArray;
	private ByteArrayOutputStream stream;
	private Uri peopleUri;
	private SimpleCursorAdapter myAdapter;
	private ProgressDialog progress = null;
	/**
	 * Created during construction on the main thread, so handleMessage runs there and can touch
	 * dialogs.
	 */
	private Handler handler = new ListContactsHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		populateList();
		// getExtras must run before loadIcon, which reads fullUrl.
		getExtras();
		loadIcon();

	}

	/**
	 * Runs on the worker thread; peopleUri must already be set by a row click, and the photo bytes
	 * must exist from whichever load path ran.
	 */
	private void addContactIcon() {
		ContentResolver cr = getContentResolver();
		if (!isLocal) {
			Contacts.People.setPhotoData(cr, peopleUri, thumbArray);
		} else {
			byte[] byteArray = stream.toByteArray();
			Contacts.People.setPhotoData(cr, peopleUri, byteArray);
		}
	}

	private void getExtras() {
		fullUrl = getIntent().getExtras().getString("singleUrl");
	}

	private void loadIcon() {

		if (fullUrl.startsWith("http://")) {
			GetBitmap loader = new GetBitmap(fullUrl);
			loader.setGetBitmapCallback(this);
			loader.start();
		} else {
			isLocal = true;
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 4 keeps one pixel in four along each side, so a 1600x1200 file
			// decodes to 400x300.
			options.inSampleSize = 4;
			thumbnail = BitmapFactory.decodeFile(fullUrl, options);
			stream = new ByteArrayOutputStream();
			// Quality 75 of 100; the JPEG bytes stay in stream until addContactIcon copies them
			// out.
			thumbnail.compress(Bitmap.CompressFormat.JPEG, 75, stream);
		}

	}

	private static final String FIELD_NAME = "name";

	private void populateList() {
		Uri uriContacts = Uri
				.parse("content://contacts/groups/system_id/Contacts/members");
		ContentResolver cr = getContentResolver();
		Cursor myCursor = cr.query(uriContacts, null, null, null,
				FIELD_NAME);
		// The activity manages the cursor's lifecycle; the adapter shows the name column sorted by
		// name.
		startManagingCursor(myCursor);
		String[] fields = new String[] { FIELD_NAME };

		myAdapter = new ContactListAdapter(this, R.layout.contact_item,
				myCursor, fields, new int[] { R.id.contact_name });

		setListAdapter(myAdapter);
	}

	private void showDialog() {
		View contact_dialog = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.contact_dialog, null);

		new AlertDialog.Builder(ListContactsActivity.this).setIcon(
				android.R.drawable.ic_input_add).setTitle("Add Contact Icon")
				.setView(contact_dialog).setPositiveButton("Add",
						new ListContactsDialogListener()).setNegativeButton(
						"Cancel", new ListContactsDialogListener()).show();

		ImageView imageView = (ImageView) contact_dialog
				.findViewById(R.id.dialog_contact_image);
		// The dialog view is already shown, so setting the bitmap after show() still updates the
		// preview.
		imageView.setImageBitmap(thumbnail);
	}

	private void startThread() {
		progress = ProgressDialog.show(ListContactsActivity.this, "LiveHome",
				"Set icon to contact", true);
		// The activity itself is the Runnable, so run() writes the photo off the UI thread.
		new Thread(ListContactsActivity.this).start();
	}

	public void onBitmapError() {
		progress.dismiss();
		Toast.makeText(ListContactsActivity.this,
				"Sorry,can not fecch the icon", Toast.LENGTH_SHORT).show();
	}

	public void onBitmapLoaded(Bitmap bmp, byte[] bitmapData) {
		this.thumbnail = bmp;
		this.thumbArray = bitmapData;
		// Closes the "Loading the icon..." dialog opened in onBitmapStart.
		progress.dismiss();
	}

	public void onBitmapStart() {
		progress = ProgressDialog.show(ListContactsActivity.this, "LiveHome",
				"Loading the icon...", true);

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Cursor cur = myAdapter.getCursor();
		int idx = cur.getColumnIndex(android.provider.BaseColumns._ID);
		Uri url = android.content.ContentUris.withAppendedId(
				android.provider.Contacts.People.CONTENT_URI, cur.getLong(idx));
		// Kept for addContactIcon, which runs after the user presses Add.
		peopleUri = url;
		showDialog();

	}

	public class ContactListAdapter extends SimpleCursorAdapter {

		public ContactListAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to);
		}

		// 重写bindView（）方法
		// 用于显示列表中的图片和文字
		public void bindView(View view, Context context, Cursor cursor) {
			ImageView iv = (ImageView) view.findViewById(R.id.contact_image);
			int idx = cursor.getColumnIndex(android.provider.BaseColumns._ID);
			Uri url = android.content.ContentUris
					.withAppendedId(
							android.provider.Contacts.People.CONTENT_URI,
							cursor.getLong(idx));
			Bitmap contactIcon = android.provider.Contacts.People
					.loadContactPhoto(context, url, 0, null);
			iv.setImageBitmap(contactIcon);
			super.bindView(view, context, cursor);
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// onStop dropped the local icon's bytes; a user back on the screen may still press Add.
		if (isLocal && stream == null) {
			stream = new ByteArrayOutputStream();
			thumbnail.compress(Bitmap.CompressFormat.JPEG, 75, stream);
		}
	}

	@Override
	protected void onStop() {
		// stream is closed and cleared here; onStart rebuilds it for local icons.
		try {
			if (stream != null) {
				stream.close();
				stream = null;
			}
			super.onStop();
		} catch (Exception e) {

		}

	}

	public class ListContactsDialogListener implements
			DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			// Only Add starts the write; Cancel falls through and just lets the dialog close.
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				startThread();
				break;
			}
		}
	}

	public class ListContactsHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			progress.dismiss();
			Toast.makeText(ListContactsActivity.this,
					R.string.toast_addcontact_label, Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void run() {
		addContactIcon();
		// The empty message carries no data; the handler only needs the signal that the write
		// finished.
		handler.sendEmptyMessage(0);

	}

	@Override
	protected void onDestroy() {

		// Detaching the adapter stops row binding once the activity is torn down.
		if (getListView() != null)
			getListView().setAdapter(null);
		super.onDestroy();
	}

}
