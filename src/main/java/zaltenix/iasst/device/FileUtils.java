/*
 * Reads a file the user picks. ShowFileDialog stores the callback in a static field and opens the
 * system content picker from the context, which must be an Activity. GetFilePath turns the
 * returned Uri into a file path, reads the whole file and passes the path, its MD5 and its byte
 * count to that callback, so it depends on ShowFileDialog having run first.
 */
package zaltenix.iasst.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import zaltenix.iasst.device.interfaces.IFileUtils;

public class FileUtils
{
	Context context;
	public static IFileUtils callback;

	public FileUtils(Context context)
	{
		this.context = context;
	}

	// 读取整个文件
	public static byte[] getBytesFromFile(File file)
	{
		try (DataInputStream in = new DataInputStream(new FileInputStream(file)))
		{
			// The array is sized from file.length(); readFully throws if the file yields fewer
			// bytes, and any read error gives null.
			byte[] bytes = new byte[(int) file.length()];
			in.readFully(bytes);
			return bytes;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	// 打开文件选择器，结果回到 onActivityResult(0)
	public void ShowFileDialog(String type, IFileUtils cb)
	{
		callback = cb;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType(type);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		((Activity) this.context).startActivityForResult(Intent.createChooser(intent, null), 0);
	}

	// 选中的文件：路径、MD5、大小
	public void GetFilePath(Intent data)
	{
		if (data == null || data.getData() == null)
			return;
		Uri uri = data.getData();
		// For a Uri that is not a content Uri, the Uri's path is taken as the file path.
		String path = uri.getPath();
		if ("content".equalsIgnoreCase(uri.getScheme()))
		{
			// A content Uri is looked up through the MediaStore DATA column; when no row comes
			// back, the path stays the Uri's path.
			Cursor cursor = this.context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null)
			{
				if (cursor.moveToFirst())
					path = cursor.getString(0);
				cursor.close();
			}
		}
		// 数据列为空（无文件路径）时不处理
		if (path == null)
			return;
		byte[] bytes = getBytesFromFile(new File(path));
		if (bytes != null)
			callback.GetPath(path, MD5.getMD5String(bytes), bytes.length);
	}
}
