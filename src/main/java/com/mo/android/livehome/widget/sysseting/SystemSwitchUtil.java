/*
 * Reads and flips device switches: wifi, bluetooth, mobile data, GPS, master sync, airplane mode,
 * ringer, auto-rotation and the keyguard. Each toggle reads the current state through the matching
 * is/get query in this class, requests the opposite state from a system service, Settings or a
 * broadcast, and reports it with a short toast. One private SharedPreferences file is shared by
 * all methods: it holds the last active network type, which toggleData falls back on when no
 * network is active, and flags for auto lock screen, GPS and rotation. The mobile data paths reach
 * hidden telephony and connectivity methods by reflection and report failures by toast. A static
 * keyguard lock is kept across calls so a later call can re-enable what an earlier one disabled.
 */
package com.mo.android.livehome.widget.sysseting;

import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.mo.android.livehome.R;

import java.lang.reflect.Method;

public class SystemSwitchUtil  
{
	/**
	 * Name of the preferences file used by every method here; the network type key below and the
	 * "autoLockScreen", "isGPSOn" and "autoRotate" flags all live in it.
	 */
	private static final String LIVEHOME_SYSTEMSWITCH = "livehome_fuelmanage";
	/**
	 * Key for the ConnectivityManager type of the last active network; it is written whenever an
	 * active network is seen and reads back as -1 if never stored.
	 */
	private static final String LIVEHOME_SYSTEMSWITCH_NETWORK_TYPE = "livehome_fuelmanage_network_type";
  
    /**
     * Each call opens the same named file in MODE_PRIVATE, so a value written by one method is
     * visible to the others.
     */
    public static SharedPreferences getSharedPreferences(Context ctx) {
		return ctx.getSharedPreferences(LIVEHOME_SYSTEMSWITCH, Context.MODE_PRIVATE);
	}

    private static void showTipInfo(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	private static void showTipInfo(Context ctx, int resId) {
		Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
	}
    
    /**
     * True when an active network exists and is connected or connecting; as a side effect it
     * records that network's type, so toggleData can still find it after the network drops.
     */
    public static boolean isDataConnectivityOn(Context ctx)
    {
        ConnectivityManager connectivity = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // With no active network there is nothing to record, and the stored type is left as it
        // was.
        if (info == null)
        {
            return false;
        }
        commitActivityNetworkType(ctx,info);
        return info.isConnectedOrConnecting();
    }
    
    /**
     * Uses the telephony data state rather than connectivity, so it reflects only the mobile data
     * link; DATA_DISCONNECTED and DATA_SUSPENDED both give false.
     */
    public static boolean isDataConnectable(Context ctx)
    {
        TelephonyManager telManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        int state = telManager.getDataState();
        if (state == TelephonyManager.DATA_CONNECTED || state == TelephonyManager.DATA_CONNECTING)
        {
            return true;
        }
        return false;
    }
    
    /**
     * commit writes synchronously, so the type is stored before the caller continues.
     */
    private static void commitActivityNetworkType(Context ctx,NetworkInfo info) {
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.putInt(LIVEHOME_SYSTEMSWITCH_NETWORK_TYPE, info.getType());
		editor.commit();
	}
    
    /**
     * Flips the radio of the current or last known network type through
     * ConnectivityManager.setRadio, found by reflection.
     */
    public static void toggleData(Context ctx)
    {
        boolean isOn = false;
        int type = -1;
        ConnectivityManager connectivity = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // With no active network the state counts as off and the type comes from preferences, so
        // the call tries to turn the last used radio back on; for example, a stored TYPE_WIFI
        // leads to setRadio(TYPE_WIFI, true).
        if (info == null)
        {
            SharedPreferences sp = getSharedPreferences(ctx);
            type = sp.getInt(LIVEHOME_SYSTEMSWITCH_NETWORK_TYPE, -1);
        } else {
            isOn = info.isConnectedOrConnecting();
            type = info.getType();
            commitActivityNetworkType(ctx,info);
        }
        // -1 means no network type was ever recorded, so there is no radio to address.
        if (type == -1)
        {
            showTipInfo(ctx, "Unable to enable data connection!");
        } else {
            Class<?> clazz = ConnectivityManager.class;
            Class<?>[] parameters = {int.class, boolean.class};
            Method setRadio = null;
            try
            {
                // Hidden API, looked up by reflection
                setRadio = clazz.getMethod("setRadio", parameters);
                // Passes the opposite of the current state: on becomes false, and off becomes
                // true.
                setRadio.invoke(connectivity, type,isOn ? false : true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                showTipInfo(ctx, "Unable to change data connectivity status!");
                // Returning here skips the success toast below.
                return;
            }
            // isOn still holds the state from before the call, so !isOn means the radio was just
            // asked to turn on.
            if (!isOn)
            {
                showTipInfo(ctx, "Data connected");
            } else {
                showTipInfo(ctx, "Data disconnected");
            }
        }
    }
    
    /**
     * Returns the mobile data state it tried to set. On success that is the negated prior state;
     * if any reflective step throws, the prior state is returned unchanged.
     */
    public static boolean toggleDataByAidl(Context ctx)
    {
        // Takes the prior state from the telephony data state, so a connecting link counts as
        // connected and leads to a disable.
        boolean isDataConnected = isDataConnectable(ctx);
        TelephonyManager telManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        Class<?> clazz = TelephonyManager.class;
        try
        {
            // getDeclaredMethod and setAccessible are needed because getITelephony is not public;
            // the methods of the returned object are then looked up with getMethod.
            Method getITelephony = clazz.getDeclaredMethod("getITelephony");
            getITelephony.setAccessible(true);
            Object iTelephony = getITelephony.invoke(telManager);
            Class<?> iTelephonyClazz = iTelephony.getClass();
            Method setDataConnectivity = null;
            if (isDataConnected) {
            	setDataConnectivity = iTelephonyClazz.getMethod("disableDataConnectivity");
    		} else {
    			setDataConnectivity = iTelephonyClazz.getMethod("enableDataConnectivity");
    		}
            setDataConnectivity.invoke(iTelephony);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            showTipInfo(ctx, "Unable to change data connectivity status!");
            return isDataConnected;
        }
        
        // A plain CONNECTIVITY_ACTION with no extras is sent only after the invoke succeeded, so
        // listeners query the state again.
        Intent i = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        ctx.sendBroadcast(i);
        
        return !isDataConnected;
    }
    
    /**
     * Only SIM_STATE_READY counts; an absent, locked or PIN-required SIM returns false.
     */
    public static boolean isSimExisted(Context ctx) {
		TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		if(telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)  {
			return true;
		} else {
			return false;
		}
	}
    
	public static boolean isWifiOn(Context ctx) {
		WifiManager wifiManager = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}

	/**
	 * A device with no bluetooth adapter reports off instead of failing.
	 */
	public static boolean isBluetoothOn() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		return bluetoothAdapter == null ? false : bluetoothAdapter.isEnabled();
	}

	public static boolean isGPSOn(Context ctx) {
		LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	/**
	 * Checks the mobile network whichever network is active; CONNECTING counts as on.
	 */
	public static boolean isMobileNetworkOn(Context ctx) {
	   ConnectivityManager connectivityManager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	   
	   NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	   NetworkInfo.State networkState = networkInfo.getState();
	   
	   if(networkState == NetworkInfo.State.CONNECTED ||
			   networkState == NetworkInfo.State.CONNECTING){
		   return true;
	   }else{
		   return false;
	   }
	   
	}
	
	/**
	 * True only for brightness above 77. If the setting is missing, the exception is printed and
	 * the value stays 0, giving false; for example, 100 gives true and 77 gives false.
	 */
	public static boolean isBrightnessOn(Context ctx) {
		int screenBrightness = 0;
		try {
			screenBrightness = Settings.System.getInt(ctx.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return screenBrightness > 77;
	}
	
	public static boolean isAutoSyncOn() {
		return ContentResolver.getMasterSyncAutomatically() ? true : false;
	}
	
	/**
	 * A missing setting defaults to 0 and reads as off; any non-zero value is on.
	 */
	public static boolean isAirplaneModeOn(Context ctx) {
		return Settings.System.getInt(ctx.getContentResolver(), 
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}
	
	public static int getRingMode(Context ctx) {
		AudioManager audio = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
		return audio.getRingerMode();
	}
	
	/**
	 * Reads the app's own flag, not the system keyguard. It defaults to true until
	 * toggleAutoLockScreen first stores false.
	 */
	public static boolean isAutoLockScreen(Context ctx) {
		return getSharedPreferences(ctx).getBoolean("autoLockScreen", true);
	}
	
	/**
	 * Only the value 1 counts as on; a missing setting defaults to 0.
	 */
	public static boolean isGravityOn(Context ctx) {
		int mode = Settings.System.getInt(ctx.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0);
		return mode == 1 ? true : false;
	}
	
	/**
	 * Returns the requested state, not a confirmed one: setWifiEnabled's result is ignored, and
	 * the toast shows before the radio finishes switching.
	 */
	public static boolean toggleWifi(Context ctx) {
		WifiManager wifiManager = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
		boolean isOn = wifiManager.isWifiEnabled();
		if(isOn){
			wifiManager.setWifiEnabled(false);
			showTipInfo(ctx, R.string.sys_wifi_disabled);
		}else{
			wifiManager.setWifiEnabled(true);
			showTipInfo(ctx, R.string.sys_wifi_enabled);
		}
		return isOn ? false : true;	
	}
	
	/**
	 * Returns true only when enable was requested; false covers both a missing adapter and a
	 * just-requested disable.
	 */
	public static boolean toggleBluetooth(Context ctx) {
		boolean isOn = false;
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if(bluetoothAdapter == null) {
			showTipInfo(ctx, "Bluetooth is not available!");
		} else {
			boolean isEnabled = bluetoothAdapter.isEnabled();
			if(isEnabled){
				bluetoothAdapter.disable();
				showTipInfo(ctx, R.string.sys_bluetooth_disabled);
			}else{
				bluetoothAdapter.enable();
				showTipInfo(ctx, R.string.sys_bluetooth_enabled);
			}
			isOn = isEnabled ? false : true;
		}
		return isOn;
	}
	
	/**
	 * Stores the requested state under "isGPSOn", then asks the system settings widget provider to
	 * flip GPS with an ALTERNATIVE-category broadcast. The toast reflects the state read before
	 * the broadcast.
	 */
	public static void toggleGPS(Context ctx) {
		boolean isOn = isGPSOn(ctx);
		if(isOn){
			showTipInfo(ctx, R.string.sys_gps_disabled);
		}else{
			showTipInfo(ctx, R.string.sys_gps_enabled);
		}
		getSharedPreferences(ctx).edit().putBoolean("isGPSOn", !isOn).commit();
		Intent intent = new Intent();
		intent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
		intent.addCategory("android.intent.category.ALTERNATIVE");
		Uri data = Uri.parse("custom:3");
		intent.setData(data);
		ctx.sendBroadcast(intent);
	}
	
	/**
	 * The checks run in order: wifi being on blocks the change, then a SIM that is not ready
	 * blocks it. Only then is mobile data set to the opposite of its current connected or
	 * connecting state.
	 */
	public static void toggleMobileNetworkState(Context ctx)
	{
        if(SystemSwitchUtil.isWifiOn(ctx)) {
        	Toast.makeText(ctx, R.string.update_data_conn_err, Toast.LENGTH_SHORT).show();
        } else {
        	if(!SystemSwitchUtil.isSimExisted(ctx)) {
        		Toast.makeText(ctx, R.string.sys_sim_not_exist, Toast.LENGTH_SHORT).show();
        	} else {
        		if(SystemSwitchUtil.isMobileNetworkOn(ctx)) {
            		SystemSwitchUtil.setMobileNetworkState(ctx,false);
            	} else {
            		SystemSwitchUtil.setMobileNetworkState(ctx,true);
            	}
        	}
        }
	}
	
	/**
	 * Uses the same reflective ITelephony route as toggleDataByAidl but with an explicit target
	 * state. Failures are only printed, with no toast, and no broadcast is sent.
	 */
	public static void setMobileNetworkState(Context ctx, boolean isEnabled){
		
		TelephonyManager telephonyManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
		ConnectivityManager systemService = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		try {
			Method getITelephonyMethod = telephonyManager.getClass().getDeclaredMethod("getITelephony", new Class[0]);
			getITelephonyMethod.setAccessible(true);
			Object iTelephony = getITelephonyMethod.invoke(telephonyManager, new Object[0]);
			
			 if (isEnabled) {
	               Method enableMethod = iTelephony.getClass().getMethod("enableDataConnectivity",new Class[0]);
	                enableMethod.invoke(iTelephony, new Object[0]);
	                Toast.makeText(ctx, R.string.sys_data_connection_enabled, Toast.LENGTH_LONG).show();
	           } else {
	        	   Method disableMethod = iTelephony.getClass().getMethod("disableDataConnectivity" , new Class[0]);
	        	   disableMethod.invoke(iTelephony, new Object[0]);
	        	   showTipInfo(ctx, R.string.sys_data_connection_disabled);
	            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Does not change brightness itself; it opens the display settings screen for the user.
	 */
	public static void toggleBrightness(Context ctx) {
		Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
		ctx.startActivity(intent);
	}
	
	/**
	 * Flips the global master auto-sync flag, which covers all accounts at once.
	 */
	public static void toggleSync(Context ctx) {
		if(isAutoSyncOn()) {
			ContentResolver.setMasterSyncAutomatically(false);
			showTipInfo(ctx, R.string.sys_auto_sync_disabled);
		} else {
			ContentResolver.setMasterSyncAutomatically(true);
			showTipInfo(ctx, R.string.sys_auto_sync_enabled);
		}
	}
	
	/**
	 * Writes AIRPLANE_MODE_ON in Settings.System, then broadcasts ACTION_AIRPLANE_MODE_CHANGED so
	 * listeners pick up the new value.
	 */
	public static void toggleAirplane(Context ctx) {
		ContentResolver cr = ctx.getContentResolver();
	     boolean status = isAirplaneModeOn(ctx);
	     if(status){
	     	Settings.System.putInt(cr, Settings.System.AIRPLANE_MODE_ON, 0);
	     	showTipInfo(ctx, R.string.sys_airplane_mode_disabled);
	     }else{
	     	Settings.System.putInt(cr, Settings.System.AIRPLANE_MODE_ON,1);
	     	showTipInfo(ctx, R.string.sys_airplane_mode_enabled);
	     }
	     Intent i = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
	     // The broadcast carries the new airplane mode state
	     i.putExtra("state", !status);
	     ctx.sendBroadcast(i);
	}
	
	/**
	 * Cycles the ringer mode normal → vibrate → silent → normal. Any other value falls into the
	 * last branch and becomes normal, and the new mode is then broadcast with
	 * RINGER_MODE_CHANGED_ACTION.
	 */
	public static void toggleRing(Context ctx) {
		AudioManager audio = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
		int tipResId;
		int mode = getRingMode(ctx);
		if(mode == AudioManager.RINGER_MODE_NORMAL){
			mode = AudioManager.RINGER_MODE_VIBRATE;
			tipResId=R.string.sys_virbation_mode_enabled;
		}else if(mode == AudioManager.RINGER_MODE_VIBRATE){
			mode = AudioManager.RINGER_MODE_SILENT;
			tipResId=R.string.sys_slient_mode_disabled;
		}else {
			mode = AudioManager.RINGER_MODE_NORMAL;
			tipResId=R.string.sys_ring_mode_disabled;
		}
		// mode now holds the new mode, which is both applied and put in the broadcast extra.
		audio.setRingerMode(mode);
		
		showTipInfo(ctx,tipResId);
		
		Intent i = new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION);
		i.putExtra(AudioManager.EXTRA_RINGER_MODE, mode);
		ctx.sendBroadcast(i); 
	}
	
	/**
	 * Created on the first toggleAutoLockScreen call and reused afterwards, so a later call
	 * re-enables through the same lock that disabled the keyguard.
	 */
	private static KeyguardManager.KeyguardLock keyLock;
	
	 public static final String ACTION_VOLUME_UPDATED = "com.bwx.bequick.VOLUME_UPDATED";
	
	/**
	 * Switches on the stored "autoLockScreen" flag, not the real keyguard state. The flag defaults
	 * to true, so the first call disables the keyguard.
	 */
	public static void toggleAutoLockScreen(Context ctx) {
		KeyguardManager keyguardManager = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
		 if (keyLock == null) {
         keyLock = keyguardManager.newKeyguardLock("keyguard");
         }
		 SharedPreferences sp = getSharedPreferences(ctx);
		 SharedPreferences.Editor editor = sp.edit();
		 if(sp.getBoolean("autoLockScreen", true)) {
				keyLock.disableKeyguard();
				editor.putBoolean("autoLockScreen", false);
				showTipInfo(ctx, R.string.sys_autolockscreen_disabled);
			} else {
				// reenableKeyguard acts on a keyguard that this lock disabled; calling disable
				// first gives a newly created lock something to re-enable.
				keyLock.disableKeyguard();
            	keyLock.reenableKeyguard();
				editor.putBoolean("autoLockScreen", true);
				showTipInfo(ctx, R.string.sys_autolockscreen_enabled);
			}
		 	editor.commit();
	}
	
	/**
	 * Writes the system rotation setting and mirrors it in the app's "autoRotate" flag;
	 * isGravityOn reads only the system setting.
	 */
	public static void toggleGravity(Context ctx) {
		if(isGravityOn(ctx)) {
			Settings.System.putInt(ctx.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
			getSharedPreferences(ctx).edit().putBoolean("autoRotate", false).commit();
			showTipInfo(ctx, R.string.sys_autorotate_disabled);
		} else {
			Settings.System.putInt(ctx.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
			getSharedPreferences(ctx).edit().putBoolean("autoRotate", true).commit();
			showTipInfo(ctx, R.string.sys_autorotate_enabled);
		}
	}
	
	public static void showVolumeControlDialog(Context ctx) {
        VolumeDialog dialog = new VolumeDialog(ctx);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
	
	/**
	 * Opens the settings app's power usage screen by explicit component; if it cannot start,
	 * startActivitiesSafely drops the error.
	 */
	public static void showPowerUsageSummary(Context ctx)
	{
	    Intent intent = new Intent();
	    intent.setClassName("com.android.settings", "com.android.settings.fuelgauge.PowerUsageSummary");
	    startActivitiesSafely(ctx, intent);
	}
	
	/**
	 * Starts each intent in order and ignores a failure on one, so the loop goes on to the next
	 * and no exception reaches the caller; an empty array does nothing.
	 */
	public static void startActivitiesSafely(Context ctx,Intent... intents)
    {
        int size = intents.length;
        for (int index = 0; index < size; ++index)
        {
            try
            {
                Intent intent = intents[index];
                ctx.startActivity(intent);
            }
            catch (Exception e)
            {
                // Activities that cannot be started are skipped
            }
        }
    }
}
