/*
 * Launches a camera capture or gallery pick through Html.activity, and when the host activity
 * passes the result into DoPhoto, turns the chosen image into a file path and then into an encoded
 * string. TakePhoto inserts a new MediaStore image row and keeps its URI in the static photoUri so
 * the camera writes there. PickPhoto leaves photoUri to be read from the result intent. Both
 * launchers and DoPhoto share photoUri and picPath, so DoPhoto depends on one of the launchers
 * having run first.
 */
package zaltenix.iasst.dynamic.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;

import zaltenix.iasst.controls.views.ZaltenixImageView;
import zaltenix.iasst.dynamic.Html;

public class CameraView {

	/**
	 * Request code for the camera path; DoPhoto treats any code other than
	 * SELECT_PIC_BY_PICK_PHOTO as this one and reuses the stored photoUri.
	 */
	public static final int	SELECT_PIC_BY_TACK_PHOTO	= 1;

	public static final int	SELECT_PIC_BY_PICK_PHOTO	= 2;

	/**
	 * Holds the row URI handed to the camera by TakePhoto; for a pick, DoPhoto overwrites it from
	 * the result intent.
	 */
	public static Uri		photoUri;

	/**
	 * Filled by DoPhoto from the DATA column of a content URI or from the path of a file URI;
	 * other schemes leave it as it was.
	 */
	private static String	picPath;

	public static void TakePhoto() {
		String status = Environment.getExternalStorageState();
		// The camera is launched only when external storage is mounted, because its output goes
		// into an external-images MediaStore row.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			// Inserting empty ContentValues creates an image entry, and passing its URI as
			// EXTRA_OUTPUT makes the camera write the full picture there.
			photoUri = Html.activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			Html.activity.startActivityForResult(intentFromCapture, SELECT_PIC_BY_TACK_PHOTO);
		} else {
			Toast.makeText(Html.activity, "", Toast.LENGTH_LONG).show();
		}
	}

	public static void PickPhoto() {
		Intent intentFromGallery = new Intent();
		intentFromGallery.setType("image/*");
		intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
		Html.activity.startActivityForResult(intentFromGallery, SELECT_PIC_BY_PICK_PHOTO);
	}

	public static void DoPhoto(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {
			// Only the pick path reads the intent; the camera result relies on photoUri from
			// TakePhoto.
			if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {
				if (null == data) {
					Toast.makeText(Html.activity, "", Toast.LENGTH_LONG).show();
					return;
				}
				photoUri = data.getData();
				if (null == photoUri) {
					Toast.makeText(Html.activity, "", Toast.LENGTH_LONG).show();
					return;
				}
			}

			if ("content".equalsIgnoreCase(photoUri.getScheme())) {
				String[] projection = { MediaStore.Images.Media.DATA };
				@SuppressWarnings("deprecation")
				ContentResolver resolver = Html.activity.getContentResolver();
				Cursor cursor = resolver.query(photoUri, projection, null, null, null);
				if (cursor != null) {
					int column_index = cursor.getColumnIndex(projection[0]);
					// Set to null when the DATA column is missing or the cursor has no rows.
					picPath = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
					cursor.close();
				}
			}
			else if ("file".equalsIgnoreCase(photoUri.getScheme())) {
				picPath = photoUri.getPath();
			}
			// Only lowercase or uppercase .png and .jpg pass; for example, "a.Jpg" or "a.jpeg" is
			// rejected with a toast.
			if (picPath == null
				|| !(picPath.endsWith(".png") || picPath.endsWith(".PNG") || picPath.endsWith(".jpg") || picPath
					.endsWith(".JPG"))) {
				Toast.makeText(Html.activity, "", Toast.LENGTH_LONG).show();
			} else {
				File temPicfile = new File(picPath);
				Bitmap.CompressFormat ct = Bitmap.CompressFormat.PNG;
				// ".JPG" lowercases to ".jpg" and selects JPEG; every other name that passed the
				// check is written as PNG.
				if (picPath.toLowerCase().endsWith(".jpg")) {
					ct = Bitmap.CompressFormat.JPEG;
				}
				BitmapToBase64(temPicfile, 1, ct);
			}

		}
	}

	/**
	 * Opens the file by its absolute path and leaves decoding to GetLocalBitmapCore.
	 */
	public static Bitmap ConvertBitmap(File temPicfile) throws FileNotFoundException, IOException {
		FileInputStream is = new FileInputStream(temPicfile.getAbsolutePath());
		return ZaltenixImageView.GetLocalBitmapCore(is);
	}

	/**
	 * Returns an empty string when the file is missing, when Type is -1 or when an exception
	 * occurs. Type 0 compresses at quality 20, and any other value at 40; PNG ignores the quality
	 * value.
	 */
	public static String BitmapToBase64(File temPicfile, int Type, Bitmap.CompressFormat ct) {
		String result = "";
		Bitmap bm = null;

		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		if (!temPicfile.exists()) {
			return "";
		}
		try {
			if (Type == -1) {
				Toast.makeText(Html.activity.getApplicationContext(), "", Toast.LENGTH_LONG).show();
				return "";
			}
			else if (Type == 0) {
				bm = ConvertBitmap(temPicfile);
				bm.compress(ct, 20, bStream);
			}
			else {
				bm = ConvertBitmap(temPicfile);
				bm.compress(ct, 40, bStream);
			}
			byte[] bytes = bStream.toByteArray();
			bStream.flush();
			bStream.close();
			// Recycling after the bytes are copied frees the bitmap's pixel memory before the
			// larger Base64 strings are built.
			bm.recycle();
			bm = null;
			System.gc();
			bStream = null;
			// Base64.DEFAULT adds line breaks and uses '+', '/' and '='; URL-encoding escapes all
			// of these so the string survives as a form or query value.
			String encoded = Base64.encodeToString(bytes, Base64.DEFAULT);
			result = URLEncoder.encode(encoded, "UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
			Toast.makeText(Html.activity.getApplicationContext(), "", Toast.LENGTH_LONG).show();
			if (bm != null) {
				bm.recycle();
				System.gc();
				bm = null;
			}
		}

		return result;
	}
}
