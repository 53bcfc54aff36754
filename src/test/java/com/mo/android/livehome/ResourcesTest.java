/*
 * Inflates a layout and reads a string through the generated R ids, checking that each id still
 * resolves to the expected resource: a RadioGroup under R.id.group and the text "OK" for
 * R.string.ok.
 */
package com.mo.android.livehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	@Test
	public void resourcesKeepTheNumbersOfRJava() {
		Context context = RuntimeEnvironment.getApplication();
		View root = LayoutInflater.from(context).inflate(R.layout.gmail_widget_source, null);
		assertTrue(root.findViewById(R.id.group) instanceof RadioGroup);
		assertEquals("OK", context.getString(R.string.ok));
	}
}
