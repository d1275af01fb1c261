package com.galravo.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.galravo.bubbleshooter.PikachuActivity;
import com.galravo.bubbleshooter.R;
import com.badlogic.gdx.math.MathUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Posts a single notification as soon as the service is created, then stops; binding is not
 * supported.
 */
public class NotifyService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		
		String appTitle = "Bubble Adventure: Dragon Land";
		List<String> lstMessage = Arrays
				.asList("Shoot the bubble to rescue your dragon kids!",
						"Play & compare your score with Facebook's friends!",
						"Let's begin the journey with Draco on dragon worlds",
						"Have you got all special Achievements? Play & reach them now!",
						"Fight against the Giant Monster & save the dragon eggs!",
						"Nice day! This game will take you to the childish & bubble age!",
						"Can you become bubble king on your Facebook world?",
						"A bubble journey across dragon worlds & bubble lands");

		Uri sound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// When user clicks on Notification, open PikachuActivity
		Intent intent = new Intent(getApplicationContext(),
				PikachuActivity.class);
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);

		// Put all together
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this);
		mBuilder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(appTitle)
				.setContentText(lstMessage.get(MathUtils.random(0, lstMessage.size()-1)))
				.setContentIntent(pIntent).setAutoCancel(true)
				.setSound(sound);

		// A fixed id makes each new notification replace the previous one instead of stacking.
		mNM.notify(12349876, mBuilder.build());
		// Done once posted, so the next start creates the service again and posts anew.
		stopSelf();
	}

}
