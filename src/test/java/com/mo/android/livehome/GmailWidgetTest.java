/*
 * Drives the Gmail widget end to end: messages are seeded through the gmail-ls content provider,
 * an account is picked through GmailWidgetActivity and AccountChooserActivity, and both results
 * are handed back to Launcher, whose list then shows that account's inbox conversations. The test
 * then marks, deletes and opens a conversation from that list, and checks the message page, its
 * stylesheet and its JavaScript bridge. Every list check goes through loaded, so the background
 * query has answered before any row is read.
 */
package com.mo.android.livehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mo.android.livehome.stubs.GmailProvider;
import com.mo.android.livehome.widget.gmail.AccountChooserActivity;
import com.mo.android.livehome.widget.gmail.GmailMessageActivity;
import com.mo.android.livehome.widget.gmail.GmailWidgetActivity;

import java.lang.reflect.Method;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GmailWidgetTest {
	private final Context mContext = RuntimeEnvironment.getApplication();
	private final ContentResolver mResolver = mContext.getContentResolver();

	/**
	 * Inserts one message under the account's messages URI. A null conversation leaves the column
	 * out, and each such message counts below as a conversation of its own, while the two messages
	 * given 7L count as one.
	 */
	private void seed(String account, Long conversation, String from, String subject, String body, long date,
			String labels) {
		ContentValues v = new ContentValues();
		if (conversation != null) {
			v.put("conversation", conversation);
		}
		v.put("fromAddress", from);
		v.put("subject", subject);
		v.put("body", body);
		v.put("dateReceivedMs", date);
		v.put("labels", labels);
		mResolver.insert(Uri.parse("content://gmail-ls/messages/" + account), v);
	}

	private int conversations(String label) {
		Cursor c = mResolver.query(Uri.parse("content://gmail-ls/conversations/me@example.com/"), null, label, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** Lets the list's query run on its worker and answer on the main thread. */
	private static ListView loaded(Activity launcher) {
		// Worker loopers go first because the main looper only has the answer once the query has
		// posted it. The view is looked up afresh on each call, so a recreated launcher's list is
		// found too.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle();
		}
		ShadowLooper.idleMainLooper();
		return (ListView) launcher.findViewById(R.id.gmail_layout);
	}

	private static String row(ListView list, int position) {
		// Builds a fresh row with no view to reuse and joins its sender and subject text with " /
		// ".
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.sender)).getText() + " / "
				+ ((TextView) row.findViewById(R.id.subject)).getText();
	}

	@Test
	public void theWidgetListsTheChosenAccountsInboxMarksDeletesAndOpensAMessage() throws Exception {
		// Without the mail provider the page says the mail is not kept here.
		Intent none = new Intent().putExtra("account", "me@example.com").putExtra("conversationId", 1L);
		WebView blank = (WebView) Robolectric.buildActivity(GmailMessageActivity.class, none).setup().get()
				.findViewById(R.id.webbyview);
		// This check has to come before GmailProvider.register, while no provider answers for the
		// mail.
		assertTrue(shadowOf(blank).getLastLoadDataWithBaseURL().data.contains("sorry"));

		GmailProvider.register();
		seed("me@example.com", null, "ann@example.com", "Lunch", "At <b>noon</b>?", 1000, "^i ^u");
		seed("me@example.com", 7L, "bob@example.com", "Trip", "Tickets", 2000, "^i ^u");
		seed("me@example.com", 7L, "\"Cy\" <cy@example.com>", "Re: Trip", "Booked", 3000, "^i");
		seed("me@example.com", null, "dee@example.com", "Old", "Archived", 4000, "");
		seed("other@example.com", null, "eve@example.com", "Other", "Not mine", 5000, "^i");
		AccountManager accounts = AccountManager.get(mContext);
		shadowOf(accounts).addAccount(new Account("other@example.com", "com.google"));
		shadowOf(accounts).addAccount(new Account("me@example.com", "com.google"));

		ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
		Launcher launcher = controller.get();
		((Workspace) launcher.findViewById(R.id.workspace)).setCurrentScreen(0);
		Intent request = new Intent(launcher, GmailWidgetActivity.class);
		launcher.startActivityForResult(request, Launcher.REQUEST_PICK_LHWIDGET);
		Activity chooser = Robolectric.setupActivity(GmailWidgetActivity.class);
		Intent pick = shadowOf(chooser).getNextStartedActivityForResult().intent;
		Activity accountChooser = Robolectric.buildActivity(AccountChooserActivity.class, pick).setup().get();
		((RadioGroup) accountChooser.findViewById(R.id.group)).check(1);
		accountChooser.findViewById(R.id.ok_button).performClick();
		// Results are passed back by hand, first to the chooser and then to the launcher, because
		// each activity is driven separately.
		shadowOf(chooser).receiveResult(pick, shadowOf(accountChooser).getResultCode(),
				shadowOf(accountChooser).getResultIntent());
		shadowOf(launcher).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

		ListView list = loaded(launcher);
		// Two rows remain: dee's message lacks ^i and eve's belongs to the other account.
		// Conversation 7 (latest at 3000) sorts above ann's message (1000), and its row names both
		// senders, using Cy's quoted name in place of the address.
		assertEquals(2, list.getCount());
		assertEquals("bob@example.com, Cy / Re: Trip", row(list, 0));
		assertEquals("ann@example.com / Lunch", row(list, 1));

		// Mark as read, then delete the conversation of two messages.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// Item 0 takes ^u off the row-0 conversation, leaving only ann's with it. Item 1 then
		// deletes that conversation, so three conversations (ann, 7, dee) fall to two and the
		// reloaded list has one row.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(1, conversations("label:^u"));
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(2, conversations(null));
		assertEquals(1, loaded(launcher).getCount());

		// Row 0 is now ann's message, and opening it also clears its ^u, as the count below
		// checks.
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(launcher).getNextStartedActivity();
		GmailMessageActivity message = Robolectric.buildActivity(GmailMessageActivity.class, open).setup().get();
		WebView web = (WebView) message.findViewById(R.id.webbyview);
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// A sender without a name shows its address only; the body is shown as text.
		assertTrue(page, page.contains("At &lt;b&gt;noon&lt;/b&gt;?") && page.contains("ann@example.com") && !page.contains("null"));
		assertEquals(0, conversations("label:^u"));
		// The page's stylesheet styles each class the page uses.
		String css = new Scanner(message.getResources().openRawResource(R.raw.gmail_widget_style), "UTF-8")
				.useDelimiter("\\A").next();
		Matcher style = Pattern.compile("class=\"(\\w+)\"").matcher(page);
		while (style.find()) {
			assertTrue(style.group(1), css.contains("." + style.group(1)));
		}

		Object bridge = shadowOf(web).getJavascriptInterface("LPINT");
		Method reply = bridge.getClass().getMethod("reply", long.class);
		assertNotNull(reply.getAnnotation(JavascriptInterface.class));
		// setAccessible lets reflection call reply even when the bridge's class is not public. The
		// id passed in comes back as the in-reference-to extra of the started activity.
		reply.setAccessible(true);
		reply.invoke(bridge, 1L);
		assertEquals(1L, shadowOf(message).getNextStartedActivity().getLongExtra("in-reference-to", 0));

		// Recreating the launcher must bring the widget back with the same remaining row.
		assertEquals("ann@example.com / Lunch", row(loaded(controller.recreate().get()), 0));
	}
}
