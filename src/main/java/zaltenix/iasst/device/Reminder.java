/*
 * Schedules and cancels wake-up alarms that broadcast reminder details to receiveClass, which must
 * be set before any call. AddRemind and EditRemind both schedule through RemindCore and then call
 * the callback's Show with the id. DeleteRemind takes the same path with a null id, which cancels
 * instead of scheduling. Alarms are keyed by requestCode, so reusing a code replaces or cancels
 * the earlier alarm.
 */
package zaltenix.iasst.device;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import zaltenix.iasst.device.interfaces.IReminderNotification;

public class Reminder
{
	Context context;
	public static int alarmCount = 0;
	private static List<AlarmManager> Alarms;
	public static IReminderNotification callback;
	public static Class receiveClass;

	public Reminder(Context context)
	{
		this.context = context;
		// Each construction replaces the shared static list.
		Alarms = new ArrayList<AlarmManager>();

	}

	public void AddRemind(String date, long advance, String id, String title, String remark, int requestCode, IReminderNotification callback)
	{
		Log.i("", "AddReminder " + date + " " + title);
		RemindCore(title, date, advance, id, requestCode);
		// The callback is stored in a static field, so the most recently registered one is shared
		// by all instances.
		this.callback = callback;
		callback.Show(id);
	}

	public void EditRemind(String date, long advance, String id, String title, String remark, int requestCode, IReminderNotification callback)
	{
		this.callback = callback;
		RemindCore(title, date, advance, id, requestCode);
		callback.Show(id);
	}

	@SuppressLint("SimpleDateFormat")
	private long GetTriggerAtMillis(String date, long advance)
	{
		Calendar c = Calendar.getInstance();
		Date trialTime;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try
		{
			trialTime = format.parse(date);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
			// A time of 0 lies in the past, so an alarm set with it fires at once.
			return 0;
		}
		c.setTime(trialTime);
		// advance is in minutes before the parsed local time; for example, an advance of 15 moves
		// the trigger 900,000 ms earlier.
		return c.getTimeInMillis() - 60 * advance * 1000;
	}

	public void DeleteRemind(int requestCode)
	{
		RemindCore("", "", 0, null, requestCode);
	}

	// 设置或取消闹钟
	private void RemindCore(String title, String date, long advance, String id, int requestCode)
	{
		AlarmManager am = (AlarmManager)this.context.getSystemService(Context.ALARM_SERVICE); // 获取闹钟管理的实例

		Intent intent = new Intent(this.context, receiveClass);
		if (id != null)
		{
			intent.putExtra("id", id);
			intent.putExtra("title", title);
			intent.putExtra("date", date);
			intent.putExtra("advance", (int) advance);
		}
		// PendingIntent matching ignores extras, so the cancel path, which adds none, still finds
		// the alarm set with the same requestCode and receiver class.
		PendingIntent pi = PendingIntent.getBroadcast(this.context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT); // 创建PendingIntent

		long time = 0;
		if (date != "")
			time = GetTriggerAtMillis(date, advance);

		if (id != null)
			am.set(AlarmManager.RTC_WAKEUP, time, pi);
		else
			am.cancel(pi);
	}
}
