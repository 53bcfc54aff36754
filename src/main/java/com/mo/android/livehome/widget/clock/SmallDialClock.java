/*
 * Hands a new SimpleDialClock and the given city to LocDialClock_1, so the dial shows that city's
 * time.
 */
package com.mo.android.livehome.widget.clock;

import android.content.Context;

/**
 * The 2x2 and 2x1 clock: a dial clock with its default drawables over the city name, showing the
 * city's time.
 */
public class SmallDialClock extends LocDialClock_1 {

	public SmallDialClock(Context context, CityInfo info) {
		super(context, new SimpleDialClock(context), info);
	}
}
