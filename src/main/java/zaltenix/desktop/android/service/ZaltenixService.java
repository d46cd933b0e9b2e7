/*
 * Service that keeps the TCP client running in the background. onCreate marks background mode,
 * registers a receiver for the TECULSERVICE_CUSTOMER action and starts TCP background mode if the
 * app is not in the foreground. It also queues the offline and T1 tasks. Begin sends a token
 * through that action while the service runs, and BeginForBG starts TCP waiting and schedules a
 * later BeginBackground. ShowNotification relays a title and content as a TECULSERVICE_BG
 * broadcast, which ZaltenixServiceReceiver handles by type.
 */
package zaltenix.desktop.android.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import zaltenix.desktop.android.activity.MainActivity;
import zaltenix.iasst.dynamic.SystemInfo;
import zaltenix.iasst.dynamic.net.Http;
import zaltenix.iasst.dynamic.net.TCP;

/**
 * 使用Service保持后台运行，目前主要用于保持tcp_client的后台运行
 */
public class ZaltenixService extends Service {
	/**
	 * 是否在后台运行
	 */
	static boolean isBackground = false;
	PowerManager.WakeLock wakeLock;
	/**
	 * Set in onCreate and used by ShowNotification; isBackground becomes true in the same method,
	 * so the relay only happens once this is set.
	 */
	static Context context;

	public ZaltenixService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service runs only when started.
		return null;
	}

	public void onCreate() {
		super.onCreate();
		TCP.isBackground = true;
		isBackground = true;
		context = this;
		Log.i("js", "ZaltenixService onCreate");
		MainActivity.Init(getApplicationContext());
		IntentFilter zaltenixFilter = new IntentFilter(
				"zaltenix.desktop.android.service.TECULSERVICE_CUSTOMER");
		// Registered here and unregistered in onDestroy; the pair must stay matched.
		registerReceiver(myBroadcastReceiver, zaltenixFilter);

		 if (!SystemInfo.IsRunningForeground()) {
		 Log.i("js", "ZaltenixService onCreate BeginBackground");
		 zaltenix.iasst.dynamic.net.TCP.BeginBackground();

		 }
		// 后台运行离线任务、查询T1任务
		Http.AddOffListTasksWaiting(this);
		Http.AddGetT1Waiting();
	}

	/**
	 * 信息接收 android 由于后台运行问题，使用广播发送消息请求
	 */
	private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The type extra must be present; only "Begin" acts, starting TCP waiting with the
			// token.
			String type = intent.getStringExtra("type");
			if (type.equals("Begin")) {
				BeginForBG(intent.getStringExtra("token"));
			}
			if (type.equals("onCreate")) {
			}
			if (type.equals("Activity")) {
			}
		}
	};
	/**
	 * While the service runs, the request goes through its registered receiver; otherwise it is
	 * handed to BeginForCustomer.
	 */
	public static void Begin(String token){
		if (IsRunning()) {
			Intent zaltenixServiceIntent = new Intent(
					"zaltenix.desktop.android.service.TECULSERVICE_CUSTOMER");
			zaltenixServiceIntent.putExtra("type", "Begin");
			zaltenixServiceIntent.putExtra("token", token);
			SystemInfo.context.sendBroadcast(zaltenixServiceIntent);
		} else {
			BeginForCustomer(token);
		}

	}

	public static void BeginForCustomer(String token){
	}
	public static void BeginForBG(String token) {
		Log.i("js", "teculservice BeginForBG");
		TCP.StartWaiting(token);
		// Each call makes a new one-shot Timer that fires once after 1000*60*5 = 300,000 ms in
		// debug builds or 1000*60*30 = 1,800,000 ms otherwise.
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				zaltenix.iasst.dynamic.net.TCP.BeginBackground();
			}
		};
		if (SystemInfo.IsDebug) {
			timer.schedule(task, 1000 * 60 * 5);
		} else {
			timer.schedule(task, 1000 * 60 * 30);
		}
	}

	public static boolean IsRunning() {
		return isServiceRunning(SystemInfo.context,
				"zaltenix.desktop.android.service.ZaltenixService");
	}

	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(30);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * The partial wake lock keeps the CPU running; it is acquired at most once until
	 * releaseWakeLock clears the field, and the next call then creates a new one.
	 */
	private void acquireWakeLock() {
		if (wakeLock == null) {
			PowerManager powerManager = (PowerManager) this
					.getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					getClass().getCanonicalName());
			wakeLock.acquire();
		}
	}

	private void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	static public void ShowNotification(String title,String content){
		if (ZaltenixService.isBackground) {
			Intent zaltenixServiceIntent = new Intent(
					"zaltenix.desktop.android.service.TECULSERVICE_BG");
			zaltenixServiceIntent.putExtra("type",
					"ShowNotification");
			zaltenixServiceIntent.putExtra("title",title);
			zaltenixServiceIntent.putExtra("content",content);
			context.sendBroadcast(zaltenixServiceIntent);
		}
	}
	

	public void onDestroy() {
		Log.i("js", "ZaltenixService onDestroy");
		unregisterReceiver(myBroadcastReceiver);
		Http.OffLineTimer.cancel();
	}
}
