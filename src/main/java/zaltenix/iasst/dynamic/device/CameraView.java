/*
 * Bridges page scripts to zaltenix.iasst.device.CameraView. TakePhoto and PickPhoto each build a
 * new device camera view, store it in cameraView and register a callback; DoPhoto must then
 * receive the activity result so that stored view can finish and fire the callback. The callback
 * sends the image to a task when only taskID is non-empty, or runs js in Html.currentDynamicForm's
 * web view when only js is non-empty. The task goes to the form set by SetDynamicForm, otherwise
 * to T1Html.currentDynamicForm, otherwise to Html.mainDynamicForm.
 */
package zaltenix.iasst.dynamic.device;

import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import zaltenix.iasst.device.interfaces.IZaltenixCameraView;
import zaltenix.iasst.dynamic.DynamicForm;
import zaltenix.iasst.dynamic.Html;
import zaltenix.iasst.dynamic.T1Html;

public class CameraView {

	public static final int	SELECT_PIC_BY_TACK_PHOTO	= 1;

	public static final int	SELECT_PIC_BY_PICK_PHOTO	= 2;


	/**
	 * Each launch replaces this view, so only the most recent launch's callback can receive a
	 * result.
	 */
	private static zaltenix.iasst.device.CameraView cameraView = null;

	public static DynamicForm	dynamicForm	= null;

	public static void TakePhoto(final String taskID, final String js, int quality) {
		cameraView = new zaltenix.iasst.device.CameraView(Html.activity);
		cameraView.TakePhoto(new IZaltenixCameraView() {

			@Override
			public void Run(String base64string, String url, String thumbPath) {
				Log.i("", "TakePhoto callback base64 len = " + (base64string == null ? 0 : base64string.length()) + ", url = " + url);
				try {

					if (!"".equals(taskID) || !"".equals(js)) {
						// When both taskID and js are non-empty, neither branch matches and
						// nothing is delivered.
						if (!"".equals(taskID) && "".equals(js)) {
							if (dynamicForm != null) {
								// The two values are sent as a quoted argument list; for example,
								// "QUJD" and "/x.png" become 'QUJD','/x.png', and a null is
								// concatenated as 'null'.
								dynamicForm.RunTask(taskID, "'" + base64string + "','" + url + "'");
							}
							else if (T1Html.currentDynamicForm == null) {
								Html.mainDynamicForm.RunTask(taskID, "'" + base64string + "','" + url + "'");
							}
							else {
								T1Html.currentDynamicForm.RunTask(taskID, "'" + base64string + "','" + url + "'");
							}
						}
						if ("".equals(taskID) && !"".equals(js)) {
							WebView wv = Html.currentDynamicForm.GetWebView();
							if (wv != null) {
								String script;
								if (base64string != null && !"".equals(base64string)) {
									// For example, js "show({0})" becomes "show('QUJD')", or
									// "show(null)" when base64string is null or empty.
									script = js.replace("{0}", "'" + base64string + "'");
								}
								else {
									script = js.replace("{0}", "null");
								}
								// Loading a javascript: URL runs the script in the page that is
								// already loaded.
								wv.loadUrl("javascript:"+script);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, quality);
	}

	/**
	 * Same delivery rules as TakePhoto; only the source of the image differs.
	 */
	public static void PickPhoto(final String taskID, final String js, int quality) {
		cameraView = new zaltenix.iasst.device.CameraView(Html.activity);
		cameraView.PickPhoto(new IZaltenixCameraView() {

			@Override
			public void Run(String base64string, String url, String thumbPath) {
				Log.i("", "PickPhoto callback base64 len = " + (base64string == null ? 0 : base64string.length()) + ", url = " + url);
				try {

					if (!"".equals(taskID) || !"".equals(js)) {
						if (!"".equals(taskID) && "".equals(js)) {
							if (dynamicForm != null) {
								dynamicForm.RunTask(taskID, "'" + base64string + "','" + url + "'");
							}
							else if (T1Html.currentDynamicForm == null) {
								Html.mainDynamicForm.RunTask(taskID, "'" + base64string + "','" + url + "'");
							}
							else {
								T1Html.currentDynamicForm.RunTask(taskID, "'" + base64string + "','" + url + "'");
							}
						}
						if ("".equals(taskID) && !"".equals(js)) {
							WebView wv = Html.currentDynamicForm.GetWebView();
							if (wv != null) {
								String script;
								if (base64string != null && !"".equals(base64string)) {
									script = js.replace("{0}", "'" + base64string + "'");
								}
								else {
									script = js.replace("{0}", "null");
								}
								wv.loadUrl("javascript:"+script);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, quality);
	}

	public static void DoPhoto(int requestCode, int resultCode, Intent data) {
		// a T1 image cell's photo comes without a page's camera view: the device's callbacks it set are static
		if (cameraView == null)
			cameraView = new zaltenix.iasst.device.CameraView(Html.activity);
		if (cameraView != null) {
			// The device view handles both request codes and calls whichever callback was
			// registered at launch.
			cameraView.DoPhoto(requestCode, resultCode, data);
		}
	}

	/**
	 * Stays in effect for every later callback until replaced; passing null restores the fallback
	 * order.
	 */
	public static void SetDynamicForm(DynamicForm dynamicform){
		dynamicForm = dynamicform;
	}
}
