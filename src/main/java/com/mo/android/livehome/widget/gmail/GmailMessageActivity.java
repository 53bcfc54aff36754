/*
 * Shows the first message of one conversation in a WebView, built as an HTML string from the
 * gmail-ls provider, and then removes the ^u label from that message. onCreate reads the account
 * and conversation id passed by GmailList and queries the conversation's messages. It writes a
 * header, sender block, date and body into the page, HTML-encoding the provider's text. A
 * JavaScript interface registered as LPINT lets the reply image in the page call
 * JSInterface.reply, which launches a compose screen and closes this activity.
 */
package com.mo.android.livehome.widget.gmail;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mo.android.livehome.R;

import java.net.URLEncoder;
import java.util.HashMap;

public class GmailMessageActivity extends Activity {

    public static final String AUTHORITY = "gmail-ls";

    private static final String AUTHORITY_PLUS_CONVERSATIONS =
            "content://" + AUTHORITY + "/conversations/";   
    private static final String AUTHORITY_PLUS_MESSAGES =
            "content://" + AUTHORITY + "/messages/";
    /**
     * Palette cycled by getColor. Each new sender address takes the next entry.
     */
    private static String[] AUTHOR_COLORS = {
        "#00681c", "#790619", "#5b1094", "#c88900", "#cc0060",
        "#008391", "#009486", "#b90038", "#846600", "#330099",        
    };

    /**
     * Remembers the color given to each address, so a repeated sender keeps the same color within
     * this activity.
     */
    private HashMap<String, String> mAuthorColors = new HashMap<String, String>();
    private int mCurrentColor;

    private String mAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gmail_widget_message_activity);
        Cursor cursor = null;
        try {
            // JavaScript is enabled so the page's onClick handler can call the LPINT interface
            // added below.
            WebView webView = (WebView) findViewById(R.id.webbyview);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            JSInterface jsInterface = new JSInterface();
            webView.addJavascriptInterface(jsInterface, "LPINT");
            Intent intent = getIntent();
            mAccount = intent.getStringExtra("account");
            // A missing conversationId defaults to 0 and is still used in the query URI.
            long conversationId = intent.getLongExtra("conversationId", 0);
            intent.getLongExtra("maxMessageId", 0);
            ContentResolver resolver = getContentResolver();
            URLEncoder.encode("^u", "utf-8");
            StringBuilder builder = new StringBuilder(AUTHORITY_PLUS_CONVERSATIONS);
            builder.append(mAccount).append("/").append(conversationId).append("/messages");
            Uri uri = Uri.parse(builder.toString());
            cursor = resolver.query(uri, null, null, null, null);
            int subjectIndex = 0;
            int fromIndex = 0;
            int bodyIndex = 0;
            int dateIndex = 0;
            int idIndex = 0;
            
            StringBuilder html = null;
            if (cursor != null) {
                // Unlike GmailList, these use getColumnIndex, which returns -1 for a missing
                // column instead of throwing.
                idIndex = cursor.getColumnIndex("_id");
                subjectIndex = cursor.getColumnIndex("subject");
                fromIndex = cursor.getColumnIndex("fromAddress");
                dateIndex = cursor.getColumnIndex("dateReceivedMs");
                bodyIndex = cursor.getColumnIndex("body");
            }
            html = new StringBuilder();
            html.append("<html>\n<head>\n<meta name=\"viewport\" content=" +
                    "\"target-densitydpi = device-dpi\"/>\n" +
                    "<meta name=\"viewport\" content=\"user-scalable = false\"/>\n" +
                    "<link rel=\"stylesheet\" " +
                    "href=\"file:///android_res/raw/gmail_widget_style.css\" " +
                    "type=\"text/css\">\n" +
                    "</head>\n\n" +
                    "<body>");
            // No cursor, or a cursor with no rows, produces a fixed notice page instead of a
            // message.
            if (cursor == null || !cursor.moveToNext()) {
                html.append("sorry, the gmail donn't save to local, but you can read it with Google Gmail.")
                        .append("</body></html>");
                String data = html.toString();
                webView.loadDataWithBaseURL("http://", data, "text/html", "utf-8", null);
            } else {
                // Only the first message of the conversation is shown.
                String subject = cursor.getString(subjectIndex);
                if (subject != null) {
                    // Subject, name, address and body are HTML-encoded before they go into the
                    // page. The date comes from formatTimeStampString with fullFormat false.
                    html.append("<div class=\"conversation_header\">")
                            .append(TextUtils.htmlEncode(subject)).append("</div>");
                }
                long messageId = cursor.getLong(idIndex);
                String sender = cursor.getString(fromIndex);
                String name = Gmail.getNameFromAddressString(sender);
                String address = Gmail.getEmailFromAddressString(sender);
                String date = 
                        GmailAdapter.formatTimeStampString(
                                getBaseContext(), cursor.getLong(dateIndex), false);
                // The color is keyed by the parsed address, so all null addresses share one entry.
                String color = mAuthorColors.get(address);
                if (color == null) {
                    color = getColor();
                    mAuthorColors.put(address, color);
                }
                // The reply image calls window.LPINT.reply with this row's _id, which is how the
                // page reaches JSInterface.
                html.append("<br><div class=\"message_header\">")
                        .append("<div class=\"action_bar\">")
                        .append("<img src=\"file:///android_asset/" +
                                "ic_reply_default.png\" onClick=\"window.LPINT.reply(")
                        .append(messageId).append(")\" />").append("</div>")
                        .append("<div class=\"sender_name\" ").append("style=\"color: ")
                        .append(color).append("\">");                                    
                html.append(name == null ? "" : TextUtils.htmlEncode(name));
                html.append("</div><div class=\"sender_email\">")
                         .append(address == null ? "" : TextUtils.htmlEncode(address));
                html.append("</div><div class=\"date_time\">")
                        .append(date);
                html.append("</div>")
                        .append("</div>")
                        .append("<div class=\"message_body\">");
                String body = cursor.getString(bodyIndex);
                html.append(body == null ? "" : TextUtils.htmlEncode(body)).append("</div>");
                webView.loadDataWithBaseURL(
                        "about:blank", html.toString(), "text/html", "utf-8", null);
                // Mark the message as read.
                StringBuilder labelPath = new StringBuilder(AUTHORITY_PLUS_MESSAGES).append(mAccount)
                        .append("/").append(messageId).append("/labels/^u");
                Uri labelUri = Uri.parse(labelPath.toString());
                // The label is removed only after the page has loaded, and only for the displayed
                // message.
                resolver.delete(labelUri, null, null);
            }
        } catch (Exception e) {
        } finally {
            // Every exit path closes the cursor, including when an exception was swallowed.
            if (cursor != null) {
                cursor.close();
            }
        }        
        
    }

    /**
     * Example: after ten colors have been handed out, mCurrentColor is 10. The next call resets it
     * to 0, returns the first color and leaves the counter at 1.
     */
    private String getColor() {
        if (mCurrentColor >= AUTHOR_COLORS.length) {
            mCurrentColor = 0;
        }
        return AUTHOR_COLORS[mCurrentColor++];
    }

    /**
     * These methods can be called from page JavaScript because of the JavascriptInterface
     * annotation. reply builds a MAIN intent for an explicit compose class, passes the account and
     * the message id as in-reference-to, then finishes this activity.
     */
    class JSInterface {
        @JavascriptInterface
        public void reply(long messageId) {
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
                intent.putExtra("action", 0);
                String account = GmailMessageActivity.this.mAccount;
                intent.putExtra("account", account);
                intent.putExtra("in-reference-to", messageId);
                startActivity(intent);
                // finish runs only after startActivity succeeds. If the start throws, the catch
                // swallows it and this page stays open.
                finish();
            } catch (Exception e) {
            }
        }
    }    
    
}
