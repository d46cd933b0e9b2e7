/*
 * Static wrappers that build a new device FileUtils around Html.activity on every call and forward
 * to it, so no state is kept between calls. FILE_SELECT_CODE is the request code that goes with
 * the file dialog.
 */
package zaltenix.iasst.dynamic.device;

import android.content.Intent;

import zaltenix.iasst.device.interfaces.IFileUtils;
import zaltenix.iasst.dynamic.Html;

public class FileUtils {
	public static final int FILE_SELECT_CODE = 0;
	public static void GetFilePath(Intent data){
		zaltenix.iasst.device.FileUtils fileUtils = new zaltenix.iasst.device.FileUtils(Html.activity);
		fileUtils.GetFilePath(data);		
	}
	
	
	public static void ShowFileDialog(String param, IFileUtils callback){
		zaltenix.iasst.device.FileUtils fileUtils = new zaltenix.iasst.device.FileUtils(Html.activity);
		fileUtils.ShowFileDialog(param, callback);
	}

	public static void UploadInfo(IFileUtils callback) {
		
	}

	public static String GetMD5(String fileName){
		return "";
	}
}
