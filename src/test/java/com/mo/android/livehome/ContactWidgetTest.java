/*
 * Tests the contact widget: it is placed on screen 1 through ContactChooseStyleActivity, then
 * filled and emptied through ContactActivity. ContactsProvider is registered and seeded with one
 * contact and one phone row. contactActivity drives one add or remove round trip through the
 * widget's buttons. The test then checks the widget's database, its list rows, the call intent,
 * the duplicate toast, the name refresh, and the case where no picker exists. The steps share one
 * launcher and build on each other, so their order matters.
 */
package com.mo.android.livehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mo.android.livehome.stubs.ContactsProvider;
import com.mo.android.livehome.widget.contact.ContactActivity;
import com.mo.android.livehome.widget.contact.ContactBean;
import com.mo.android.livehome.widget.contact.ContactChooseStyleActivity;
import com.mo.android.livehome.widget.contact.ContactDB;
import com.mo.android.livehome.widget.contact.RemoveContactActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The contact widget, placed through its chooser, with contacts added and removed through ContactActivity. */
@RunWith(RobolectricTestRunner.class)
public class ContactWidgetTest {
	/**
	 * Set at the start of the test; list() and contactActivity read it.
	 */
	private Launcher mLauncher;

	/**
	 * Returns the list inside the first widget of item type 1004 on screen 1, or null if there is
	 * none. Children whose tag is not a Widget are skipped.
	 */
	private ListView list() {
		CellLayout screen = ((Workspace) mLauncher.findViewById(R.id.workspace)).getScreen(1);
		for (int i = 0; i < screen.getChildCount(); i++) {
			Object tag = screen.getChildAt(i).getTag();
			if (tag instanceof Widget && ((Widget) tag).itemType == 1004) {
				return (ListView) screen.getChildAt(i).findViewById(R.id.listview);
			}
		}
		return null;
	}

	/** ContactActivity started by a widget button, with the picker's or remover's result handed back. */
	private void contactActivity(int button, Intent result) throws InterruptedException {
		// The buttons are looked up in the list's parent, the widget's own layout.
		ListView list = list();
		((View) list.getParent()).findViewById(button).performClick();
		Activity activity = Robolectric.buildActivity(ContactActivity.class,
				shadowOf(mLauncher).getNextStartedActivity()).setup().get();
		// The request that ContactActivity made in onCreate: the picker for add,
		// RemoveContactActivity for delete.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// ContactActivity takes a result within 200 ms (real time) for a picker that did not run.
		Thread.sleep(250);
		// A null result means remove. The first row is checked, removed and the screen closed, and
		// that screen's result intent is relayed.
		if (result == null) {
			Activity remove = Robolectric.buildActivity(RemoveContactActivity.class, started.intent).setup().get();
			((ListView) remove.findViewById(android.R.id.list)).setItemChecked(0, true);
			remove.findViewById(R.id.removeButton).performClick();
			remove.findViewById(R.id.cancelButton).performClick();
			result = shadowOf(remove).getResultIntent();
		}
		// RESULT_OK is always passed, even when the relayed intent came from the remove screen's
		// cancel button.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
		// Runs the widget's refresh, which is posted to the main looper.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aPickedContactShowsCallsAndIsRemovedAndIsNotAddedTwice() throws InterruptedException {
		ContactsProvider.register();
		mLauncher = Robolectric.setupActivity(Launcher.class);
		// The widget's database outlives a test: opened again in this one's files.
		ContactDB.getInstance(mLauncher).close();
		ContentResolver cr = mLauncher.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("display_name", "Ann Lee");
		// The returned URI's last segment is the row id, which is used below as the contact id in
		// the widget's database.
		Uri contact = cr.insert(ContactsProvider.CONTACTS_URI, values);
		values = new ContentValues();
		values.put("contact_id", ContentUris.parseId(contact));
		// Links a phone row to that contact; data1 holds the number that the widget must read
		// back.
		values.put("mimetype", ContactsProvider.PHONE);
		values.put("data1", "5550100");
		cr.insert(ContactsProvider.DATA_URI, values);

		((Workspace) mLauncher.findViewById(R.id.workspace)).setCurrentScreen(1);
		Activity chooser = Robolectric.setupActivity(ContactChooseStyleActivity.class);
		chooser.findViewById(R.id.btn_apply).performClick();
		// The chooser's result is handed straight to the launcher, which places the widget on the
		// current screen, screen 1.
		mLauncher.onActivityResult(Launcher.REQUEST_PICK_LHWIDGET, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		assertEquals(0, list().getCount());

		// The picked result wraps a view intent for the contact URI under EXTRA_SHORTCUT_INTENT.
		Intent picked = new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, contact));
		contactActivity(R.id.add_contact, picked);
		String id = contact.getLastPathSegment();
		assertEquals("5550100", ContactDB.getInstance(mLauncher).getContact(id).getNumber());
		View row = list().getAdapter().getView(0, null, list());
		assertEquals("Ann Lee", ((TextView) row.findViewById(R.id.nameLabel)).getText().toString());
		row.findViewById(R.id.callButton).performClick();
		Intent call = shadowOf(mLauncher).getNextStartedActivity();
		// Action and data are joined so that one comparison checks both.
		assertEquals(Intent.ACTION_CALL + " tel:5550100", call.getAction() + " " + call.getData());

		// Adding the same contact again must show the toast and leave one row.
		contactActivity(R.id.add_contact, picked);
		assertEquals(mLauncher.getString(R.string.already_exists), ShadowToast.getTextOfLatestToast());
		assertEquals(1, list().getCount());

		contactActivity(R.id.delete_contact, null);
		assertEquals(0, list().getCount());

		// A saved contact shows the name that the contacts provider has now.
		ContactBean saved = new ContactBean();
		saved.setContactId(id);
		saved.setName("Ann");
		ContactDB.getInstance(mLauncher).insertContact(saved);
		((View) list().getParent()).findViewById(R.id.refreshImageView).performClick();
		row = list().getAdapter().getView(0, null, list());
		assertEquals("Ann Lee", ((TextView) row.findViewById(R.id.nameLabel)).getText().toString());

		// With no contact picker on the device, the add screen closes at once.
		shadowOf(mLauncher.getApplication()).checkActivities(true);
		((View) list().getParent()).findViewById(R.id.add_contact).performClick();
		assertTrue(Robolectric.buildActivity(ContactActivity.class, shadowOf(mLauncher).getNextStartedActivity())
				.setup().get().isFinishing());
	}
}
