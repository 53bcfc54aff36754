package com.mo.android.livehome.stubs;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import java.util.List;

import org.robolectric.Robolectric;

/**
 * Stand-in for the Gmail app's provider (authority "gmail-ls") as the gmail widget uses it, per account:
 * - conversations/<account>/ query: one row per conversation with a message carrying the label of a
 *   "label:<label>" selection (all without one), newest first, at most ?LIMIT= rows; columns _id
 *   (the conversation), subject, snippet (body) and date of its newest message, fromAddress (its
 *   senders, comma separated) and maxMessageId;
 * - conversations/<account>/<conversation>/messages query: its messages, oldest first;
 * - conversations/<account>/<conversation>/labels/<label> delete: takes the label off its messages
 *   (selection "maxMessageId" with one argument: only those up to that message id);
 * - messages/<account>/<id> delete; messages/<account>/<id>/labels/<label> delete: takes the label off.
 * Table messages: _id, account, conversation, subject, fromAddress, dateReceivedMs, body, labels (space
 * separated, e.g. "^i ^u" for unread in the inbox). Seed with inserts into content://gmail-ls/messages/<account>;
 * a message without conversation starts its own. Writes notify their uri.
 */
public class GmailProvider extends StubProvider {
	private static final int CONVERSATIONS = 0, CONVERSATION_MESSAGES = 1, CONVERSATION_LABEL = 2, MESSAGES = 3,
			MESSAGE = 4, MESSAGE_LABEL = 5;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("gmail-ls", "conversations/*", CONVERSATIONS);
		MATCHER.addURI("gmail-ls", "conversations/*/#/messages", CONVERSATION_MESSAGES);
		MATCHER.addURI("gmail-ls", "conversations/*/#/labels/*", CONVERSATION_LABEL);
		MATCHER.addURI("gmail-ls", "messages/*", MESSAGES);
		MATCHER.addURI("gmail-ls", "messages/*/#", MESSAGE);
		MATCHER.addURI("gmail-ls", "messages/*/#/labels/*", MESSAGE_LABEL);
	}
	private static final String CONVERSATIONS_SQL = "(SELECT conversation AS _id, subject, body AS snippet,"
			+ " group_concat(DISTINCT fromAddress) AS fromAddress, dateReceivedMs AS date, max(_id) AS maxMessageId"
			+ " FROM messages WHERE account = ? AND instr(labels, ?) > 0 GROUP BY conversation)";

	public GmailProvider() {
		super("CREATE TABLE messages (_id INTEGER PRIMARY KEY, account TEXT, conversation INTEGER, subject TEXT,"
				+ " fromAddress TEXT, dateReceivedMs INTEGER, body TEXT, labels TEXT)");
	}

	public static GmailProvider register() {
		return Robolectric.setupContentProvider(GmailProvider.class, "gmail-ls");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		switch (MATCHER.match(uri)) {
		case CONVERSATIONS:
			String label = selection != null && selection.startsWith("label:") ? " " + selection.substring(6) + " " : "";
			return mDb.query(CONVERSATIONS_SQL, projection, null, new String[] {path.get(1), label}, null, null,
					sortOrder == null ? "date DESC" : sortOrder, uri.getQueryParameter("LIMIT"));
		case CONVERSATION_MESSAGES:
			return query("messages", "account = ? AND conversation = ?", new String[] {path.get(1), path.get(2)},
					projection, selection, selectionArgs, sortOrder == null ? "_id" : sortOrder);
		default:
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (MATCHER.match(uri) != MESSAGES) {
			return super.insert(uri, values);
		}
		ContentValues row = new ContentValues(values);
		row.put("account", uri.getLastPathSegment());
		row.put("labels", " " + (values.containsKey("labels") ? values.getAsString("labels") : "") + " ");
		long id = mDb.insert("messages", null, row);
		if (!values.containsKey("conversation")) {
			mDb.execSQL("UPDATE messages SET conversation = _id WHERE _id = ?", new Object[] {id});
		}
		changed(uri);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		List<String> path = uri.getPathSegments();
		int count;
		switch (MATCHER.match(uri)) {
		case CONVERSATION_LABEL:
			if ("maxMessageId".equals(selection)) {
				count = removeLabel("conversation = ? AND _id <= ?", path, path.get(2), selectionArgs[0]);
			} else {
				count = removeLabel("conversation = ?", path, path.get(2));
			}
			break;
		case MESSAGE:
			count = mDb.delete("messages", "account = ? AND _id = ?", new String[] {path.get(1), path.get(2)});
			break;
		case MESSAGE_LABEL:
			count = removeLabel("_id = ?", path, path.get(2));
			break;
		default:
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
		changed(uri);
		return count;
	}

	/** Takes the label (the last path segment) off the account's messages that match where. */
	private int removeLabel(String where, List<String> path, String... whereArgs) {
		SQLiteStatement update = mDb.compileStatement(
				"UPDATE messages SET labels = replace(labels, ?, ' ') WHERE account = ? AND " + where);
		update.bindString(1, " " + path.get(path.size() - 1) + " ");
		update.bindString(2, path.get(1));
		for (int i = 0; i < whereArgs.length; i++) {
			update.bindString(i + 3, whereArgs[i]);
		}
		int count = update.executeUpdateDelete();
		update.close();
		return count;
	}
}
