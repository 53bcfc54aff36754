/*
 * A quick-settings panel: after inflation it wires click and long-click handlers onto twelve item
 * views and paints ten switch icons from system state read through SystemSwitchUtil. A tap hands a
 * toggle or a dialog to SystemSwitchUtil, and a long press opens the matching system settings
 * screen. While the view is attached to a window, a broadcast receiver and a shared-preferences
 * listener each repaint only the icon that the event affects. Battery broadcasts instead draw the
 * charge percentage onto a battery bitmap. The attach and detach callbacks use mAttached so that
 * registration happens once and is undone once.
 */
package com.mo.android.livehome.widget.sysseting;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mo.android.livehome.R;
import com.mo.android.livehome.factory.ScreenFactory;

public class SystemSwitchView extends LinearLayout implements
		OnClickListener, OnLongClickListener,
		OnSharedPreferenceChangeListener {

	/**
	 * The constructor's context, used for resources, settings lookups and starting activities;
	 * broadcast registration goes through getContext() instead.
	 */
	private Context context;
	/**
	 * True between a registering attach and the matching detach, so a repeated callback neither
	 * registers twice nor unregisters something that was never registered.
	 */
	private boolean mAttached;

	public SystemSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * A single receiver per view, because unregisterReceiver must be given the same instance that
	 * was registered.
	 */
	private FuelManagerBroadcastReceiver receiver = new FuelManagerBroadcastReceiver();

	/**
	 * Each id must exist in the inflated layout, since onFinishInflate uses the findViewById
	 * result without a null check.
	 */
	private final int[] btnIds = new int[] { R.id.sw_item_wifi,//wifi
			R.id.sw_item_bluetooth,//蓝牙
			R.id.sw_item_gps,//gps
			R.id.sw_item_data_conn,//网络
			R.id.sw_item_brightness,//亮度
			R.id.sw_item_sync,//同步
			R.id.sw_item_airplane,//飞行模式
			R.id.sw_item_ring_mode,//情景模式
			R.id.sw_item_autolockscreen,//锁屏
			R.id.sw_item_grayity,//重力
			R.id.sw_item_ringvolume,//音量
			R.id.sw_item_poweruse//电量
			};

	/**
	 * Icons repainted from state; the volume and power items have no entry here, and the battery
	 * icon is drawn separately by changeBatteryView.
	 */
	private final int[] btnIconIds = new int[] { R.id.sw_item_wifi_icon,
			R.id.sw_item_bluetooth_icon,R.id.sw_item_gps_icon, R.id.sw_item_data_conn_icon,
			R.id.sw_item_brightness_icon, R.id.sw_item_sync_icon,
			R.id.sw_item_airplane_icon, R.id.sw_item_ring_mode_icon,
			R.id.sw_item_autolockscreen_icon,R.id.sw_item_grayity_icon };

	/**
	 * Snapshot of the GPS state taken at inflation, used only as the default when the "isGPSOn"
	 * preference is absent.
	 */
	private boolean isGPSOn = false;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Must be read before the icon loop below, because the GPS icon case falls back to this
		// value.
		isGPSOn = SystemSwitchUtil.isGPSOn(context);

		// Setup click listener
		for (int i = 0; i < btnIds.length; i++) {
			findViewById(btnIds[i]).setOnClickListener(this);
			findViewById(btnIds[i]).setOnLongClickListener(this);
		}

		// Initial paint of every state icon, so the panel is correct before any broadcast arrives.
		for (int i = 0; i < btnIconIds.length; i++) {
			setSwitcherIcon(btnIconIds[i]);
		}
		
		findViewById(R.id.stylebutton).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);    
				// FLAG_ACTIVITY_NEW_TASK lets startActivity launch from a context that is not an
				// Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_NEW_TASK); 
				context.startActivity(intent);
			}
		});
		
		initBrightnessPanel();
	}

	private void initBrightnessPanel() {
	}

	/**
	 * Lazily built on the first battery broadcast and reused afterwards; mBattery stays undrawn
	 * because text is drawn only on copies.
	 */
	private Paint mPaint;
	private Bitmap mBattery;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (!mAttached) {
			SystemSwitchUtil.getSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);
			mAttached = true;
			IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
			filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			// Battery-changed is a sticky broadcast, so registering delivers the current level
			// right away and the battery icon fills in without a separate query.
			filter.addAction(Intent.ACTION_BATTERY_CHANGED);
			filter.addAction("com.android.sync.SYNC_CONN_STATUS_CHANGED");
			getContext().registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// unregisterReceiver throws for a receiver that is not registered, so the flag gates the
		// teardown.
		if (mAttached) {
			SystemSwitchUtil.getSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(this);
			getContext().unregisterReceiver(receiver);
			mAttached = false;
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only these four preference-backed switches react here; every other key is ignored, and
		// the remaining icons are refreshed by broadcasts.
		if("brightness".equals(key)){
			setSwitcherIcon(R.id.sw_item_brightness_icon);
		}else if("isGPSOn".equals(key)){
			setSwitcherIcon(R.id.sw_item_gps_icon);
		}else if("autoLockScreen".equals(key)){
			setSwitcherIcon(R.id.sw_item_autolockscreen_icon);
		}else if("autoRotate".equals(key)){
			setSwitcherIcon(R.id.sw_item_grayity_icon);
		}
	}

	private void changeBatteryView(Intent intent) {
        // Both extras default to -1 when missing, which the next line turns into a percentage of
        // 0.
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        
        // Integer percentage: level 45 of scale 100 gives 45, level 3 of scale 5 gives 60, level 2
        // of scale 3 truncates to 66.
        int levelNum = ( level >= 0 && scale > 0) ? (level * 100) / scale : 0;

        // scaledDensity is used, so the text size and positions follow the user's font scale as
        // well as screen density.
        final float density = ScreenFactory.getInstance().getMetrics().scaledDensity;
        float x = 0, y = 0;
        int offset = 8;
        Bitmap battery;
        Paint p;
        if(mPaint == null){
        	battery = BitmapFactory.decodeResource(getResources(), R.drawable.ic_battery);
        	p = new Paint();
        	p.setColor(Color.BLACK);
        	p.setFlags(Paint.ANTI_ALIAS_FLAG);
        	p.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        	p.setTextSize(14 * density);
        	
        	mPaint = p;
        	mBattery = battery;
        }else{
        	battery = mBattery;
        	p = mPaint;
        }
        // Text baseline sits 18 scaled pixels from the top of the bitmap.
        y = (18 * density);
        
        // Shift the text left as the number widens: one digit gives x = 18*density, two digits give
        // 14*density, and 100 gives (10 - 1)*density = 9*density.
        if(levelNum > 9) offset -= 4;
        if(levelNum == 100) offset -= 5;
        x = ((10 + offset) * density);
        
        // A mutable copy is drawn on, so the cached mBattery never collects digits from earlier
        // broadcasts.
        battery = battery.copy(Config.ARGB_8888, true);
        
    	Canvas c = new Canvas(battery);
    	c.drawText(String.valueOf(levelNum), x, y, p);
    	ImageView iv = (ImageView) findViewById(R.id.sw_item_batteryuse_icon);
    	iv.setImageBitmap(battery);
	}

	/**
	 * Looks up the icon view, detaches the old drawable's callback, then picks the on or off
	 * drawable from the current state; an id with no case below sets the image to null.
	 */
	private void setSwitcherIcon(int iconId) {
		Drawable icon = null;
		ImageView iv = (ImageView) findViewById(iconId);
		Drawable curr = iv.getDrawable();
		// Clears the old drawable's callback so it no longer refers back to this view once it is
		// replaced.
		if(curr != null) curr.setCallback(null);
		switch (iconId) {
		case R.id.sw_item_wifi_icon:
			if (!SystemSwitchUtil.isWifiOn(context)) {
				// 检测WIFI电源是否启动
				icon = context.getResources().getDrawable(
						R.drawable.ic_switch_wifi_off);
			} else {
				icon = context.getResources().getDrawable(
						R.drawable.ic_switch_wifi_on);
			}
			break;
		case R.id.sw_item_bluetooth_icon:
			if (!SystemSwitchUtil.isBluetoothOn()) {
				icon = context.getResources().getDrawable(
						R.drawable.ic_switch_bluetooth_off);
			} else {
				icon = context.getResources().getDrawable(
						R.drawable.ic_switch_bluetooth_on);
			}
			break;
		case R.id.sw_item_grayity_icon:
			if (SystemSwitchUtil.isGravityOn(context)) {
				icon = context.getResources().getDrawable(
						R.drawable.ic_switch_gravity_on);
			} else {
				icon = context.getResources().getDrawable(
						R.drawable.ic_switch_gravity_off);
			}
			break;
		case R.id.sw_item_airplane_icon:
			if (SystemSwitchUtil.isAirplaneModeOn(context)) {
				icon = context.getResources().getDrawable(
						R.drawable.ic_switch_airplane_on);
			} else {
				icon = context.getResources().getDrawable(
						R.drawable.ic_switch_airplane_off);
			}

			break;
		case R.id.sw_item_ring_mode_icon:
			// Three-way choice: normal ringer shows vibrate-off, silent shows the silent icon, and
			// any other mode (vibrate) shows vibrate-on.
			if (SystemSwitchUtil.getRingMode(context) == AudioManager.RINGER_MODE_NORMAL) {
				icon = context.getResources().getDrawable(R.drawable.ic_switch_vibrate_off);
			} else if (SystemSwitchUtil.getRingMode(context) == AudioManager.RINGER_MODE_SILENT) {
				icon = context.getResources().getDrawable(
						R.drawable.ic_switch_cilent_on);
			} else {
				icon = context.getResources().getDrawable(R.drawable.ic_switch_vibrate_on);
			}
			break;
		case R.id.sw_item_gps_icon:
			// GPS state comes from the shared preference, not the system, so the preference
			// listener's "isGPSOn" case is what repaints it after a toggle.
			boolean gpsStatus = SystemSwitchUtil.getSharedPreferences(context).getBoolean("isGPSOn", isGPSOn);
			if (!gpsStatus) {
				icon = context.getResources().getDrawable(
						R.drawable.ic_switch_gps_off);
			} else {
				icon = context.getResources().getDrawable(
						R.drawable.ic_switch_gps_on);
			}
			break;
		case R.id.sw_item_data_conn_icon:
			if (SystemSwitchUtil.isMobileNetworkOn(context)) {
				icon = context.getResources().getDrawable(
						R.drawable.ic_switch_edge_on);
			} else {
				icon = context.getResources().getDrawable(
						R.drawable.ic_switch_edge_off);
			}
			break;
		case R.id.sw_item_autolockscreen_icon:
			if (SystemSwitchUtil.isAutoLockScreen(context)) {
				icon = context.getResources().getDrawable(
						R.drawable.ic_switch_autolock_on);
			} else {
				icon = context.getResources().getDrawable(
						R.drawable.ic_switch_autolock_off);
			}
			break;
		case R.id.sw_item_brightness_icon:
			if (SystemSwitchUtil.isBrightnessOn(context)) {
				icon = context.getResources().getDrawable(
						R.drawable.ic_switch_brightness_on);
			} else {
				icon = context.getResources().getDrawable(
						R.drawable.ic_switch_brightness_off);
			}
			break;
		case R.id.sw_item_sync_icon:
			if (SystemSwitchUtil.isAutoSyncOn()) {
				icon = context.getResources().getDrawable(
						R.drawable.ic_switch_sync_on);
			} else {
				icon = context.getResources().getDrawable(
						R.drawable.ic_switch_sync_off);
			}
			break;
		}

		((ImageView) findViewById(iconId)).setImageDrawable(icon);

	}

	/**
	 * Only starts the action; nothing is repainted here, and icons update when the resulting
	 * broadcast or preference change arrives.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sw_item_wifi:
			SystemSwitchUtil.toggleWifi(context);
			break;
		case R.id.sw_item_bluetooth:
			SystemSwitchUtil.toggleBluetooth(context);
			break;
		case R.id.sw_item_grayity:
			SystemSwitchUtil.toggleGravity(context);
			break;
		case R.id.sw_item_airplane:
			SystemSwitchUtil.toggleAirplane(context);
			break;
		case R.id.sw_item_ring_mode:
			SystemSwitchUtil.toggleRing(context);
			break;
		case R.id.sw_item_gps:
			SystemSwitchUtil.toggleGPS(context);
			break;
		case R.id.sw_item_data_conn:
			SystemSwitchUtil.toggleMobileNetworkState(context);
			break;
		case R.id.sw_item_autolockscreen:
			SystemSwitchUtil.toggleAutoLockScreen(context);
			break;
		case R.id.sw_item_brightness:
			SystemSwitchUtil.toggleBrightness(context);
			break;
			
		case R.id.sw_item_sync:
			SystemSwitchUtil.toggleSync(context);
			break;

		// The volume and power items have no on/off state and only open a dialog or summary
		// screen.
		case R.id.sw_item_ringvolume:
			SystemSwitchUtil.showVolumeControlDialog(context);
			break;
		case R.id.sw_item_poweruse:
			SystemSwitchUtil.showPowerUsageSummary(context);
			break;
		}

	}

	/**
	 * Routes a long press to the system settings screen for that switch's category.
	 */
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.sw_item_wifi:
		case R.id.sw_item_bluetooth:
		case R.id.sw_item_airplane:
		case R.id.sw_item_data_conn:
			context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			break;
		case R.id.sw_item_grayity:
		case R.id.sw_item_brightness:
			context.startActivity(new Intent(Settings.ACTION_DISPLAY_SETTINGS));
			break;
		case R.id.sw_item_ring_mode:
			context.startActivity(new Intent(Settings.ACTION_SOUND_SETTINGS));
			break;
		case R.id.sw_item_gps:
			context.startActivity(new Intent(
					Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			break;
		case R.id.sw_item_sync:
			context.startActivity(new Intent(Settings.ACTION_SYNC_SETTINGS));
			break;
		// Auto-lock, volume and power are not consumed, so a long press on them also runs onClick
		// when released.
		default:
			return false;
		}
		// Consumed, so the release after opening the settings does not toggle the switch too.
		return true;
	}

	/**
	 * An inner class rather than a static one, so it can call this view's setSwitcherIcon and
	 * changeBatteryView directly.
	 */
	private class FuelManagerBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			String action = intent.getAction();
			// Zero means no action matched; resource ids are positive, so the test at the end
			// skips unknown actions.
			int iconId = 0;
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				iconId = R.id.sw_item_wifi_icon;
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				iconId = R.id.sw_item_bluetooth_icon;
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				iconId = R.id.sw_item_data_conn_icon;
			} else if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action)) {
				iconId = R.id.sw_item_ring_mode_icon;
			} else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
				iconId = R.id.sw_item_airplane_icon;
			} else if ("com.android.sync.SYNC_CONN_STATUS_CHANGED".equals(action)) {
				iconId = R.id.sw_item_sync_icon;
			}else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// Battery events carry their data in the intent and redraw a bitmap instead of
				// choosing an icon, so they return before the icon refresh.
				changeBatteryView(intent);
				return ;
			}
			
			if(iconId > 0)setSwitcherIcon(iconId);
		}

	}

}
