/*
 * Has no layout of its own. On first creation it launches AccountChooserActivity; on a successful
 * answer it forwards that answer's intent with the style XML added, then finishes.
 */
package com.mo.android.livehome.widget.gmail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mo.android.livehome.R;

/**
 * Chooser of the Gmail widget: picks the account through AccountChooserActivity and returns it as
 * "account" with the widget's style XML.
 */
public class GmailWidgetActivity extends Activity {
    private static final int REQUEST_ACCOUNT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on re-creation from saved state, so a configuration change does not open a
        // second account chooser.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(this, AccountChooserActivity.class), REQUEST_ACCOUNT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel, or an answer without data, finishes without setting a result, so the caller
        // gets the default canceled result.
        if (requestCode == REQUEST_ACCOUNT && resultCode == RESULT_OK && data != null) {
            data.putExtra("lhWidgetXmlRes", R.xml.gmail_widget_style);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
