/*
 * A window-less activity that carries out one add, edit or delete request for the contact widget
 * and then finishes. onCreate reads the action extra, and dispatchAction starts a screen for it: a
 * shortcut or people picker for add, the contacts edit screen for edit, or RemoveContactActivity
 * for delete. onActivityResult receives the answer. For add, it turns the picked URI into a
 * ContactBean with getContact, skips ids already stored and inserts the rest through the ContactDB
 * singleton. Successful changes end with the notifyChanged broadcast.
 */
package com.mo.android.livehome.widget.contact;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.mo.android.livehome.R;
import com.mo.android.livehome.util.Common;

public class ContactActivity extends Activity {

    /**
     * The older people provider, used when the SDK level is below 7.
     */
    public static final Uri PEOPLE_URI = Contacts.People.CONTENT_URI;

    /**
     * Column names read from the provider cursor in getContact; a missing name column falls back
     * to display_name.
     */
    public static final String COLUMN_NAME = "name";

    public static final String COLUMN_NUMBER = "number";

    /**
     * Intent extras and action values that callers pass in to pick what dispatchAction does.
     */
    public static final String KEY_ACTION = "action";

    public static final String KEY_CONTACT_ID = "contactId";

    public static final int ACTION_ADD = 1;

    public static final int ACTION_EDIT = 2;

    public static final int ACTION_DELETE = 3;

    public static final int DEFAULT_ICON_RESOURCE = R.drawable.people_photo_default;

    /**
     * The contacts provider base for SDK 7 and above; a contact id is appended as the last path
     * segment.
     */
    private static final String CONTENT_URI = "content://com.android.contacts/contacts";

    /**
     * The request codes tell onActivityResult which launched screen is answering.
     */
    private static final int REQUEST_CODE_SELECT_CONTACT = 1;

    private static final int REQUEST_CODE_EDIT_CONTACT = 2;

    private static final int REQUEST_CODE_DELETE_CONTACT = 3;

    private static final int REQUEST_CODE_SELECT_CONTACT_LEGACY = 4; // legacy picker below API level 7

    private ContactBean contact;

    private ContactDB db;

    private int action;

    private String contactId;

    private int sdkVersion = Common.getSdkVersion();

    /**
     * Set once the fallback picker has been tried, so a quick answer switches pickers at most
     * once.
     */
    private boolean runOneTime = false;

    /**
     * The launch time of an add picker; onActivityResult measures how soon the answer came. It
     * stays 0 for edit and delete, so those never count as quick.
     */
    private long curTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, so it comes ahead of
        // everything else.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, which falls to the default case and finishes at once.
        action = getIntent().getIntExtra(ContactActivity.KEY_ACTION, 0);
        db = ContactDB.getInstance(getBaseContext());
        dispatchAction();
    }

    private void dispatchAction() {
        Intent intent;
        switch (action) {
            case ACTION_ADD:
                curTime = System.currentTimeMillis();
                try {
                    // From SDK 7, the Contacts app's shortcut activity is used; its result wraps
                    // the contact URI in a shortcut intent. Older releases use ACTION_PICK on the
                    // people URI, which returns the URI directly.
                    if (sdkVersion >= 7) {
                        intent = new Intent("android.intent.action.CREATE_SHORTCUT");
                        intent.setComponent(new ComponentName("com.android.contacts",
                                "com.android.contacts.ContactShortcut"));
                        intent.setFlags(0);
                        startActivityForResult(intent, REQUEST_CODE_SELECT_CONTACT);
                    } else {
                        intent = new Intent(Intent.ACTION_PICK, PEOPLE_URI);
                        intent.setFlags(0);
                        startActivityForResult(intent, REQUEST_CODE_SELECT_CONTACT_LEGACY);
                    }
                } catch (Exception e) {
                    // no contact picker could be started
                    finish();
                }
                break;
            case ACTION_EDIT:
                intent = new Intent("android.intent.action.EDIT");
                // The id is appended to the provider base that matches the running SDK, the same
                // way getContact builds its URI.
                contactId = getIntent().getStringExtra(KEY_CONTACT_ID);
                if (sdkVersion < 7) {
                    intent.setData(Uri.parse(PEOPLE_URI + "/" + contactId));
                } else {
                    intent.setData(Uri.parse(CONTENT_URI + "/" + contactId));
                }
                intent.setFlags(0);
                startActivityForResult(intent, REQUEST_CODE_EDIT_CONTACT);
                break;
            case ACTION_DELETE:
                // Delete is handled by an in-app screen; its result carries a "deleted" count.
                intent = new Intent(getBaseContext(), RemoveContactActivity.class);
                intent.setFlags(0);
                startActivityForResult(intent, REQUEST_CODE_DELETE_CONTACT);
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Only an add inserts; any other action just broadcasts. If getContact found nothing, there is
     * no insert and no broadcast. It finishes in every case.
     */
    private void saveContact() {
        if (contact != null) {
            if (ACTION_ADD == action) {
                db.insertContact(contact);
            }
            notifyChanged(getApplicationContext());
        }
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A result within 200 ms of launching, before any retry, is taken as the picker giving up
        // at once, and the other picker is tried. For example, the shortcut picker answers after
        // 50 ms, so ACTION_PICK is started and runOneTime is set. That picker's answer then fails
        // this test, resets the flag and is handled below.
        if ((System.currentTimeMillis() - curTime < 200) && !runOneTime) {
            if (requestCode == REQUEST_CODE_SELECT_CONTACT) {
                Intent intent = new Intent("android.intent.action.PICK", PEOPLE_URI);
                intent.setFlags(0);
                startActivityForResult(intent, REQUEST_CODE_SELECT_CONTACT_LEGACY);
                runOneTime = true;
                return;
            } else if ((requestCode == REQUEST_CODE_SELECT_CONTACT_LEGACY) && !runOneTime) {
                Intent intent = new Intent("android.intent.action.CREATE_SHORTCUT");
                intent.setComponent(new ComponentName("com.android.contacts",
                        "com.android.contacts.ContactShortcut"));
                intent.setFlags(0);
                startActivityForResult(intent, REQUEST_CODE_SELECT_CONTACT);
                runOneTime = true;
                return;
            }
        } else {
            runOneTime = false;
        }

        // A cancelled or empty result ends the activity with no change.
        if (resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_SELECT_CONTACT_LEGACY: {
                Uri contactData = data.getData();
                if (contactData == null) {
                    finish();
                    return;
                }
                // The last path segment is the provider's contact id, the same key stored as
                // contactId in the local table.
                contactId = contactData.getLastPathSegment();
                // An id already present only shows a toast, so this path never stores a contact
                // twice.
                if (db.getContact(contactId) != null) {
                    Toast.makeText(this, R.string.already_exists, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                contact = getContact(contactData);
                saveContact();
                break;
            }
            case REQUEST_CODE_SELECT_CONTACT: {
                // The shortcut result does not carry the contact URI as data; it sits in the
                // nested EXTRA_SHORTCUT_INTENT.
                SimpleBean info = infoFromShortcutIntent(getBaseContext(), data);
                Uri contactData = info.uri;

                contactId = contactData.getLastPathSegment();

                if (db.getContact(contactId) != null) {
                    Toast.makeText(this, R.string.already_exists, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                contact = getContact(contactData);
                saveContact();
                break;
            }
            // An edit result is always treated as a change and broadcast.
            case REQUEST_CODE_EDIT_CONTACT:
                notifyChanged(getApplicationContext());
                finish();
                return;
            case REQUEST_CODE_DELETE_CONTACT:
                // Only a positive "deleted" count triggers the broadcast.
                int deleted = data.getIntExtra("deleted", 0);
                if (deleted > 0) {
                    notifyChanged(getApplicationContext());
                }
                finish();
                return;
            default:
                finish();
                return;
        }
    }

    /**
     * Pulls the wrapped intent's data URI and the shortcut name out of a shortcut picker result.
     */
    private static SimpleBean infoFromShortcutIntent(Context context, Intent data) {
        Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        SimpleBean info = new SimpleBean();
        info.uri = intent.getData();
        info.name = name;
        return info;
    }

    public ContactBean getContact(Uri uri) {
        ContactBean contact = null;
        Uri contactUri;
        if (sdkVersion < 7) {
            contactUri = Uri.parse(PEOPLE_URI + "/" + uri.getLastPathSegment());
        } else {
            contactUri = Uri.parse(CONTENT_URI + "/" + uri.getLastPathSegment());
        }
        Cursor c = this.getContentResolver().query(contactUri, null, null, null, null);

        if (c != null) {
            if (c.getCount() == 0) {
                c.close();
                return null;
            }
            c.moveToFirst();
            contact = new ContactBean();
            int nameIndex = c.getColumnIndex(COLUMN_NAME);
            int numberIndex = c.getColumnIndex(COLUMN_NUMBER);

            if (nameIndex < 0) {
                nameIndex = c.getColumnIndex("display_name");
            }
            contact.setName(c.getString(nameIndex));
            // The stored id comes from the rebuilt URI, so it matches the id that was checked for
            // duplicates.
            contact.setContactId(contactUri.getLastPathSegment());
            // Without a "number" column, the number is the contact's first phone row.
            if (numberIndex < 0) {
                ContactView.getContactPhone(getContentResolver(), contact);
            } else {
                contact.setNumber(c.getString(numberIndex));
            }
            c.close();
        }
        return contact;
    }

    /**
     * Sent after an add that produced a contact, after any edit result, and after a delete that
     * reports removed rows. The LHWIDGET_KEY extra is always 1.
     */
    public static void notifyChanged(Context context) {
        Intent intent = new Intent("com.mo.android.livehome.LHWIDGET_UPDATE");
        intent.putExtra("LHWIDGET_KEY", 1);
        context.sendBroadcast(intent);
    }

}
