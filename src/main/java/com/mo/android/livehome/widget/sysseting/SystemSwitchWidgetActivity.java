/*
 * Finishes inside onCreate with RESULT_OK and the switch widget's style XML, so the caller gets
 * its answer without any screen being shown.
 */
package com.mo.android.livehome.widget.sysseting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mo.android.livehome.R;

/**
 * Chooser of the system switch widget. The widget has one style, so it returns the widget's style
 * XML at once.
 */
public class SystemSwitchWidgetActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The result is set before finish so that it reaches the caller.
		setResult(RESULT_OK, new Intent().putExtra("lhWidgetXmlRes", R.xml.switch_widget_style));
		finish();
	}
}
