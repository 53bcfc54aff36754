/*
 * Posts or cancels an ongoing notification that opens the task manager, and reads and writes two
 * string lists in a private preferences file. enableNotification posts only when the notify
 * setting is on, while removeNotification always cancels the same id. The getters return an empty
 * string when nothing is stored, and the setters write with commit, which saves synchronously.
 */
package com.mo.android.livehome.taskmgr;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.mo.android.livehome.LiveHomeSettingsHelper;
import com.mo.android.livehome.R;

public class TaskManagerUtil {
	/**
	 * The same id is used for posting and cancelling, so a repeated enable replaces the
	 * notification instead of adding a second one.
	 */
	public static final int NOTIFY_ID = 20122012;
	private static final String TASK_PREFERENCES = "livehome.task.preferences";

	public static void enableNotification(Context context) {
		// When the setting is off nothing is posted, and an already shown notification is left in
		// place.
		boolean enabled = LiveHomeSettingsHelper.getTaskmgrShowOnNotify(context);

		if (enabled) {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification();
			// Ongoing and no-clear keep the notification from being dismissed by the user's clear
			// action.
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.FLAG_NO_CLEAR;
			notification.icon = R.drawable.taskmgr_icon;

			Intent intent = new Intent(context, TaskManagerActivity.class);
			// Request code 0 with no flags; a matching PendingIntent that already exists is
			// reused.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, 0);

			CharSequence title = "Open LiveHome Taskmanager";
			CharSequence text = "Taskmanager->Menu->Settings to disable this.";
			notification.setLatestEventInfo(context, title, text,
					pendingIntent);

			notificationManager.notify(NOTIFY_ID, notification);
		}
	}

	public static void removeNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(NOTIFY_ID);
	}

	public static String getTaskApps(Context context) {
		SharedPreferences sp = context.getSharedPreferences(TASK_PREFERENCES,
				Context.MODE_PRIVATE);
		// Returns an empty string when no app list has been stored.
		return sp.getString("livehome.task.apps", "");
	}

	public static void setTaskApps(Context context, String value) {
		SharedPreferences sp = context.getSharedPreferences(TASK_PREFERENCES,
				Context.MODE_PRIVATE);
		// commit blocks until written; its success flag is ignored.
		sp.edit().putString("livehome.task.apps", value)
				.commit();
	}

	public static String getTaskServices(Context context) {
		SharedPreferences sp = context.getSharedPreferences(TASK_PREFERENCES,
				Context.MODE_PRIVATE);
		return sp.getString("livehome.task.services", "");
	}

	public static void setTaskServices(Context context, String value) {
		SharedPreferences sp = context.getSharedPreferences(TASK_PREFERENCES,
				Context.MODE_PRIVATE);
		sp.edit()
				.putString("livehome.task.services", value)
				.commit();
	}
}
