/*
 * Base activity for widget pickers that keeps an apply button set up: the first verifyLHKey call
 * stores the button and its listener, onResume sets the text and listener again through them, and
 * onDestroy drops both references.
 */
package com.mo.android.livehome.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.mo.android.livehome.R;

public class WidgetChooseParentActivity extends Activity {
	private TextView txtView;
	private View.OnClickListener listener;

	public void verifyLHKey(TextView btn_apply, View.OnClickListener applyClickListener) {
		if (txtView == null && listener == null) {
			txtView = btn_apply;
			listener = applyClickListener;
		}
			btn_apply.setText(R.string.theme_button_apply);
			btn_apply.setOnClickListener(applyClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (txtView != null && listener != null) {
			verifyLHKey(txtView, listener);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		txtView = null;
		listener = null;
	}

}
