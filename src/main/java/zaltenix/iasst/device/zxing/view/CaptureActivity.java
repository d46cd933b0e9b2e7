/*
 * Shows a camera preview and decodes codes frame by frame with ZXing, then closes and reports the
 * text to the static callback, or null on back, the return button or a camera failure. The camera
 * opens only once a surface exists, either in surfaceCreated or in onResume while the holder is
 * still known. It is released on pause and when the surface is lost. Frames are requested one at a
 * time, and a failed decode asks for the next one.
 */
package zaltenix.iasst.device.zxing.view;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import zaltenix.iasst.device.R;
import zaltenix.iasst.device.interfaces.IQRCode;

// 二维码扫描页面：相机预览逐帧解码，结果交给callback
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback
{
	/**
	 * Read by Return; when it is null the result is dropped.
	 */
	public static IQRCode callback;
	Camera camera;
	private SurfaceHolder holder;
	private MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teculbarcode);
		findViewById(R.id.TwoDimensionCodeReturnButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Return(null);
			}
		});
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// On the first start the surface is not ready yet and surfaceCreated opens the camera
		// instead; this branch covers returning after onPause.
		if (holder != null)
			Open();
	}

	@Override
	protected void onPause()
	{
		Close();
		super.onPause();
	}

	@Override
	public void onBackPressed()
	{
		Return(null);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		this.holder = holder;
		Open();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Cleared first so a later onResume does not open the camera without a surface.
		this.holder = null;
		Close();
	}

	// 解码一帧；没有结果就等下一帧
	@Override
	public void onPreviewFrame(byte[] data, Camera camera)
	{
		Camera.Size size = camera.getParameters().getPreviewSize();
		try
		{
			// The whole frame is the luminance area, with no crop and no horizontal flip; a
			// successful decode ends the activity.
			Return(reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText());
		}
		catch (ReaderException e)
		{
			// A one-shot callback fires once, so it is re-armed to get the next frame.
			camera.setOneShotPreviewCallback(this);
		}
	}

	private void Open()
	{
		// Prevents a second Camera.open while a camera is already held.
		if (camera != null)
			return;
		try
		{
			camera = Camera.open();
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setOneShotPreviewCallback(this);
			camera.startPreview();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure while opening ends the screen with a null result.
			Return(null);
		}
	}

	private void Close()
	{
		if (camera == null)
			return;
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	private void Return(String text)
	{
		// The camera is released before finishing, and the callback runs after finish has been
		// requested.
		Close();
		finish();
		if (callback != null)
			callback.Run(text);
	}
}
