/*
 * Checks the static address helpers of Gmail: splitting the name and the address out of an address
 * string, and building a sender list of limited length.
 */
package com.mo.android.livehome.widget.gmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GmailTest {
	@Test
	public void namesAndAddressesOfAddressStrings() {
		assertEquals("Lee, Ann", Gmail.getNameFromAddressString("\"Lee, Ann\" <ann@example.com>"));
		assertEquals("ann@example.com", Gmail.getEmailFromAddressString("\"Lee, Ann\" <ann@example.com>"));
		// A bare address gives no name.
		assertNull(Gmail.getNameFromAddressString("bob@example.com"));
		assertEquals("bob@example.com", Gmail.getEmailFromAddressString("bob@example.com"));
		assertNull(Gmail.getEmailFromAddressString(null));

		SpannableStringBuilder senders = new SpannableStringBuilder();
		Gmail.getSenderSnippet("\"Lee, Ann\" <ann@example.com>,bob@example.com", senders, 14, null, null, "Me",
				"Draft", "Drafts", "sending", "failed", false, false);
		// Within the 14-character limit the first sender is shown by its name and the second is
		// cut to "bob@".
		assertEquals("Lee, Ann, bob@", senders.toString());
	}
}
