/*
 * Launches the camera or the gallery picker from an Activity, then turns the returned image into a
 * URL-encoded Base64 string, which it hands to a callback along with the image and thumbnail
 * paths. TakePhoto or PickPhoto must run first, and DoPhoto is then fed the Activity's result. The
 * callbacks, target URI, mode flag and intents are static, so the pending request survives between
 * the two calls and is shared by every instance. DoPhoto resolves a file path, picks JPEG or PNG
 * from the extension and calls BitmapToBase64. That method decodes with a size-based sample
 * factor, stamps a timestamp on camera shots and compresses at a mapped quality.
 */
package zaltenix.iasst.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Thumbnails;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import zaltenix.iasst.device.interfaces.IZaltenixCameraView;

public class CameraView
{
	/**
	 * Target row for a camera shot, replaced by the chosen image's URI when picking; it is static
	 * so DoPhoto can read it after the Activity returns.
	 */
	public static Uri photoUri;
	public final static int SELECT_PIC_BY_TACK_PHOTO = 1;
	public final static int SELECT_PIC_BY_PICK_PHOTO = 2;
	private String picPath;
	private String thumbPath;
	private Context context = null;
	private static IZaltenixCameraView TakePhotoCallBack = null;
	private static IZaltenixCameraView PickPhotoCallBack = null;
	private static Intent TakePhoto = null;
	private static Intent intent = null;
	/**
	 * Quality level passed to GetQuality; 1 and 2 select fixed levels and anything else selects
	 * the lowest.
	 */
	private int Quality = 0;
	/**
	 * Static mode switch read by BitmapToBase64 to decide whether to stamp the capture time; the
	 * last TakePhoto or PickPhoto call decides it.
	 */
	private static boolean isTakePhoto = true;

	/**
	 * The context is cast to Activity when launching intents, so it must be one.
	 */
	public CameraView(Context context)
	{
		this.context = context;
	}

	public void TakePhoto(IZaltenixCameraView callback, int quality)
	{
		isTakePhoto = true;
		Quality = quality;
		TakePhotoCallBack = callback;

		// The camera writes into a new empty MediaStore row, which needs mounted external storage;
		// otherwise only a toast is shown and no callback fires.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			TakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			photoUri = this.context.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
			TakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			// Launch only if some app handles image capture; the result comes back through
			// onActivityResult with request code 1.
			if (TakePhoto.resolveActivity(((Activity) this.context).getPackageManager()) != null)
			{
				((Activity) this.context).startActivityForResult(TakePhoto, SELECT_PIC_BY_TACK_PHOTO);
			}
			else
			{
				Toast.makeText(this.context, "", Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this.context, "", Toast.LENGTH_LONG).show();
		}
	}

	public void PickPhoto(IZaltenixCameraView callback, int quality)
	{
		isTakePhoto = false;
		Quality = quality;

		PickPhotoCallBack = callback;

		intent = new Intent(Intent.ACTION_PICK, Images.Media.EXTERNAL_CONTENT_URI);
		((Activity) this.context).startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
	}

	/**
	 * Must be called from the Activity's onActivityResult. A cancelled or failed result reaches
	 * the callback for that request as three empty strings, while a missing pick URI only shows a
	 * toast.
	 */
	@SuppressLint("DefaultLocale")
	public void DoPhoto(int requestCode, int resultCode, Intent data)
	{
		try
		{
			if (resultCode != Activity.RESULT_OK)
			{
				if (requestCode == SELECT_PIC_BY_PICK_PHOTO)
				{
					if (PickPhotoCallBack != null)
						PickPhotoCallBack.Run("", "", "");

				}
				else
				{
					if (TakePhotoCallBack != null)
						TakePhotoCallBack.Run("", "", "");

				}
				return;
			}

			if (requestCode == SELECT_PIC_BY_PICK_PHOTO)
			{
				if (data == null)
				{
					Toast.makeText(this.context, "", Toast.LENGTH_LONG).show();
					return;
				}

				photoUri = data.getData();
				if (photoUri == null)
				{
					Toast.makeText(this.context, "", Toast.LENGTH_LONG).show();
					return;
				}
			}

			// Content URIs are resolved through MediaStore to the file path and, when one exists,
			// to the matching thumbnail path; thumbPath defaults to the image path.
			if ("content".equalsIgnoreCase(photoUri.getScheme()))
			{

				ContentResolver cr = this.context.getContentResolver();
				String[] projections =
				{ Images.Media.DATA, Images.Media._ID };
				Cursor cursor = cr.query(photoUri, projections, null, null, null);
				if (cursor != null)
				{
					cursor.moveToFirst();
					picPath = cursor.getString(cursor.getColumnIndexOrThrow(Images.Media.DATA));
					thumbPath = picPath;
					String id = cursor.getString(cursor.getColumnIndexOrThrow(Images.Media._ID));
					cursor.close();

					// Thumbnail rows are matched by IMAGE_ID, so an image with no thumbnail leaves
					// thumbPath equal to picPath.
					Cursor cursorThumb = cr.query(Thumbnails.EXTERNAL_CONTENT_URI, new String[]
					{ Thumbnails.DATA, Thumbnails.IMAGE_ID }, Thumbnails.IMAGE_ID + "=" + id, null, null);
					if (cursorThumb != null)
					{
						if (cursorThumb.getCount() > 0)
						{
							cursorThumb.moveToFirst();
							thumbPath = cursorThumb.getString(cursorThumb.getColumnIndexOrThrow(Thumbnails.DATA));
						}
						cursorThumb.close();
					}
				}
			}
			else if ("file".equalsIgnoreCase(photoUri.getScheme()))
			{
				// File URIs already carry the path, which is used for both image and thumbnail.
				picPath = photoUri.getPath();
				thumbPath = picPath;
			}

			// Only .png and .jpg pass, checked case-insensitively, so photo.JPG is accepted while
			// photo.jpeg is rejected with a toast.
			if (picPath == null || (!picPath.toLowerCase().endsWith(".png") && !picPath.toLowerCase().endsWith(".jpg")))//判断是否是图片类型
			{
				Toast.makeText(this.context, "", Toast.LENGTH_LONG).show();
			}
			else
			{

				File file = new File(picPath);
				Bitmap.CompressFormat format;
				if (picPath.toLowerCase().endsWith(".jpg"))
					format = Bitmap.CompressFormat.JPEG;
				else
					format = Bitmap.CompressFormat.PNG;

				// Type 1 selects sampled decoding; the quality level is mapped later by
				// GetQuality.
				String Base64String = BitmapToBase64(file, 1, format, Quality);

				if (requestCode == SELECT_PIC_BY_PICK_PHOTO)
				{
					if (PickPhotoCallBack != null)
						PickPhotoCallBack.Run(Base64String, picPath, thumbPath);
				}
				else
				{
					if (TakePhotoCallBack != null)
						TakePhotoCallBack.Run(Base64String, picPath, thumbPath);
				}
				//清空当前选择图片或拍照的路径
				picPath = "";
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		catch (OutOfMemoryError e)
		{
			// OutOfMemoryError is an Error, not an Exception, so it needs its own handler.
			Log.i("", "DoPhoto OutOfMemory");
			System.gc();
			Toast.makeText(this.context, "", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Decodes through GetLoacalBitmapCore, which also derives the sample factor from the file
	 * size.
	 */
	public static Bitmap ConvertBitmap(File file) throws FileNotFoundException, IOException
	{
		FileInputStream fis = new FileInputStream(file.getAbsolutePath());
		return GetLoacalBitmapCore(fis);
	}

	/**
	 * The quality argument is only logged; scaling depends on file size alone.
	 */
	public static Bitmap ConvertBitmap(File file, int quality) throws FileNotFoundException, IOException
	{
		FileInputStream fis = new FileInputStream(file.getAbsolutePath());
		int sampleSize = GetSampleSize(fis);
		Log.i("", "ConvertBitmap quality = " + quality + ", sampleSize = " + sampleSize);
		return GetLoacalBitmapCore(fis, sampleSize);
	}

	public static String BitmapToBase64(File file, int Type, CompressFormat format)
	{
		return BitmapToBase64(file, Type, format, 0);
	}

	/**
	 * Returns the empty string when the file is missing, when Type is -1, or when decoding,
	 * compressing or encoding fails. Type 0 and any other value both decode with GetSampleSize's
	 * factor.
	 */
	public static String BitmapToBase64(File file, int Type, CompressFormat format, int quality)
	{
		String s = "";
		Bitmap bitmap = null;
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		try
		{
			if (!file.exists() || Type == -1)
			{
			}
			else
			{
				if (Type == 0)
				{
					bitmap = ConvertBitmap(file);
				}
				else
				{
					bitmap = ConvertBitmap(file, quality);
				}
				// Only camera shots get the timestamp, according to the static mode flag.
				if (isTakePhoto)
					bitmap = AddTimeMark(bitmap, format, quality);
				bitmap.compress(format, GetQuality(quality), bStream);
				byte[] bytes = bStream.toByteArray();
				bStream.flush();
				bStream.close();
				bitmap.recycle();
				bitmap = null;

				System.gc();

				// Base64.DEFAULT output contains line breaks and may contain '+', '/' and '='
				// padding, so URL encoding turns these into percent escapes for form or query
				// transport.
				s = Base64.encodeToString(bytes, Base64.DEFAULT);
				s = URLEncoder.encode(s, "UTF-8");
				Log.i("", "base64 len=" + s.length());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		catch (OutOfMemoryError ex) // 捕获系统发生的溢出异常
		{
			Log.i("", "BitmapToBase64 OutOfMemory");
			ex.printStackTrace();
			if (bitmap != null)
			{
				bitmap.recycle();
				System.gc();
			}
		}

		return s;
	}

	/**
	 * Draws src onto a new ARGB_8888 bitmap of the same size and writes the current time in red
	 * 40-pixel text. The text is right-aligned, ending 50 pixels from the right edge on a baseline
	 * 50 pixels above the bottom; for example, a 1000x800 image gets text ending at (950, 750). On
	 * failure it returns src unchanged.
	 */
	public static Bitmap AddTimeMark(Bitmap src, CompressFormat format, int quality)
	{
		Log.i("", "AddTimeMark");
		Bitmap newBitmap = null;
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		try
		{
			int w = src.getWidth(), h = src.getHeight();
			newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图
			Canvas mCanvas = new Canvas(newBitmap);
			mCanvas.drawBitmap(src, 0, 0, null);
			Paint mark = new Paint();
			mark.setColor(Color.RED);
			mark.setTextAlign(Paint.Align.RIGHT);
			float size = 40;
			mark.setTextSize(size);
			Log.i("", "#quality = " + quality + ", size = " + size);
			mCanvas.drawText(time, w - 50, h - 50, mark);
			mCanvas.save(Canvas.ALL_SAVE_FLAG);// 保存
			mCanvas.restore();
			return newBitmap;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		catch (OutOfMemoryError ex) // 捕获系统发生的溢出异常
		{
			Log.i("", "AddTimeMark OutOfMemory");
			ex.printStackTrace();
			if (newBitmap != null)
			{
				newBitmap.recycle();
				System.gc();
			}
		}
		Log.i("", "AddTimeMark Fail, return src bitmap");
		return src;

	}

	public static Bitmap GetLoacalBitmapCore(FileInputStream fis)
	{
		int size = GetSampleSize(fis);
		return GetLoacalBitmapCore(fis, size);
	}

	/**
	 * Decodes with the given inSampleSize and closes the stream; returns null on out-of-memory or
	 * I/O failure.
	 */
	public static Bitmap GetLoacalBitmapCore(FileInputStream fis, int sampleSize)
	{
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			Log.i("", "GetLoacalBitmapCore sampleSize = " + sampleSize);
			options.inSampleSize = sampleSize; // 设置缩放比例
			// 根据文件流解析生成Bitmap对象
			Bitmap bitmap = BitmapFactory.decodeStream(fis, null, options);
			// 关闭文件流
			fis.close();
			return bitmap;
		}
		catch (OutOfMemoryError e)
		{
			Log.i("", "GetLoacalBitmapCore OutOfMemory");
			System.gc(); // 系统回收垃圾
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Uses available() as the file size in kilobytes, and 2048 KB or more halves each dimension.
	 * For example, 3,000,000 bytes gives 2929 KB and a factor of 2, while 1,500,000 bytes gives
	 * 1464 KB and a factor of 1. A failing available() leaves size at 0 and the factor at 1.
	 */
	public static int GetSampleSize(FileInputStream fis)
	{
		int sampleSize = 1;
		int size = 0;
		try
		{
			size = fis.available() / 1024;
			Log.i("", "filesize:" + size);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		if (size >= 2048)// 如果图片不小于2M，进行压缩，其他的sampleSize = 1，不进行缩放。
		{
			sampleSize = 2;
		}
		return sampleSize;
	}

	/**
	 * Maps level 1 to 70, level 2 to 85, and any other value, including the 0 from the
	 * three-argument BitmapToBase64, to 25 for Bitmap.compress; PNG compression ignores this
	 * value.
	 */
	public static int GetQuality(int quality)
	{
		if (quality == 1)
			return 70;
		else if (quality == 2)
			return 85;
		else
			return 25;
	}
}
