/*
 * Tests the ZaltenixDevice bridge on Index.htm, together with the page's local store, login info
 * and system info. The device features covered are photos, reminder alarms, dialling and SMS, QR
 * scans, position, Wi-Fi MAC, files and downloads. Each test calls a bridge as page script would
 * and plays the system's part through Robolectric shadows: activity results, broadcasts, camera
 * preview frames and location. It then reads the JS URL the page was answered with through Answer.
 * The static helpers are public so that T1BridgeTest reuses them for its own page.
 */
package zaltenix.iasst.dynamic.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceView;

import com.baidu.location.BDLocation;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import zaltenix.desktop.android.activity.AppHost;
import zaltenix.desktop.android.activity.MainActivity;
import zaltenix.iasst.device.R;
import zaltenix.iasst.device.location.Loaction;
import zaltenix.iasst.device.location.LocationListenner;
import zaltenix.iasst.device.zxing.view.CaptureActivity;
import zaltenix.iasst.dynamic.DynamicForm;
import zaltenix.iasst.dynamic.LoginInfo;
import zaltenix.iasst.dynamic.adapter.LocalDatabase;

/** The page object ZaltenixDevice (and the store and login objects) as Index.htm's script calls them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.Place.class)
public class ZaltenixDeviceTest {
	/**
	 * The stored login JSON, whose UID 1001 matches the currentuid passed to Start. A login test
	 * makes a second token by replacing "t1", which appears only in the token.
	 */
	public static final String INFO = "{\"success\":true,\"token\":\"t1\",\"data\":{\"UID\":\"1001\",\"Name\":\"张三\"}}";
	MainActivity activity;
	DynamicForm page;
	ZaltenixDevice device;

	/** A user starts offline on Index.htm. */
	@Before
	public void start() throws Exception {
		AppHost.StartServer();
		// Store, key and value come in groups of three: a saved user name, password, login info
		// and current uid.
		activity = AppHost.Start("users", "username", "zhangsan", "users", "password", "123456", "users", "LoginInfo", INFO,
				"users", "currentuid", "1001");
		page = AppHost.Shown();
		device = (ZaltenixDevice) Js(page, "ZaltenixDevice");
	}

	@After
	public void stop() {
		AppHost.server.Stop();
	}

	static Object Js(DynamicForm form, String name) {
		// Returns the object the form's web view registered under name; callers cast it to the
		// bridge type.
		return shadowOf(AppHost.WebView(form)).getJavascriptInterface(name);
	}

	String Answer() {
		// Runs pending work, then reads the last URL the page's web view was asked to load.
		AppHost.Await(() -> true);
		return AppHost.Url(page);
	}

	/** A picture file as the camera or the gallery leaves it. */
	public static File Picture(File f) throws Exception {
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			// Writes a 40x30 bitmap as a quality 90 JPEG, so the file starts with the bytes FF D8
			// that Photo checks. Parent folders are made first so that a fresh path works.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/** The device has a camera app. */
	public static void CameraApp(Activity activity) {
		// Mounted storage, plus an activity resolving ACTION_IMAGE_CAPTURE, means the package
		// manager finds a camera for the page's intent.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "com.android.camera";
		app.activityInfo.name = "com.android.camera.Camera";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), app);
	}

	/** The camera app saves a shot where the page's intent asks and returns. */
	public static void Shoot(Activity activity) throws Exception {
		IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Looks up the content URI from EXTRA_OUTPUT, reads its DATA column for a file path and
		// writes a picture there. Only then is RESULT_OK delivered, so the file exists when the
		// page reads it.
		try (Cursor row = activity.getContentResolver().query(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), null, null, null, null)) {
			row.moveToFirst();
			Picture(new File(row.getString(row.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))));
		}
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
	}

	/** The path (if any) a page is answered with a photo, after checking its base64 (URL-encoded) holds a JPEG. */
	public static String Photo(String answer, String before, String after) throws Exception {
		// Matches before, then 'data', then optionally ,'path', then after. Group 1 holds no quote
		// or comma, and group 2 is null when no path follows. For example, answer ['X','/p.jpg']
		// gives group 2 "/p.jpg".
		Matcher m = Pattern.compile(Pattern.quote(before) + "'([^',]+)'(?:,'([^']+)')?" + Pattern.quote(after)).matcher(answer);
		assertTrue(answer, m.matches());
		// The data is URL-decoded first, then base64-decoded with flags 0 (DEFAULT).
		byte[] jpeg = android.util.Base64.decode(URLDecoder.decode(m.group(1), "UTF-8"), 0);
		assertTrue(jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
		return m.group(2);
	}

	@Test
	public void photoTakenOrPickedComesBackAsBase64AndPath() throws Exception {
		CameraApp(activity);
		device.TakePhoto("photo", 1);
		Shoot(activity);
		String path = Photo(Answer(), "javascript:Element.RunTask('photo', [", "]);");
		// The returned path must name a file that is not empty.
		assertTrue(path, new File(path).length() > 0);

		device.PickPhoto("pick", 2);
		IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
		// A cancelled pick answers two empty strings, not nulls.
		assertEquals("javascript:Element.RunTask('pick', ['','']);", Answer());

		File picked = Picture(new File(Environment.getExternalStorageDirectory(), "picked.jpg"));
		device.PickPhoto("pick", 2);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
		// A picked file comes back with its own path as the second argument.
		assertEquals(picked.getPath(), Photo(Answer(), "javascript:Element.RunTask('pick', [", "]);"));
	}

	@Test
	public void aPickedPictureTheStoreHasNoRowForIsRefused() {
		// Calls the result handler statically with request code 2, as for a pick, using a content
		// URI with no started activity behind it.
		zaltenix.iasst.dynamic.common.CameraView.DoPhoto(2, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/404")));
		assertEquals("", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void remindersSetAndCancelTheAlarm() throws Exception {
		ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		// The 7 is the number DeleteRemind later cancels by. A lead of 10 minutes sets the trigger
		// at 09:30 less 10, which is 09:20, checked next.
		device.AddRemind("2030-01-02 09:30:00", 10, "r1", "开会", "", 7, "added", "failed");
		assertEquals("javascript:Element.RunTask('added', ['r1']);", Answer());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2030-01-02 09:20").getTime(), alarm.getTriggerAtMs());
		// The alarm's intent must target the receiver and carry the reminder id.
		Intent fires = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("zaltenix.desktop.android.service.ZaltenixAlarmReceiver", fires.getComponent().getClassName());
		assertEquals("r1", fires.getStringExtra("id"));

		device.EditRemind("2030-01-02 10:00:00", 0, "r1", "开会", "", 7, "edited", "failed");
		assertEquals("javascript:Element.RunTask('edited', ['r1']);", Answer());
		// Editing replaces the alarm rather than adding one, and its date extra holds the new time
		// unchanged.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals("2030-01-02 10:00:00", shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getStringExtra("date"));

		device.DeleteRemind(7);
		// Deleting by 7 leaves no alarm scheduled.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void callAndSmsOpenThePhone() {
		device.Call("10086");
		Intent call = shadowOf(activity).getNextStartedActivity();
		// Call opens the dialler with the number and does not place the call; SMS opens SENDTO
		// with an smsto URI.
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:10086", call.getDataString());
		device.SendSMS("10086");
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:10086", sms.getDataString());
	}

	/** Opens the scanner screen that the page started; its camera shows the frame. */
	public static CaptureActivity Scanner(Activity activity) throws Exception {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The page must have started the scanner screen. It is built from that intent and set up.
		assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
		// surfaceCreated is called by hand with the preview view's holder, in place of the surface
		// appearing.
		scanner.surfaceCreated(((SurfaceView) scanner.findViewById(R.id.preview_view)).getHolder());
		return scanner;
	}

	/** A preview frame (NV21) of the camera looking at a QR code holding text. */
	public static void ShowQRCode(CaptureActivity scanner, String text) throws Exception {
		// The private camera field gives the preview size and the camera whose preview callback is
		// fired.
		Field f = CaptureActivity.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(scanner);
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height, Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
		// NV21 holds width times height luma bytes, then half as many chroma bytes: 640x480 gives
		// 307200 plus 153600. 128 makes the chroma neutral, and each luma byte is 0 on a dark
		// module or 255 on a light one.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++)
				frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
		shadowOf(camera).invokePreviewCallback(frame);
	}

	@Test
	public void qrCodeScannedOrReturned() throws Exception {
		device.GetQRCode("qr");
		CaptureActivity scanner = Scanner(activity);
		ShowQRCode(scanner, "https://zaltenix.com/s?id=7");
		// The scanned text reaches the page as a JSON string with slashes escaped, and the scanner
		// finishes.
		assertEquals("javascript:Element.RunTask('qr', [\"https:\\/\\/zaltenix.com\\/s?id=7\"]);", Answer());
		assertTrue(scanner.isFinishing());

		device.GetQRCode("qr2");
		Scanner(activity).findViewById(R.id.TwoDimensionCodeReturnButton).performClick();
		// Leaving through the return button answers null.
		assertEquals("javascript:Element.RunTask('qr2', [null]);", Answer());
	}

	/** The device's position (none when location is null) and the geocoder's address for it. */
	public static void Position(Activity activity, Location location, String address) {
		LocationManager lm = activity.getSystemService(LocationManager.class);
		// Sets the GPS provider's last known location, where null means none. The address goes on
		// the Place shadow registered in Config.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		AppHost.Place.address = address;
	}

	@Test
	public void gpsInfoAnswersPositionAndAddressOrNull() throws Exception {
		Position(activity, null, "");
		device.GetGPSInfo("gps");
		// With no position, all three arguments are null.
		assertEquals("javascript:Element.RunTask('gps', [null,null,null]);", Answer());

		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(31.25);
		l.setLongitude(121.5);
		Position(activity, l, "上海市黄浦区南京东路1号");
		device.GetGPSInfo("gps");
		// Longitude comes first; both coordinates are single-quoted.
		assertEquals("javascript:Element.RunTask('gps', ['121.5','31.25',\"上海市黄浦区南京东路1号\"]);", Answer());
		// an address with an apostrophe reaches the page as it is
		Position(activity, l, "O'Connell St");
		device.GetGPSInfo("gps");
		// The address is double-quoted, so a single quote inside it needs no escaping.
		assertEquals("javascript:Element.RunTask('gps', ['121.5','31.25',\"O'Connell St\"]);", Answer());

		// the location server's error (type 167) answers null too and stops the client
		BDLocation error = new BDLocation();
		Field type = BDLocation.class.getDeclaredField("locType");
		type.setAccessible(true);
		// locType is private, so reflection sets it.
		type.setInt(error, 167);
		// Init gives the listener a client to stop. The error must answer the last task with nulls
		// and leave mLocationClient null.
		Loaction.Init(activity, Loaction.locationListenner);
		new LocationListenner().onReceiveLocation(error);
		assertEquals("javascript:Element.RunTask('gps', [null,null,null]);", Answer());
		assertNull(Loaction.mLocationClient);
	}

	@Test
	public void wifiMacAndLocalFiles() throws Exception {
		WifiManager wifi = activity.getSystemService(WifiManager.class);
		wifi.setWifiEnabled(false);
		device.GetWifiMac("mac");
		// With Wi-Fi off the MAC answers null.
		assertEquals("javascript:Element.RunTask('mac', [null]);", Answer());
		wifi.setWifiEnabled(true);
		// WifiInfo is built through its no-argument constructor by reflection.
		WifiInfo info = WifiInfo.class.getConstructor().newInstance();
		shadowOf(info).setMacAddress("00:11:22:33:44:55");
		shadowOf(wifi).setConnectionInfo(info);
		device.GetWifiMac("mac");
		assertEquals("javascript:Element.RunTask('mac', ['00:11:22:33:44:55']);", Answer());

		String dir = device.GetFileSavePath();
		// The save folder is under external storage and ends with a slash, so names can be
		// appended.
		assertEquals(Environment.getExternalStorageDirectory().getPath() + "/Zaltenix/File_recv/", dir);
		File song = new File(dir, "song.mp3");
		// FileIsExisted follows the file on disk: false before it is created, true after.
		assertFalse(device.FileIsExisted(song.getPath()));
		song.getParentFile().mkdirs();
		song.createNewFile();
		assertTrue(device.FileIsExisted(song.getPath()));
		device.OpenFile(song.getPath());
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(song), view.getData());
		assertEquals("audio/*", view.getType());
	}

	/** The device's external storage is legacy, as for an app of API 22: any public folder takes downloads. */
	@Implements(DownloadManager.Request.class)
	public static class LegacyStorage extends ShadowDownloadManager.ShadowRequest {
		/**
		 * The request being shadowed is returned so that calls can chain.
		 */
		@RealObject
		DownloadManager.Request request;

		@Implementation
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			// The public folder is made before the destination is set from it and subPath.
			File dir = Environment.getExternalStoragePublicDirectory(dirType);
			dir.mkdirs();
			setDestinationFromBase(dir, subPath);
			return request;
		}
	}

	/** Starts a download as the page does; answers its id. */
	long Download(String st, String ct, String et) {
		// The start task must answer at once with a path under Zaltenix/download named by hex
		// digits and dashes. The filename is that same name followed by the download id, through
		// the back-reference: name ab-1.pdf with id 3 gives ab-1.pdf3.
		device.DownloadFile("报表", AppHost.server.base + "/files/report.pdf", "pdf", st, ct, et);
		Matcher m = Pattern.compile("javascript:Element\\.RunTask\\('" + st + "', \\[\\{'path':'"
				+ Pattern.quote(Environment.getExternalStorageDirectory().getPath()) + "/Zaltenix/download/([-0-9a-f]+\\.pdf)','filename':'\\1(\\d+)'\\}\\]\\);")
				.matcher(Answer());
		assertTrue(AppHost.Url(page), m.matches());
		long id = Long.parseLong(m.group(2));
		// The shadow DownloadManager must hold a request for that id with the server URL.
		DownloadManager.Request request = shadowOf(activity.getSystemService(DownloadManager.class)).getRequest(id);
		assertEquals(Uri.parse(AppHost.server.base + "/files/report.pdf"), shadowOf(request).getUri());
		return id;
	}

	void Complete(long id) {
		// Sends the broadcast DownloadManager sends when a download ends, carrying its id.
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
	}

	@Test
	@Config(shadows = LegacyStorage.class)
	public void downloadRunsTheCompleteOrErrorTask() throws Exception {
		DownloadManager dm = activity.getSystemService(DownloadManager.class);
		long id = Download("st", "ct", "et");
		Complete(id);
		// A completed download answers only its complete task.
		assertEquals("javascript:Element.RunTask('ct');", Answer());

		// a download removed (cancelled) before it completes has failed
		long removed = Download("st2", "ct2", "et2");
		dm.remove(removed);
		Complete(removed);
		assertEquals("javascript:Element.RunTask('et2');", Answer());

		// The file is unrelated to the downloads above. State answers -1 while it is missing and 0
		// once it exists.
		File pdf = new File(Environment.getExternalStorageDirectory(), "Zaltenix/download/a.pdf");
		device.GetDownloadFileState(String.valueOf(id), pdf.getPath(), "state");
		assertEquals("javascript:Element.RunTask('state', [-1]);", Answer());
		device.OpenDownloadFile(pdf.getPath(), String.valueOf(id));
		assertNull(shadowOf(activity).getNextStartedActivity());
		pdf.getParentFile().mkdirs();
		pdf.createNewFile();
		device.GetDownloadFileState(String.valueOf(id), pdf.getPath(), "state");
		assertEquals("javascript:Element.RunTask('state', [0]);", Answer());
		device.OpenDownloadFile(pdf.getPath(), String.valueOf(id));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.fromFile(pdf), view.getData());
		assertEquals("*/*", view.getType());
	}

	@Test
	public void pageStoreLoginInfoAndSystemInfo() {
		LocalDatabase store = (LocalDatabase) Js(page, "ZaltenixLocalDatabase");
		store.SetItem("1001", "{\"sound\":1,\"vibrate\":0}", "SettingNotification", "");
		assertEquals("{\"sound\":1,\"vibrate\":0}", store.GetItem("1001", "SettingNotification", ""));
		// Items are keyed by uid, so another user reads the default "".
		assertEquals("", store.GetItem("1002", "SettingNotification", ""));

		String info = INFO.replace("t1", "t2");
		((LoginInfo) Js(page, "ZaltenixLoginInfo")).SetLoginInfo(info, "654321");
		// SetLoginInfo writes the JSON to the users store under LoginInfo. The changed token shows
		// that it replaced what Start stored.
		assertEquals(info, LocalDatabase.GetItem("users", "LoginInfo", ""));

		String js = shadowOf(page.offLineWebView).getLastLoadedUrl();
		// The offline web view's last URL must set SystemInfo with the height, Android flag,
		// device number, version, model, version code and network state.
		assertTrue(js, js.contains(";SystemInfo={Height : ") && js.contains("IsAndroid : true, DeviceNo : '")
				&& js.contains("Version : '35', Model : '" + android.os.Build.MODEL + "', VersionCode : '1', NetworkState : "));
	}
}
