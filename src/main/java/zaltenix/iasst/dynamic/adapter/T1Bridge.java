/*
 * Lets WebView JavaScript call into the app through @JavascriptInterface methods. Some methods go
 * back through Html.Back(0,""). Others hand work to a new ZaltenixDevice, or call page scripts by
 * building a JavaScript string and running it on Html.mainDynamicForm. Local data is read and
 * written through LocalDatabase under the current user ID. Reads answer on the UI thread by
 * running one of two named tasks in the current WebView.
 */
package zaltenix.iasst.dynamic.adapter;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import zaltenix.iasst.dynamic.DynamicForm;
import zaltenix.iasst.dynamic.Html;
import zaltenix.iasst.dynamic.LocalData;
import zaltenix.iasst.dynamic.device.ZaltenixDevice;

public class T1Bridge {
	@JavascriptInterface
	public void SetT1Token(String token,String userName)
	{
		// The token and userName are placed between single quotes, so the script receives them as
		// string literals.
		Html.mainDynamicForm.RunJS("T1TasksCtler.SetToken('"+token+"', '"+userName+"');");
	}
	@JavascriptInterface
	public void ShowBack()
	{
		Html.Back(0,"");
	}
	@JavascriptInterface
	public void Back()
	{
		Html.Back(0,"");
	}
	@JavascriptInterface
	public void Dispose(String result)
	{
		// Back runs before SetCurrent, and result goes in unquoted, so it must already be a valid
		// JavaScript expression.
		Html.Back(0,"");
		Log.i("js","result "+result);
		Html.mainDynamicForm.RunJS("T1TasksCtler.SetCurrent("+result+");");	
	}
	@JavascriptInterface
	public void GetGPSInfo()
	{
		// Each device call builds its own ZaltenixDevice, so no device object is kept between
		// bridge calls.
		ZaltenixDevice td=new ZaltenixDevice();
		td.GetGPSInfo(null);
	}
	@JavascriptInterface
	public void TakePhoto(int quality) 
	{
		ZaltenixDevice td=new ZaltenixDevice();
		td.T1TakePhoto(quality);
	}
	@JavascriptInterface
	public void GetQRCode() 
	{
		ZaltenixDevice td=new ZaltenixDevice();
		td.GetQRCode();
		
	}
	@JavascriptInterface
	public void ShowScan() 
	{
		Html.mainDynamicForm.RunJS("IndexView.ShowScan();");
	}
	@JavascriptInterface
	public void FinishRegister(String un)
	{
		Html.mainDynamicForm.RunJS("LoginView.LoadBack('"+un+"');");
	}
	@JavascriptInterface
	public void FinishForgetPassword()
	{
		Html.mainDynamicForm.RunJS("LoginView.LoadBack();");
	}
	@JavascriptInterface
	public void HideLoading()
	{
		Html.currentDynamicForm.HideLoading();
	}
	@JavascriptInterface
	public void DeviceTakePhoto(int quality) 
	{
		ZaltenixDevice td=new ZaltenixDevice();
		td.DeviceTakePhoto(quality);
	}
	@JavascriptInterface
	public void DevicePickPhoto(int quality)
	{
		ZaltenixDevice td=new ZaltenixDevice();
		td.DevicePickPhoto(quality);
	}
	@JavascriptInterface
	public void DownloadFile(String title,String url,String extend,String st,String ct,String et) 
	{
		ZaltenixDevice td=new ZaltenixDevice();
		td.DownloadFile(title,url,extend,st,ct,et);
	}
	@JavascriptInterface
	public void GetDownloadFileState(String id,String path,String taskID) 
	{
		ZaltenixDevice td=new ZaltenixDevice();
		td.GetDownloadFileState(id,path,taskID);
	}
	@JavascriptInterface
	public void OpenDownloadFile(String path,String id)
	{
		ZaltenixDevice td=new ZaltenixDevice();
		td.OpenDownloadFile(path,id);
	}
	@JavascriptInterface
	public void SetLocalData(String key, String value)
	{
		// The value is passed before the key here, the reverse of this method's parameter order.
		LocalDatabase.SetItem(LocalData.GetCurrentUID(),value,key,"");	
	}
	
	@JavascriptInterface
	public void GetLocalData(String key,final String st,final String et)
	{
		final String value=LocalDatabase.GetItem(LocalData.GetCurrentUID(),key,"");
		
		// Bridge methods are not called on the UI thread, so the WebView work is posted through
		// runOnUiThread.
		Html.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WebView wv=DynamicForm.GetCurrentWebView();
				
				// With no current WebView the result is dropped, and neither task runs.
				if(wv==null){
					return;
				}
				// A null or empty value runs the et task. Otherwise st runs with the value wrapped
				// in brackets, so a stored {a:1} arrives as [{a:1}].
				if(value==null || value.length()<=0){
					wv.loadUrl("javascript:Element.RunTask('"+et+"');");	
				}
				else{
					wv.loadUrl("javascript:Element.RunTask('"+st+"', ["+value+"]);");
				}
			}
		});
	}
	
}
