/*
 * Schedules a wake-up alarm that broadcasts to LogFileUpdateReceiver about every half hour.
 * Building a SetAlarm schedules it at once, and scheduling then saves false through saveISAlaram.
 */
package com.zenrirel.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.zenrirel.broadcastreceiver.LogFileUpdateReceiver;

import java.util.Calendar;

public class SetAlarm {

	private Context context;
	private int requestCode = 101;
	AppSharedPreferences sharedPreferences;

	/**
	 * Each new instance schedules again, because the constructor calls scheduleAlarmLog straight
	 * away.
	 */
	public SetAlarm(Context context) {
		this.context = context;
		sharedPreferences = AppSharedPreferences.getInstance();
		Log.i("test", "Set Alaram");
		scheduleAlarmLog(context);
	}

	public void scheduleAlarmLog(Context context) {
		Log.i("test", "Set logfile.....");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		Intent intentAlarm = new Intent(context, LogFileUpdateReceiver.class);
		// The timestamped URI makes this intent differ from one built at another millisecond,
		// since PendingIntent matching compares intent data.
		intentAlarm.setData(Uri.parse("timer1:" + calendar.getTimeInMillis()));
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// The first trigger is the current time, so the receiver fires almost immediately.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				requestCode, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
		// repeats roughly every 30 minutes, starting now
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
				calendar.getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
		sharedPreferences.saveISAlaram(context, false);
	}
}
