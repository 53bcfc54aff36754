/*
 * Lets a clock take a time offset and be notified of time changes.
 */
package com.mo.android.livehome.widget.clock;

public interface ITimeReceiver {
	public void setTimeOffset(int offset) ;
	// 通知时间变更
	public void onTimeChanged();
}
