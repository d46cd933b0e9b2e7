/*
 * Posts a status-bar notification whose tap opens the given activity with a json extra, with a
 * blinking green LED and optional default sound and vibration. Each call draws a random id, used
 * both as the notification id and as the PendingIntent request code.
 */
package zaltenix.iasst.device;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

import java.util.Random;

public class Notification
{

	public static void Show(Context context, Class c, String title, String cotent, boolean sound, boolean vibrate)
	{
		Show(context, c, title, cotent, sound, vibrate, "");
	}

	public static void Show(Context context, Class c, String title, String cotent, boolean sound, boolean vibrate, String json)
	{
		Bitmap btm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ios_icon2);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setSmallIcon(R.drawable.ios_icon);
		mBuilder.setContentTitle(title);
		mBuilder.setContentText(cotent);
		mBuilder.setLargeIcon(btm);
		mBuilder.setTicker(cotent);
		mBuilder.setAutoCancel(true);
		Intent resultIntent = new Intent(context, c);
		resultIntent.putExtra("json", json);

		// 每条通知用自己的 id 作请求码，各自带自己的 json
		int id = new Random().nextInt(10000);
		// A distinct request code keeps each PendingIntent separate, so FLAG_UPDATE_CURRENT does
		// not overwrite another notification's json. A repeated id between 0 and 9999 replaces
		// that earlier notification and its extras.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, id, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);

		android.app.Notification notification = mBuilder.build();
		//设置提示灯
		notification.ledARGB = Color.GREEN;
		// The LED cycles one second on and one second off.
		notification.ledOnMS = 1000; //闪光时间，毫秒
		notification.ledOffMS = 1000;
		notification.flags |= android.app.Notification.FLAG_SHOW_LIGHTS;
		//设置铃声
		if (sound)
			notification.defaults |= android.app.Notification.DEFAULT_SOUND;
		//设置震动
		if (vibrate)
		{
			notification.defaults |= android.app.Notification.DEFAULT_VIBRATE;
			// Pattern: no delay, vibrate 100 ms, pause 200 ms, vibrate 300 ms.
			long[] v = new long[]
			{ 0, 100, 200, 300 };
			notification.vibrate = v;
		}

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(id, notification);
	}
}
