/*
 * Reads the module page at <external storage>/Zaltenix/modules/<name>/<name>.htm, so the name
 * "chat" gives .../modules/chat/chat.htm, decodes its bytes as UTF-8 and logs the text; nothing is
 * returned, and a missing file or any read error just ends the call.
 */
package zaltenix.desktop.android.modules;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;

import org.apache.http.util.EncodingUtils;

public class DynamicModule {

	public static void LoadModule(String name) {
		File sdCardDir = Environment.getExternalStorageDirectory();
		File moduleFile = new File(sdCardDir.getPath() + "/Zaltenix/modules/" + name
				+ "/" + name + ".htm");
		if (moduleFile.exists()) {
			Log.i("js", "文件夹存在");
			try {
				FileInputStream fin = new FileInputStream(moduleFile.getPath());
				int length = fin.available();
				byte[] buffer = new byte[length];
				fin.read(buffer);
				String res = EncodingUtils.getString(buffer, "UTF-8");
				Log.i("js", "res " + res);
				fin.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
