/*
 * Launches the activity once and checks what the launch leaves behind. It looks at the launch
 * count and first-launch date in "Settings", at a root RelativeLayout whose two children end with
 * the banner AdView, and at a reminder alarm two days ahead at 12:00. It then fires the alarm,
 * creates the service that was asked for and checks that the posted notification opens
 * PikachuActivity.
 */
package com.galravo.bubbleshooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RelativeLayout;

import com.galravo.util.NotifyService;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

public class LaunchTest extends GameDriver {
	@Test
	public void launchCountsDatesLaysOutAndSetsReminder() throws Exception {
		// Taken before the launch, so the first-launch date that is saved cannot be earlier.
		long before = System.currentTimeMillis();
		launch();
		SharedPreferences prefs = activity.getSharedPreferences("Settings", Context.MODE_PRIVATE);
		assertEquals(1, prefs.getInt("launch_count", 0));
		long first = prefs.getLong("date_firstlaunch", 0);
		assertTrue(first >= before);

		// The first child of the content view is the game's layout.
		RelativeLayout layout = (RelativeLayout) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, layout.getChildCount());
		assertTrue(layout.getChildAt(1) instanceof AdView);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		// Today plus two calendar days; only the day of year, hour and minute are compared, not
		// the seconds.
		Calendar expected = Calendar.getInstance();
		expected.add(Calendar.DAY_OF_MONTH, 2);
		assertEquals(expected.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
		assertEquals(12, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, at.get(Calendar.MINUTE));

		// The alarm fires MyReceiver, which starts NotifyService, which posts the reminder.
		alarm.operation.send();
		idle();
		Intent started = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(NotifyService.class.getName(), started.getComponent().getClassName());
		// Robolectric records a started service without running it, so the service is built and
		// created from the recorded intent.
		Robolectric.buildService(NotifyService.class, started).create();
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The reminder is looked up by its notification id.
		Notification n = shadowOf(nm).getNotification(12349876);
		assertEquals(PikachuActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
