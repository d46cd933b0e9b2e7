/*
 * Builds file paths for an image cache inside the app's data folder and for a folder on external
 * storage, and saves a stream to a file. Init stores the activity the paths depend on and creates
 * both folders, so it must run before any path call.
 */
package zaltenix.iasst.controls.common;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ZaltenixFile {
	private static Activity activity;
	
	public static void Init(Context act)
	{
		// Only the first call stores the activity and creates the folders; later calls, even with
		// another context, are ignored.
		if(activity==null)
		{
			activity = (Activity) act;
			File file = new File(GetFilesPath());
			if (!file.exists()){
				file.mkdir();
			}
			File file1 = new File(GetSystemPath());
			if (!file1.exists()){
				file1.mkdir();
			}
		}
	}

	
	

	public static String GetFilesPath(){
		// The parent of the files folder is the app's own data folder, so the cache sits beside
		// it, not inside it.
		return activity.getFilesDir().getParentFile().getPath()+"/imagescache/";
	}
	
	public static String GetFilePath(String fileName){
		return GetFilesPath()+FormatImageName(fileName);
	}
	
	public static String GetSystemPath(){
		String Path = Environment.getExternalStorageDirectory().getPath();
		return Path +"/Zaltenix/";
	}
	
	public static String FormatImageName(String imagepath){
		return imagepath.replace("http://","").replace("?","#").replace(":","@").replace("/","_");
	}
	
	/**
	 * Copies the stream to path in 4 KB chunks; it returns null for a blank name, a null stream, a
	 * file that cannot be created, or any copy error.
	 */
	public static File saveFile(InputStream input,String fileName,String path,String parentpath){
		if(fileName.trim().equals(""))
			return null;
		File file = null;
		if (input == null)
			return null;
		file = new File(path);
		FileOutputStream output = null;
		try {
			// An old file at path is removed first so that createNewFile can succeed.
			if (file.exists() && file.isFile()) {
				file.delete();
			}
			if (file.createNewFile() == false)
				return null;
			output = new FileOutputStream(file);
			byte[] buffer = new byte[1024*4];
			while (true) {
				int numread = input.read(buffer);
				if (numread == -1) {
					break;
				}
				output.write(buffer, 0, numread);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// a file cut short is no saved file
			file.delete();
			file = null;
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}
}
