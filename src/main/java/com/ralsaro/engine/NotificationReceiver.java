/*
 * Builds and shows a notification when the broadcast arrives, taking its text and an optional
 * sound flag from the intent extras; tapping it opens EngineActivity and clears the notification.
 */
package com.ralsaro.engine;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ralsaro.tappynyan.R;

public class NotificationReceiver extends BroadcastReceiver{
	public static final String NotificationMessage = "message";
	public static final String NotificationUseSound = "useSound";
	public static final String NotificationSoundName = "soundName";
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{	
		String message = intent.getStringExtra(NotificationReceiver.NotificationMessage);
		// Sound is off when the extra is missing.
		boolean useSound = intent.getBooleanExtra(NotificationReceiver.NotificationUseSound, false);
		String soundName = intent.getStringExtra(NotificationReceiver.NotificationSoundName);
		
		NotificationCompat.Builder n  = new NotificationCompat.Builder(context)
	        .setContentTitle("NYAN!!!")
	        .setContentText(message)
	        .setSmallIcon(R.drawable.ic_launcher)
	        .setAutoCancel(true);
		
		if(useSound)
			n.setSound(Uri.parse("android.resource://"
					+ context.getPackageName() + "/" + R.raw.notification));
		
		Intent openIntent = new Intent(context, EngineActivity.class);
		PendingIntent pIntent;
		
		// Devices on API 23 and later get an immutable intent, and older ones a one-shot intent.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
			pIntent = PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_IMMUTABLE);
		else 
			pIntent = PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_ONE_SHOT);
		
		n.setContentIntent(pIntent);

		NotificationManager notificationManager =
		  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// A fixed ID of 123 means a new notification replaces one still showing.
		notificationManager.notify(123, n.build()); 
	}
}
