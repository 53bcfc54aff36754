/*
 * Edits an int preference through a dialog holding a value label and a SeekBar. The seek bar's
 * range is shifted by mMin, so progress 0 means mMin. The value is saved only when the dialog is
 * confirmed and the change listener accepts it. setMin must be called before the dialog opens,
 * because the bar's range is set when the dialog view is bound.
 */
package com.mo.android.livehome;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A number picked on a seek bar in a dialog and stored as an int under the preference's key. The
 * range runs from setMin (0 unless set) to android:max of the XML (100 when left out).
 */
public class DialogSeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private final int mMax;
	private int mMin = 0;
	private int mValue;
	private SeekBar mSeekBar;
	private TextView mValueText;

	public DialogSeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// android:max is read straight from the raw XML attributes in the Android namespace.
		mMax = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
	}

	public void setMin(int min) {
		mMin = min;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// A missing default in XML becomes 0.
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// A first run with no stored value saves the XML default at once, so later reads find it.
		mValue = restoreValue ? getPersistedInt(mValue) : (Integer) defaultValue;
		if (!restoreValue) {
			persistInt(mValue);
		}
	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(20, 10, 20, 10);
		mValueText = new TextView(getContext());
		mValueText.setGravity(Gravity.CENTER_HORIZONTAL);
		mValueText.setTextSize(24);
		layout.addView(mValueText);
		mSeekBar = new SeekBar(getContext());
		mSeekBar.setOnSeekBarChangeListener(this);
		layout.addView(mSeekBar);
		return layout;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		// The bar runs from 0 to max-min. With min 10 and max 100 the bar runs 0 to 90, and a
		// value of 40 shows as progress 30.
		mSeekBar.setMax(mMax - mMin);
		mSeekBar.setProgress(mValue - mMin);
		mValueText.setText(String.valueOf(mValue));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// Cancelling, or a listener that refuses the value, leaves both the stored value and
		// mValue as they were.
		int value = mSeekBar.getProgress() + mMin;
		if (positiveResult && callChangeListener(value)) {
			mValue = value;
			persistInt(value);
		}
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The label shows the shifted value live while the bar moves, before anything is saved.
		mValueText.setText(String.valueOf(progress + mMin));
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
