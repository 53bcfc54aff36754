package com.mo.android.livehome.stubs;

/**
 * Stand-in helper: registers every system content-provider stand-in, each with an empty database.
 * Call it in each test (Robolectric resets providers between tests) and in the start class.
 */
public class Providers {
	public static void registerAll() {
		SmsProvider.register();
		ContactsProvider.register();
		CalendarProvider.register();
		BrowserProvider.register();
		GmailProvider.register();
	}
}
