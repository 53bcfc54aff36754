/*
 * An empty marker interface; it declares no methods.
 */
package com.mo.android.livehome.widget.clock;

public interface IWeatherReporter {
}
