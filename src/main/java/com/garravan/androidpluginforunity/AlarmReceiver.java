/*
 * Turns a received broadcast into a status-bar notification whose title and text come from the
 * intent's extras; tapping it opens CustomActivity and dismisses it.
 */
package com.garravan.androidpluginforunity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AlarmReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The intent must carry extras holding both string keys read below.
		Bundle bundle = intent.getExtras();
		NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// app icon id
		int resID = context.getResources().getIdentifier("app_icon", "drawable", context.getPackageName());
		
		Notification notify = new Notification(resID, bundle.getString("NotificationTitle"), System.currentTimeMillis()); //Bring up time
		
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, CustomActivity.class), 0);
		String title = bundle.getString("NotificationTitle");
		String content = bundle.getString("NotificationContext");
		notify.setLatestEventInfo(context, title, content, contentIntent);
		// Plain assignment clears any other flags; auto-cancel removes the notification once
		// tapped.
		notify.flags = Notification.FLAG_AUTO_CANCEL;
		notify.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
		// The fixed id 0 makes each new alarm replace the previous notification rather than stack.
		mNM.notify(0, notify);
	}
}
