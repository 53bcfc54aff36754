package com.mo.android.livehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mo.android.livehome.stubs.ContactsProvider;
import com.mo.android.livehome.stubs.SmsProvider;
import com.mo.android.livehome.widget.sms.SMSWidgetActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The SMS widget, placed through its chooser, lists the inbox with the senders' names; mark as read,
 * delete and open. (Robolectric answers the widget's AsyncQueryHandler queries at once.)
 */
@RunWith(RobolectricTestRunner.class)
public class SmsWidgetTest {
	/**
	 * Set by the test after the widget is placed; rows() and longPress() need it set.
	 */
	private ListView mList;

	/** Sender and text of each row that the list's adapter binds now. */
	private String rows() {
		// Idling first lets queued query results and re-binds apply before the rows are read.
		ShadowLooper.idleMainLooper();
		String rows = "";
		// Each row is bound afresh with a null convert view, so the text reflects the adapter's
		// data at this moment; each row adds "sender: body; " to the result.
		for (int i = 0; i < mList.getCount(); i++) {
			View row = mList.getAdapter().getView(i, null, mList);
			rows += ((TextView) row.findViewById(R.id.smssender)).getText() + ": "
					+ ((TextView) row.findViewById(R.id.smsbody)).getText() + "; ";
		}
		return rows;
	}

	/**
	 * Takes column and value pairs in turn; an odd count throws ArrayIndexOutOfBoundsException
	 * when the last key has no value.
	 */
	private static void insert(ContentResolver cr, Uri uri, String... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			values.put(pairs[i], pairs[i + 1]);
		}
		cr.insert(uri, values);
	}

	/** The contacts stand-in, keeping the cursors of the sender lookups it answers. */
	public static class LookupsKept extends ContactsProvider {
		/**
		 * Static, so it gathers cursors from every instance for as long as the class is loaded;
		 * nothing here clears it.
		 */
		static final List<Cursor> sLookups = new ArrayList<Cursor>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			Cursor c = super.query(uri, projection, selection, selectionArgs, sortOrder);
			// Only paths under /phone_lookup/ or ending in /photo are recorded; other contact
			// queries pass through unrecorded.
			if (uri.getPath().matches("/phone_lookup/.*|.*/photo")) {
				sLookups.add(c);
			}
			return c;
		}
	}

	/**
	 * Long-presses the row at position to open its menu, then clicks menu entry item in the latest
	 * dialog; the test uses 0 to mark a message read and 1 to delete it.
	 */
	private void longPress(int position, int item) {
		mList.getOnItemLongClickListener().onItemLongClick(mList, null, position, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void theInboxShowsNewestFirstWithSenderNamesAndIsMarkedReadDeletedAndOpened() {
		SmsProvider.register();
		// Registered under both authorities, so queries against either one reach LookupsKept.
		Robolectric.setupContentProvider(LookupsKept.class, "com.android.contacts;contacts");
		Launcher launcher = Robolectric.setupActivity(Launcher.class);
		ContentResolver cr = launcher.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("display_name", "Bob Hill");
		long bob = ContentUris.parseId(cr.insert(ContactsProvider.CONTACTS_URI, values));
		// The contact gets a phone data row whose number matches the older message's address, so
		// that message shows the contact name and the other keeps its number.
		insert(cr, ContactsProvider.DATA_URI, "contact_id", "" + bob, "mimetype", ContactsProvider.PHONE, "data1", "5550123");
		Uri inbox = Uri.parse("content://sms/inbox");
		insert(cr, inbox, "address", "5550123", "date", "1000", "body", "old");
		insert(cr, inbox, "address", "5550999", "date", "2000", "body", "newest");

		Workspace workspace = (Workspace) launcher.findViewById(R.id.workspace);
		// The widget is placed on the current screen, so screen 1 is selected first and later
		// searched for the list.
		workspace.setCurrentScreen(1);
		Activity chooser = Robolectric.setupActivity(SMSWidgetActivity.class);
		chooser.findViewById(R.id.btn_apply).performClick();
		// The chooser's result goes straight to onActivityResult under the widget request code, as
		// if the Launcher had started the chooser itself.
		launcher.onActivityResult(Launcher.REQUEST_PICK_LHWIDGET, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		mList = (ListView) workspace.getScreen(1).findViewById(R.id.contentListView);
		// Newest first by date, 2000 before 1000; the number with no contact is shown as its
		// address.
		assertEquals("5550999: newest; Bob Hill: old; ", rows());

		// Bob has no photo: the rows are bound again when his name is found.
		BaseAdapter adapter = (BaseAdapter) mList.getAdapter();
		final int[] changes = {0};
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		// After invalidation, binding row 1 again must end in exactly one onChanged, as counted by
		// the observer above.
		adapter.notifyDataSetInvalidated();
		adapter.getView(1, null, mList);
		assertEquals(1, changes[0]);
		// The lookups that found no contact (5550999) or no photo (Bob) are closed like the others.
		for (Cursor lookup : LookupsKept.sLookups) {
			assertTrue(lookup.isClosed());
		}

		// Entry 0 on row 1, the older message, marks it read; the query then finds exactly one
		// read message, "old".
		longPress(1, 0);
		Cursor c = cr.query(inbox, new String[] {"body"}, "read = 1", null, null);
		c.moveToFirst();
		assertEquals("1 old", c.getCount() + " " + c.getString(0));
		c.close();
		// Entry 1 on row 0, the newest message, deletes it and leaves only the older one.
		longPress(0, 1);
		assertEquals("Bob Hill: old; ", rows());

		mList.performItemClick(null, 0, 0);
		// Clicking the remaining row must start an activity carrying thread_id 1.
		assertEquals(1L, shadowOf(launcher).getNextStartedActivity().getLongExtra("thread_id", 0));
	}
}
